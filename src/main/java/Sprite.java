import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image holding equal frames, stacked vertically when orientation is 1 and side by side otherwise.
 * For example, a 64-pixel-tall image with 4 frames gives 16-pixel frames.
 */
public class Sprite
{
  private Image image;
  
  private byte frameCount;
  
  public short frameWidth;
  
  public short frameHeight;
  
  public short orientation;
  
  public boolean visible = true;
  
  public Sprite(String path, int frames, int orientation)
  {
    this.image = MainCanvas.loadImage(path);
    this.frameCount = ((byte)frames);
    this.orientation = ((short)orientation);
    if (orientation == 1)
    {
      this.frameWidth = ((short)this.image.getWidth());
      this.frameHeight = ((short)(this.image.getHeight() / frames));
    }
    else
    {
      this.frameWidth = ((short)(this.image.getWidth() / frames));
      this.frameHeight = ((short)this.image.getHeight());
    }
  }
  
  public void drawFrame(int frame, Graphics graphics, int x, int y)
  {
    // The clip limits drawing to one frame, and the image is shifted so frame n lands at x,y.
    // The clip is then reset to the full 128x128 screen.
    graphics.setClip(x, y, this.frameWidth, this.frameHeight);
    if (this.orientation == 1) {
      graphics.drawImage(this.image, x, y - frame * this.frameHeight, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawImage(this.image, x - frame * this.frameWidth, y, Graphics.TOP | Graphics.LEFT);
    }
    graphics.setClip(0, 0, 128, 128);
  }
  
  public void draw(Graphics graphics, int x, int y) {
    int i;
    if (this.visible) {
      graphics.setClip(x, y, this.frameWidth, this.frameHeight);
      if (this.orientation == 1) {
        // The animation cycles through frames 0 to 3 via frameCounter % 4, whatever frame count
        // was given, so the image needs at least four frames.
        i = MainCanvas.frameCounter % 4;
        graphics.drawImage(this.image, x, y - i * this.frameHeight, Graphics.TOP | Graphics.LEFT);
      } else {
        i = MainCanvas.frameCounter % 4;
        graphics.drawImage(this.image, x - i * this.frameWidth, y, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setClip(0, 0, 128, 128);
    }
  }
  
  public int getFrameHeight() {
    return this.frameHeight;
  }
  
  public int getFrameWidth() {
    return this.frameWidth;
  }
}
