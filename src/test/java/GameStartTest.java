/*
 * Lets the game run on its own thread and checks the opening sequence with real-time waits and
 * sampled pixels: logo, sound prompt, cover, then the menu, whose cursor skips the continue entry.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameStartTest
{
	@Test
	void startsWithTheLogoAndReachesTheMenuByKeys() throws Exception
	{
		Phone.start();
		// the game's own thread runs the frames
		assertEquals(3, Phone.screen());
		// No frames are stepped here, so sleeps give the game thread time to paint before a pixel
		// is read.
		Thread.sleep(500);
		assertEquals(0xffffff, Phone.pixel(2, 2), "logo screen is white");
		// Up to 10 s of wall time for the logo to give way to the sound prompt (screen 5).
		Phone.waitForScreen(5, 10000);
		Thread.sleep(300);
		assertEquals(0x000000, Phone.pixel(2, 2), "sound prompt is black");
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitForScreen(11, 2000);
		Thread.sleep(300);
		assertEquals(0xfac8d2, Phone.pixel(2, 2), "the cover picture");
		Phone.key(Phone.FIRE);
		Phone.waitForScreen(4, 2000);
		Thread.sleep(300);
		assertEquals(0x78c878, Phone.pixel(2, 2), "the menu background");
		assertEquals(0, ((Number) Phone.get("menuSelection")).intValue());
		Phone.key(Phone.DOWN);
		Thread.sleep(400);
		// the saved level is 0, a multiple of 4, so "continue" is skipped
		assertEquals(2, ((Number) Phone.get("menuSelection")).intValue());
		Phone.key(Phone.UP);
		Thread.sleep(400);
		assertEquals(0, ((Number) Phone.get("menuSelection")).intValue());
		assertTrue(Phone.canvas.isShown());
	}
}
