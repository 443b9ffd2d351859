/*
 * Owns one GameScene for the MIDlet's life: the first startApp builds it, every startApp shows it
 * and starts its thread, and destroyApp stops that thread before exitGame reports the MIDlet
 * destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas and runs its game thread. Menu entry 8 ends it through
 * exitGame.
 */
public class GameMIDlet extends MIDlet
{
	private GameScene scene;

	protected void startApp()
	{
		if (scene == null)
		{
			scene = new GameScene(this);
		}
		Display.getDisplay(this).setCurrent(scene);
		scene.startGameThread();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		scene.stopGameThread();
	}

	public void exitGame()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
