import javax.microedition.lcdui.Graphics;

/**
 * Moving obstacle. Types 1 and 2 pick one of four start positions and velocities at random; any
 * other type keeps zero velocity and position.
 */
public class Obstacle
{
  public byte type;
  
  public static byte period;
  
  public byte velocityX;
  
  public int x;
  
  public int y;
  
  public byte velocityY;
  
  public byte margin;
  
  public byte state;
  
  public boolean active = true;
  
  public Obstacle(byte type)
  {
    this.type = type;
    switch (this.type)
    {
    case 1: 
      switch (MainCanvas.nextRandom() % 4)
      {
      case 0: 
        x = 150;
        y = -18;
        velocityY = 3;
        velocityX = -5;
        break;
      case 1: 
        x = 165;
        y = -10;
        velocityY = 4;
        velocityX = -5;
        break;
      case 2: 
        x = 180;
        y = 20;
        velocityY = 2;
        velocityX = -4;
        break;
      case 3: 
        x = 210;
        y = 35;
        velocityY = 2;
        velocityX = -6;
      }
      state = 10;
      // The period field is static, so every new obstacle overwrites the value shared by all
      // instances.
      period = 30;
      
      break;
    case 2: 
      switch (MainCanvas.nextRandom() % 4)
      {
      case 0: 
        x = 160;
        y = -25;
        velocityY = 4;
        velocityX = -2;
        break;
      case 1: 
        x = 180;
        y = -5;
        velocityY = 3;
        velocityX = -1;
        break;
      case 2: 
        x = 200;
        y = 15;
        velocityY = 4;
        velocityX = -3;
        break;
      case 3: 
        x = 230;
        y = 30;
        velocityY = 3;
        velocityX = -4;
      }
      state = 10;
      period = 30;
    }
  }
  
  public void draw(Graphics graphics, Sprite sprite)
  {
    if (active) {
      switch (state)
      {
      case 10: 
        sprite.draw(graphics, x, y);
      }
    }
  }
  
  public boolean getActive()
  {
    return active;
  }
  
  /**
   * The check is against the 128-pixel screen widened by margin. The top edge is not checked, so
   * obstacles starting at negative y stay in play while they fall in.
   */
  private boolean isOutOfBounds()
  {
    if (x + margin < 0) {
      return true;
    }
    if (x - margin > 128) {
      return true;
    }
    if (y - margin > 128) {
      return true;
    }
    return false;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public void update()
  {
    y += velocityY;
    x += velocityX;
    if (isOutOfBounds()) {
      // Only state 10 is drawn, so state 20 hides the obstacle while active stays unchanged.
      state = 20;
    }
  }
}
