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
        handlePlayKeys();
      }
      switch (getScreen())
      {
      case STATE_RANK: 
        // Screens outside gameplay release the level images before drawing.
        unloadLevelImages();
        drawRank(graphics);
        break;
      case STATE_PAUSE: 
        drawGame(graphics);
        drawPlayer(graphics);
        drawPause(graphics);
        break;
      case STATE_JUMP_MISS: 
        // The auto-scroll thresholds differ per screen: above 3 here, at least 3 for
        // STATE_TOO_HEAVY, at least 5 for STATE_TOO_LIGHT, and effectStep at least 4 for
        // STATE_CAUGHT.
        if (effectTimer > 3) {
          autoScroll();
        }
        drawGame(graphics);
        drawJumpMiss(graphics);
        break;
      case STATE_PASS: 
        drawGame(graphics);
        drawPlayer(graphics);
        drawPass(graphics);
        break;
      case STATE_BUY_LEVEL: 
        drawBuy(graphics);
        break;
      case STATE_LOADING: 
        drawLoading(graphics);
        break;
      case STATE_MENU: 
        unloadLevelImages();
        loadMenuImages();
        drawTitle(graphics);
        break;
      case STATE_INTRO: 
        drawIntroDialog(graphics);
        break;
      case STATE_HELP: 
        unloadLevelImages();
        loadHelpImages();
        drawHelp(graphics);
        break;
      case STATE_ABOUT: 
        unloadLevelImages();
        drawCredits(graphics);
        break;
      case STATE_PLAY: 
        drawGame(graphics);
        drawPlayer(graphics);
        break;
      case STATE_TOO_HEAVY: 
        if (effectTimer >= 3) {
          autoScroll();
        }
        drawGame(graphics);
        drawTooHeavy(graphics);
        break;
      case STATE_GATE: 
        drawGame(graphics);
        drawGate(graphics);
        break;
      case STATE_SETTINGS: 
        drawSettings(graphics);
        break;
      case STATE_BUY_SURVIVAL: 
        drawSurvivalLocked(graphics);
        break;
      case STATE_LOGO: 
        drawLogo(graphics);
        break;
      case STATE_LEVEL_DIALOG: 
        drawLevelDialog(graphics);
        break;
      case STATE_TOO_LIGHT: 
        if (effectTimer >= 5) {
          autoScroll();
        }
        drawGame(graphics);
        drawTooLight(graphics);
        break;
      case STATE_JUMP: 
        drawGame(graphics);
        drawJump(graphics);
        break;
      case STATE_CONTINUE: 
        drawContinue(graphics);
        break;
      case STATE_READY: 
        drawReady(graphics);
        break;
      case STATE_GAME_OVER: 
        drawGame(graphics);
        drawResult(graphics);
        break;
      case STATE_CAUGHT: 
        if (effectStep >= 4) {
          autoScroll();
        }
        drawGame(graphics);
        drawCaught(graphics);
        break;
      case STATE_TIP: 
        drawGame(graphics);
        drawTip(graphics);
        break;
      case STATE_NAME_INPUT: 
        unloadLevelImages();
        drawNameInput(graphics);
        break;
      case STATE_SOUND_PROMPT: 
        drawSoundPrompt(graphics);
        break;
      case STATE_FILE: 
        drawFiles(graphics);
        break;
      case STATE_COVER: 
        drawCover(graphics);
        break;
      case STATE_FILE_UNLOCKED: 
        drawFileUnlocked(graphics);
      }
      
      // Overlays are drawn after the screen content so they sit on top. When STATE_TEACHER_JUMP
      // is next, the teacher's jump replaces the standing teacher.
      if ((GameConfig.inPlay) && (!GameConfig.frozen)) {
        if (getNextScreen() == STATE_TEACHER_JUMP) {
          drawTeacherJump(graphics);
        } else {
          drawTeacher(graphics);
        }
      }
      // While frozen, the teacher is not drawn on the help and settings screens.
      if ((GameConfig.inPlay) && (GameConfig.frozen) && (getScreen() != STATE_HELP) && (getScreen() != STATE_SETTINGS))
      {
        drawTeacher(graphics); }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.toString() + "45");
    }
  }
  
  // Quicksort of rows by column 1, swapping column 0 along with it
  protected void sortRows(int first, int last, int[][] data)
  {
    // Bounds first and last are inclusive row indices. Rows end up in ascending order of column
    // 1. For example, {a,5},{b,2},{c,9} becomes {b,2},{a,5},{c,9}.
    int l = first;
    int r = last;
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
    
    if (r > first) {
      sortRows(first, r, data);
    }
    if (l < last) {
      sortRows(l, last, data);
    }
  }
}
