import javax.microedition.lcdui.Graphics;

public class GameScene extends MainCanvas
{
  public GameScene(GameMIDlet gameMIDlet) { super(gameMIDlet);
    loadSounds();
  }
  
  public void paint(Graphics graphics) {
    // Each paint starts from the whole 128x128 clip, whatever the previous frame left set.
    try { graphics.setClip(0, 0, 128, 128);
      graphics.setFont(this.font);
      // In play and not frozen, the play keys are handled inside paint before
      // anything is drawn.
      if ((GameConfig.inPlay) && (!GameConfig.frozen)) {
        handleKeyNav();
      }
      switch (getScreen())
      {
      case 14: 
        // Screens outside gameplay release the level images before drawing.
        unloadLevelImages();
        drawRank(graphics);
        break;
      case 17: 
        drawGame(graphics);
        drawPlayer(graphics);
        drawPause(graphics);
        break;
      case 25: 
        // The auto-scroll thresholds differ per screen: above 3 here, at least 3 for screen 30, at
        // least 5 for screen 24, and effectStep at least 4 for screen 23.
        if (effectTimer > 3) {
          autoScroll();
        }
        drawGame(graphics);
        drawJumpMiss(graphics);
        break;
      case 13: 
        drawGame(graphics);
        drawPlayer(graphics);
        drawPass(graphics);
        break;
      case 1: 
        drawBuy(graphics);
        break;
      case 2: 
        drawLoading(graphics);
        break;
      case 4: 
        unloadLevelImages();
        loadMenuImages();
        drawTitle(graphics);
        break;
      case 7: 
        drawIntroDialog(graphics);
        break;
      case 8: 
        unloadLevelImages();
        loadHelpImages();
        drawStory(graphics);
        break;
      case 22: 
        unloadLevelImages();
        drawCredits(graphics);
        break;
      case 28: 
        drawGame(graphics);
        drawPlayer(graphics);
        break;
      case 30: 
        if (effectTimer >= 3) {
          autoScroll();
        }
        drawGame(graphics);
        drawTooHeavy(graphics);
        break;
      case 12: 
        drawGame(graphics);
        drawGate(graphics);
        break;
      case 9: 
        drawSettings(graphics);
        break;
      case 0: 
        drawFileLocked(graphics);
        break;
      case 3: 
        drawLogo(graphics);
        break;
      case 32: 
        drawLevelDialog(graphics);
        break;
      case 24: 
        if (effectTimer >= 5) {
          autoScroll();
        }
        drawGame(graphics);
        drawTooLight(graphics);
        break;
      case 26: 
        drawGame(graphics);
        drawJump(graphics);
        break;
      case 10: 
        drawContinue(graphics);
        break;
      case 33: 
        drawReady(graphics);
        break;
      case 16: 
        drawGame(graphics);
        drawResult(graphics);
        break;
      case 23: 
        if (effectStep >= 4) {
          autoScroll();
        }
        drawGame(graphics);
        drawCaught(graphics);
        break;
      case 20: 
        drawGame(graphics);
        drawTip(graphics);
        break;
      case 15: 
        unloadLevelImages();
        drawNameInput(graphics);
        break;
      case 5: 
        drawSoundPrompt(graphics);
        break;
      case 19: 
        drawFiles(graphics);
        break;
      case 11: 
        drawCover(graphics);
        break;
      case 21: 
        drawFileUnlocked(graphics);
      }
      
      // Overlays are drawn after the screen content so they sit on top. When screen 27 is next,
      // the descend overlay replaces the selector.
      if ((GameConfig.inPlay) && (!GameConfig.frozen)) {
        if (getNextScreen() == 27) {
          drawTeacherJump(graphics);
        } else {
          drawTeacher(graphics);
        }
      }
      // While frozen, the selector is not drawn on screens 8 and 9.
      if ((GameConfig.inPlay) && (GameConfig.frozen) && (getScreen() != 8) && (getScreen() != 9))
      {
        drawTeacher(graphics); }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.toString() + "45");
    }
  }
  
  // Quicksort of rows by column 1, swapping column 0 along with it
  protected void sortRows(int m, int x, int[][] data)
  {
    // Bounds m and x are inclusive row indices. Rows end up in ascending order of column 1. For
    // example, {a,5},{b,2},{c,9} becomes {b,2},{a,5},{c,9}.
    int l = m;
    int r = x;
    int pivot = data[l][1];
    
    while (l < r) {
      while (data[l][1] < pivot)
        l++;
      while (data[r][1] > pivot)
        r--;
      if (l <= r) {
        int temp = data[l][1];
        data[l][1] = data[r][1];
        data[r][1] = temp;
        
        temp = data[l][0];
        data[l][0] = data[r][0];
        data[r][0] = temp;
        
        l++;
        r--;
      }
    }
    
    if (r > m) {
      sortRows(m, r, data);
    }
    if (l < x) {
      sortRows(l, x, data);
    }
  }
}
