/*
 * Runs a jumping game on a 128×128 FullCanvas. A thread loop calls update for the per-frame game
 * logic and then repaints, while each screen state has a draw method that both renders its frame
 * and reads keys, moving between states with setScreen. Key presses are kept as bit masks that
 * consumeKey tests and clearKeys empties. During play, nine visible rows in GameConfig.viewRows
 * slide over a generated 100-row tileMap, and jumps, weight, score and the chasing teacher all
 * read and write shared static GameConfig fields. Images load lazily and are released by nulling
 * fields between menu and level screens, and the ranking and level progress are stored through
 * GameConfig.transferRecord.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class MainCanvas extends FullCanvas implements CommandListener, Runnable
{
	// bit numbers of the keys in keyBits / keyEvents
	public static final byte K_NUM0 = 0;
	public static final byte K_NUM1 = 1;
	public static final byte K_NUM2 = 2;
	public static final byte K_NUM3 = 3;
	public static final byte K_NUM4 = 4;
	public static final byte K_NUM5 = 5;
	public static final byte K_NUM6 = 6;
	public static final byte K_NUM7 = 7;
	public static final byte K_NUM8 = 8;
	public static final byte K_NUM9 = 9;
	public static final byte K_LEFT = 10;
	public static final byte K_UP = 11;
	public static final byte K_RIGHT = 12;
	public static final byte K_DOWN = 13;
	public static final byte K_FIRE = 14;
	public static final byte K_STAR = 15;
	public static final byte K_POUND = 16;
	public static final byte K_SOFT_LEFT = 17;
	public static final byte K_SOFT_RIGHT = 18;
	/**
	 * The highest key bit is 19, so every key fits in the int masks keyBits and keyEvents.
	 */
	public static final byte K_SOFT_CENTER = 19;

	// 屏幕状态
	public static final byte STATE_BUY_SURVIVAL = 0;
	/**
	 * These values serve three purposes: the current screen, the teacher's own state in nextScreen
	 * (STATE_TEACHER_JUMP, STATE_TEACHER_STAND), and GameConfig.failState, which drawResult
	 * switches on to redraw the failure pose.
	 */
	public static final byte STATE_BUY_LEVEL = 1;
	public static final byte STATE_LOADING = 2;
	public static final byte STATE_LOGO = 3;
	public static final byte STATE_MENU = 4;
	public static final byte STATE_SOUND_PROMPT = 5;
	public static final byte STATE_IDLE = 6;
	public static final byte STATE_INTRO = 7;
	public static final byte STATE_HELP = 8;// 帮助
	public static final byte STATE_SETTINGS = 9;
	public static final byte STATE_CONTINUE = 10;
	public static final byte STATE_COVER = 11;
	public static final byte STATE_GATE = 12;// 进入关卡
	public static final byte STATE_PASS = 13;
	public static final byte STATE_RANK = 14;// 积分榜
	public static final byte STATE_NAME_INPUT = 15;
	public static final byte STATE_GAME_OVER = 16;
	public static final byte STATE_PAUSE = 17;
	public static final byte STATE_FILE_LOCKED = 18;
	public static final byte STATE_FILE = 19;// 密码档案
	public static final byte STATE_TIP = 20;
	public static final byte STATE_FILE_UNLOCKED = 21;
	public static final byte STATE_ABOUT = 22;
	public static final byte STATE_CAUGHT = 23;// 被抓
	public static final byte STATE_TOO_LIGHT = 24;
	public static final byte STATE_JUMP_MISS = 25;
	public static final byte STATE_JUMP = 26;
	public static final byte STATE_TEACHER_JUMP = 27;
	public static final byte STATE_PLAY = 28;
	public static final byte STATE_TEACHER_STAND = 29;
	public static final byte STATE_TOO_HEAVY = 30;
	public static final byte STATE_WEIGHT_WARNING = 31;
	public static final byte STATE_LEVEL_DIALOG = 32;// 对话
	public static final byte STATE_READY = 33;

	/**
	 * update counts this from 0 to 119 and wraps it. Draw code uses its parity to blink text and
	 * to alternate two-frame sprites.
	 */
	public static byte frameCounter = 0;
	public static byte idleCounter = 0;
	/**
	 * One generator shared by nextRandom and randomRange. It drives the board layout, item
	 * placement, menu flowers and the survival art set.
	 */
	private static Random random = new Random();

	/**
	 * Counts cover frames, and only even values show the prompt, so the text blinks every other
	 * frame. As a byte it wraps from 127 to -128, which keeps the even/odd alternation.
	 */
	private byte coverTick;
	/**
	 * drawBuy compares this with tickCount + 1, and handleMenuSelection compares it with 3 before
	 * survival mode may start.
	 */
	public int lives;
	/**
	 * A pixel shift added to both x and y of every offsetTable position. update grows it by the
	 * current speed step, and at 18 it subtracts 18 and advances the board one row.
	 */
	public int scrollOffset;
	private Image gameOverImage;
	/**
	 * The pile type of the last requested jump: 1 for single, 2 for double.
	 */
	public byte jumpKind;
	/**
	 * Set when the weight band changes or level images are reloaded. On its next call, update
	 * reloads the band-specific player images and sprites, then clears the flag.
	 */
	public boolean needsRefresh;
	/**
	 * Either 0 or STATE_WEIGHT_WARNING. drawGame blinks the weight digits while it is nonzero.
	 */
	private byte warningState;
	/**
	 * The teacher's own state, STATE_TEACHER_STAND or STATE_TEACHER_JUMP, kept apart from the
	 * screen state.
	 */
	private byte nextScreen;
	/**
	 * Name input: cursorX is the letter slot 0..2 and cursorY the grid cell 0..27, where 26 is the
	 * underscore and 27 is back.
	 */
	byte cursorX, cursorY;
	protected String[] rankDates;
	/**
	 * Counts drawGame frames and is reset by drawLoading. Its parity animates items 4 and 5 and
	 * blinks the weight while it is in warning.
	 */
	private int drawTick;
	/**
	 * Frames on the level-passed screen. Frame 1 advances the level, and after 30 the screen
	 * leaves play.
	 */
	private int passTimer;
	byte gateTimer;
	byte readyTimer;
	/**
	 * Frame counter for the girl's current animation (jump, missed jump, too heavy, too light).
	 * Each starter sets it to 0 first.
	 */
	public int effectTimer;
	/**
	 * Frame counter for the teacher's jump and for the caught animation.
	 */
	public int effectStep;
	/**
	 * Five slots of menu decoration that drawFlowers fills, animates and empties.
	 */
	private Obstacle[] flowers;
	public Font font;
	/**
	 * Frames on the tip screen, which leaves at 80.
	 */
	byte tipTimer;
	/**
	 * Frames on the game-over screen: the pose shows for frames 1..9, and the outcome text forces
	 * a move on after 30.
	 */
	byte resultTimer;
	/**
	 * rowIndex, colIndex, pageIndex, sectionIndex, placeIndex and searchStart are loop variables
	 * kept as fields and reused by many methods. Each method reassigns them before use, so no
	 * value should be expected to survive a call into another method.
	 */
	private int rowIndex;
	private int colIndex;
	private int pageIndex;
	private int sectionIndex;
	private int placeIndex;
	private int searchStart;

	private Image begImage;
	private Image chooseBack;
	protected Image coverImage;
	private Image dialogImage;
	private Image exitImage;
	/**
	 * The three secret file pictures. Each is drawn full screen when its index is below
	 * unlockedFiles.
	 */
	private Image[] fileImages = new Image[3];
	private Image fileBackImage;
	private Image fileCoverImage;
	private Image fileChoose;
	private Image fileMenuImage;
	private Image backImage;
	private Image gateImage;
	/**
	 * Portraits for the dialog screens, in the order normal, happy, sad. drawTitle, drawTip and
	 * drawGate drop them.
	 */
	private Image[] girlImages = new Image[3];// 女孩图像组
	private Image helpImage;
	private Image jinImage;
	private Image logoImage;
	private Image chooseImage;
	private Image musicChooseImage;
	private Image pDownImage;
	private Image pointImage;
	/**
	 * Still pictures of the girl, indexed by pile type - 1. Their files follow
	 * GameConfig.weightBand.
	 */
	private Image[] playerStandImages = new Image[2];
	private Image rankImage;
	private Image setImage;
	private Image setHelpImage;
	/**
	 * Pile pictures. Singles use index viewRows[..][2] (0 or 1) and doubles use that flag + 2 (2
	 * or 3), so neighbouring rows alternate between two looks per pile type.
	 */
	private Image[] stubImages = new Image[4];
	private Image tipImage;
	private Image[] teacherStandImages = new Image[2];
	/**
	 * Pictures for items 1..3, indexed by item - 1. Items 4 and 5 are animated sprites instead.
	 */
	private Image[] itemImages = new Image[3];
	private Image pauseImage;
	private Image teacherImage;

	/**
	 * Help page 0..4, which the right soft key advances with wrap-around.
	 */
	private int helpPage;
	/**
	 * Text page 0..4 of the secret file list, advanced by the down key.
	 */
	int filePage;
	/**
	 * Current page of the intro or between-level dialog. Each dialog entry resets it to 0.
	 */
	int dialogIndex;
	/**
	 * Selected file 0..2, moved by left and right with wrap-around.
	 */
	int fileCursor;
	/**
	 * 0 while a new jump may start, 3 while a jump is in progress. update also waits for 0 before
	 * declaring a level passed.
	 */
	int moveState;
	/**
	 * Bits of keys pressed since the last clearKeys, indexed by the K_ constants. consumeKey
	 * treats them as held.
	 */
	int keyBits;
	/**
	 * Bits not yet consumed. consumeKey clears one bit per read, and several screens treat any
	 * nonzero value as "a key was pressed".
	 */
	int keyEvents;
	protected byte subState;
	/**
	 * Logo frames. The logo switches images at 30 and ends at 50.
	 */
	private byte logoTimer;

	private Sprite buttonSprite;
	private Sprite catchSprite;
	private Sprite fileOrder;
	private Sprite selectSprite;
	private Sprite wordSprite;
	private Sprite musicSprite, onOffSprite;
	private Sprite pDownSprite;
	private Sprite pJumpSprite, tJumpSprite;
	private Sprite pStandSprite, tStandSprite;
	private Sprite pauseWordSprite, pauseSelectSprite;
	private Sprite pealSprite;
	private Sprite perfectSprite;
	private Sprite rankNumSprite;
	private Sprite ringSprite;
	private Sprite titleSprite;
	private Sprite passSprite;

	/**
	 * Main menu entry 0..8. It also selects the caption frame in wordSprite.
	 */
	protected byte menuSelection;
	public Image placeholderImage = null;
	/**
	 * How many secret files are open, 0..3. drawFiles recomputes it from rankScores[0] on each
	 * frame of the list view.
	 */
	int unlockedFiles;
	private Sprite flowerSprite;
	/**
	 * Digit strips: 0 draws the weight, 1 the score, 2 the jump count.
	 */
	private Sprite[] scoreSprites = new Sprite[3];
	public GameMIDlet midlet;
	protected String[] rankNames;
	/**
	 * Pending sound choices on the settings screen. applySettings copies them into
	 * GameConfig.musicOn and effectsOn.
	 */
	protected boolean musicChoice;
	protected boolean effectsChoice;
	/**
	 * A shared cursor: rows 0..3 in the pause menu and rows 0..1 on the settings screen. Both
	 * paths that open settings reset it to 0.
	 */
	protected byte settingRow;
	/**
	 * Text of the current dialog page, drawn in pieces with drawSubstring.
	 */
	String storyText;
	/**
	 * Five ranking rows kept parallel to rankNames and rankDates. Index 4 is the lowest score and
	 * is the slot a new entry overwrites.
	 */
	protected int[] rankScores;
	/**
	 * run loops only while this equals its own thread. stopGameThread nulls it to end the loop,
	 * and it is volatile so the loop sees the change.
	 */
	private volatile Thread thread;
	SmsSender smsConnection;
	/**
	 * true while drawFiles shows the picture of the selected file instead of the list.
	 */
	boolean showFileImage;
	/**
	 * The index matches soundFiles: 0 is looped background music, 1 to 5 are one-shot effects. An
	 * entry stays null when its player cannot be made.
	 */
	Player[] soundPlayers;
	/**
	 * Resource names loaded into soundPlayers at the same indices. The code starts 2 when the girl
	 * falls, 3 on landing on an item, 4 on game over and 5 on each jump.
	 */
	String[] soundFiles;
	private byte screen;
	/**
	 * -1 until the first board is built. After that generateBoard cycles it through 0..9, and
	 * generateLevel uses it to index spawnPoints.
	 */
	int layoutIndex;
	/**
	 * Letters being entered. It stays null until the first letter and is reset to null after the
	 * name is stored.
	 */
	char[] nickName;
	/**
	 * Holds the start time of a frame and then its duration, which run uses to pace frames.
	 */
	long frameTime;

	/**
	 * Sets defaults, then loads saved level progress and the ranking. If loading fails, play falls
	 * back to level 0 and five built-in rank rows, and the screen starts at STATE_LOGO.
	 */
	public MainCanvas(GameMIDlet midlet)
	{
		musicChoice = GameConfig.musicOn;
		effectsChoice = GameConfig.effectsOn;
		layoutIndex = -1;
		// Starts with all three files open, but drawFiles recomputes the count before it is used.
		unlockedFiles = 3;
		soundPlayers = new Player[6];
		// Index 0 is the looped background music, and indices 1..5 are one-shot effects, as
		// startSound treats them.
		soundFiles = new String[] { "main.mid", "catch.mid", "fall.mid", "food.mid", "gameover.mid", "jump.mid" };
		// No game is in progress, so hideNotify will not force a pause and help/settings go back
		// to the menu.
		GameConfig.inPlay = false;
		this.midlet = midlet;
		flowers = new Obstacle[5];
		// All flower slots start empty, so drawFlowers creates the first flowers on the first menu
		// frame.
		for (rowIndex = 0; rowIndex < flowers.length; rowIndex++)
		{
			flowers[rowIndex] = null;
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setScreen(STATE_LOGO);
		// With no saved record, play starts from level 0.
		if (loadProgress() == false)
		{
			GameConfig.tickCount = 0;
		}
		// The sender made here is dropped again by clearConnection below. smsConnection is
		// therefore null after construction, and drawBuy builds its own with an address and the
		// display.
		if (smsConnection == null)
		{
			smsConnection = new SmsSender(this);
		}
		clearConnection();
		// These default scores are already in descending order, which drawRank and the ranking
		// checks rely on.
		if (loadRanking() == false)
		{
			System.out.println("load rank fail in a");
			rankNames = new String[] { "AAA", "BBB", "CCC", "DDD", "EEE" };
			rankScores = new int[] { 50, 40, 30, 20, 10 };
			rankDates = new String[] { "4/15", "1/19", "5/21", "8/6", "7/28" };
		}
	}

	// 确认按键
	public boolean consumeKey(byte key)
	{
		// upEdge
		if (((keyEvents >>> key) & 0x01) == 1)
		{
			// A fresh press is reported once through keyEvents, and its bit is cleared here. The
			// held bit in keyBits keeps later calls returning true until clearKeys. Example: after
			// fire is pressed, bit 14 is set in both masks. The first call clears it from
			// keyEvents and returns true, and a second call still returns true through keyBits.
			keyEvents &= ~(1 << key);
			return true;
		}
		// hold
		else if (((keyBits >>> key) & 0x01) == 1)
		{
			return true;
		}

		// Neither mask holds the bit, so the key has not been pressed since the last clearKeys.
		return false;
	}

	/**
	 * Runs once on STATE_LOADING: it frees the menu images, builds the level and routes on. Level
	 * mode goes to the intro dialog, or straight to the purchase check of STATE_BUY_LEVEL when
	 * GameConfig.continueMode is set; survival mode goes to the tip screen.
	 */
	public void drawLoading(Graphics g)
	{
		// Background music stops while the level loads.
		stopSound(0);
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffffff);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(font);
		// The text is drawn gray first and then white one pixel right and down, which gives a
		// shadow. Other text screens use the same two-pass pattern.
		g.setColor(142, 142, 142);
		g.drawString("加载中...", 35, 70, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("加载中...", 36, 71, Graphics.TOP | Graphics.LEFT);

		// 删除菜单资源, 加载关卡资源
		releaseMenuImages();
		// resetLevel must come before loadLevelImages because it sets GameConfig.artSet and
		// weightBand, which choose the background, pile and player images.
		resetLevel();
		loadLevelImages();

		// Clears the animation and draw counters so the next jump and the item animation start
		// from frame 0.
		effectTimer = 0;
		effectStep = 0;
		drawTick = 0;

		if (GameConfig.levelMode == true)
		{
			if (GameConfig.continueMode == true)
			{
				setScreen(STATE_BUY_LEVEL);
			}
			else
			{
				setScreen(STATE_INTRO);
			}
			// The intro dialog or the later dialogs start from their first page.
			dialogIndex = 0;
		}
		else
		{
			setScreen(STATE_TIP);
			tipTimer = 0;
		}
	}

	/**
	 * Starts a jump onto a pile of the given type (1 single, 2 double) in the next row. The screen
	 * is set to STATE_JUMP_MISS first and replaced only when a matching pile is found. jumpColumn
	 * is left holding the target column, which drawJump and drawJumpMiss read.
	 */
	public void tryJump(byte direction)
	{
		effectTimer = 0;
		// Row 8 is the last row of viewRows, so there is no next row to test and the jump is
		// cancelled.
		if (GameConfig.girlRow == 8)
		{
			System.out.println("return");
			moveState = 0;
			setScreen(STATE_PLAY);
			return;
		}

		// moveState 3 blocks further jumps in handlePlayKeys until frame 4 of drawJump resets it.
		moveState = 3;
		setScreen(STATE_JUMP_MISS);

		// a pile of the wanted type on the next row, left, right or straight ahead
		GameConfig.jumpColumn = GameConfig.girlColumn - 1;
		if (GameConfig.jumpColumn >= 0 && GameConfig.viewRows[GameConfig.girlRow +
				1][GameConfig.jumpColumn][0] == direction)
		{
			setScreen(STATE_JUMP);
			return;
		}
		GameConfig.jumpColumn = GameConfig.girlColumn + 1;
		// There are only five columns, 0..4, so a right target in column 5 is rejected.
		if (GameConfig.jumpColumn < 5 && GameConfig.viewRows[GameConfig.girlRow + 1][GameConfig.jumpColumn][0] == direction)
		{
			setScreen(STATE_JUMP);
			return;
		}
		// With no match, jumpColumn ends equal to the current column, so a missed jump lands
		// straight ahead.
		GameConfig.jumpColumn = GameConfig.girlColumn;
		// No bounds test is needed here because girlColumn is already a valid column.
		if (GameConfig.viewRows[GameConfig.girlRow + 1][GameConfig.jumpColumn][0] == direction)
		{
			setScreen(STATE_JUMP);
			return;
		}
	}

	/**
	 * 加分接口
	 */
	public void addBonus()
	{
		// Adds the points of the first zoneTable row whose inclusive range [0]..[1] contains the
		// weight, where each row is {low, high, points}. A weight outside every range adds
		// nothing. Example: weight 120 against a row {100, 150, 5} adds 5 to the score.
		for (rowIndex = 0; rowIndex < GameConfig.zoneTable.length; rowIndex++)
		{
			if (GameConfig.weight >= GameConfig.zoneTable[rowIndex][0] &&
					GameConfig.weight <= GameConfig.zoneTable[rowIndex][1])
			{
				GameConfig.score += GameConfig.zoneTable[rowIndex][2];
				break;
			}
		}
	}

	public synchronized void startGameThread()
	{
		// Each call makes and stores a new thread. A loop in an older thread ends at its next
		// check because it no longer equals this.thread.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 更新主菜单
	 */
	private boolean handleMainMenu()
	{
		// Nine entries 0..8 with wrap-around. This only sets GameConfig.confirmed; drawTitle acts on
		// it after drawing the frame.
		if (keyEvents == 0)
		{
			return false;
		}

		// true only when this call confirmed an entry.
		boolean result = false;

		if (consumeKey(K_FIRE) == true || consumeKey(K_SOFT_LEFT) == true)
		{
			GameConfig.confirmed = true;
			result = true;
		}
		else if (consumeKey(K_UP) == true)
		{
			menuSelection--;
			if (menuSelection < 0)
			{
				menuSelection = 8;
			}
			// When tickCount is a multiple of 4, including 0 with no saved progress, up and down
			// both step over entry 1, so level mode cannot be resumed from there.
			if (GameConfig.tickCount % 4 == 0 && menuSelection == 1)
			{
				menuSelection = 0;
			}
		}
		else if (consumeKey(K_DOWN) == true)
		{
			menuSelection++;
			if (menuSelection > 8)
			{
				menuSelection = 0;
			}
			if (GameConfig.tickCount % 4 == 0 && menuSelection == 1)
			{
				menuSelection = 2;
			}
		}

		// Other keys pressed in the same frame are dropped, so one menu step happens per frame.
		clearKeys();

		return result;
	}

	/**
	 * 更新录入姓名
	 */
	protected boolean handleNameInput()
	{
		if (keyEvents == 0)
		{
			return false;
		}

		// Read now so the date stored with a new entry is the current one.
		Calendar cal = Calendar.getInstance();

		boolean retVal = false;
		// select the letter under the cursor
		if (consumeKey(K_SOFT_LEFT) == true ||
				consumeKey(K_SOFT_CENTER) == true ||
				consumeKey(K_NUM5) == true)
		{
			// cursorY picks the action: 0..25 writes a letter, 26 writes an underscore, and 27
			// moves back one slot.
			switch (cursorY)
			{
				case 26:
					if (nickName == null)
					{
						nickName = new char[3];
					}
					// The slot advances after writing and wraps from 2 to 0, so a fourth letter
					// overwrites the first.
					nickName[cursorX] = '_';
					if (cursorX <= 2)
					{
						cursorX++;
					}
					if (cursorX == 3)
					{
						cursorX = 0;
					}
					break;
				case 27:
					// Back only moves the slot left and keeps the letter that is there.
					if (cursorX > 0)
					{
						cursorX--;
					}
					break;
				default:
					if (nickName == null)
					{
						nickName = new char[3];
					}
					// Cell 0 gives 'A' (code 65), cell 25 gives 'Z'.
					nickName[cursorX] = (char) (cursorY + 65);
					if (cursorX <= 2)
					{
						cursorX++;
					}
					if (cursorX == 3)
					{
						cursorX = 0;
					}
					break;
			}
		}
		// confirm
		else if (consumeKey(K_SOFT_RIGHT) == true)
		{
			// This screen is replaced below by the file-unlocked or continue screen before any
			// frame draws it.
			setScreen(STATE_RANK);
			// A name with no letters entered becomes AAA.
			if (nickName == null)
			{
				nickName = new char[3];
				nickName[0] = 'A';
				nickName[1] = 'A';
				nickName[2] = 'A';
			}

			// The new entry overwrites the lowest row, and saveRanking then sorts, so it moves up
			// to its place. drawResult only sends a score here when it beat rankScores[4].
			rankNames[4] = String.valueOf(nickName);
			rankScores[4] = GameConfig.score;
			// Stored as month/day. Calendar.MONTH counts from 0, hence + 1, so the fifth of March
			// becomes "3/5".
			rankDates[4] = new StringBuffer().append(cal.get(Calendar.MONTH) + 1).append("/").append(cal.get(Calendar.DATE)).toString();

			saveRanking();
			// Reaching the first file threshold shows the unlock message first, and that screen
			// then leads to the continue screen.
			if (GameConfig.score >= GameConfig.fileThresholds[0])
			{
				setScreen(STATE_FILE_UNLOCKED);
			}
			else
			{
				setScreen(STATE_CONTINUE);
			}
			// Clears the letters so the next entry starts empty.
			nickName = null;
			retVal = true;
		}
		else if (consumeKey(K_LEFT) == true)
		{
			// Left and right step one cell and wrap within 0..27.
			cursorY--;
			if (cursorY < 0)
			{
				cursorY = 27;
			}
		}
		else if (consumeKey(K_RIGHT) == true)
		{
			cursorY++;
			if (cursorY >= 28)
			{
				cursorY = 0;
			}
		}
		else if (consumeKey(K_UP) == true)
		{
			// Up and down move by 7, one row of the seven-column grid, and wrap by 28. Example:
			// cell 3 moved up gives -4 + 28 = 24.
			cursorY -= 7;
			if (cursorY < 0)
			{
				cursorY += 28;
			}
		}
		else if (consumeKey(K_DOWN) == true)
		{
			cursorY += 7;
			if (cursorY >= 28)
			{
				cursorY -= 28;
			}
		}
		clearKeys();

		return retVal;
	}

	/**
	 * 更新游戏
	 */
	public boolean handlePlayKeys()
	{
		if (keyEvents == 0)
		{
			return false;
		}

		boolean retVal = false;

		// pause
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			// Pause takes effect at once. The clearKeys right after it also drops a 1 or 2 pressed
			// in the same frame, so no jump starts.
			setScreen(STATE_PAUSE);
			clearKeys();
			retVal = true;
		}
		if (moveState == 0)
		{
			// single pile
			if (consumeKey(K_NUM1) == true)
			{
				// Both keys are tested, but the clearKeys after the first jump clears the other
				// key's bits, so at most one jump starts per call.
				jumpKind = 1;
				tryJump(jumpKind);
				clearKeys();
				retVal = false;
			}
			// double pile
			if (consumeKey(K_NUM2) == true)
			{
				jumpKind = 2;
				tryJump(jumpKind);
				clearKeys();
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Updates the weight after a landing; GameConfig.weight is drawn at the top right. Item 5
	 * resets it to perfectWeight. Otherwise each jump costs 2 and the item on the pile adds
	 * itemWeights[item].
	 */
	public void updateWeight()
	{
		if (GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][1] == 5)
		{
			// This branch has no loss path: item 5 always restores perfectWeight and band 2, and
			// it leaves the blink state unchanged.
			GameConfig.weight = GameConfig.perfectWeight;
			if (GameConfig.weightBand != 2)
			{
				GameConfig.weightBand = 2;
				needsRefresh = true;
			}
		}
		else
		{
			// Example: weight 100 on a pile whose itemWeights entry is 5 becomes 100 - 2 + 5 = 103.
			GameConfig.weight -= 2;
			// The item is read from the landing pile before drawJump marks that pile -1 after this
			// call.
			GameConfig.weight += GameConfig.itemWeights[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][1]];
			// 体重过低 游戏失败
			if (GameConfig.weight <= GameConfig.minWeight)
			{
				// Bands: up to minWeight is a loss, up to lightWeight is band 1, up to normalWeight
				// band 2, up to maxWeight band 3, and above that a loss. The checks rely on these limits
				// being in ascending order.
				GameConfig.weightBand = 0;
				// change player sprite
				needsRefresh = true;
				// The failure screen takes over from the jump animation, and effectTimer restarts
				// for the fall.
				setScreen(STATE_TOO_LIGHT);
				effectTimer = 0;
			}
			else if (GameConfig.weight <= GameConfig.lightWeight)
			{
				if (GameConfig.weightBand != 1)
				{
					GameConfig.weightBand = 1;
					needsRefresh = true;
				}
			}
			else if (GameConfig.weight <= GameConfig.normalWeight)
			{
				if (GameConfig.weightBand != 2)
				{
					GameConfig.weightBand = 2;
					needsRefresh = true;
				}
			}
			else if (GameConfig.weight <= GameConfig.maxWeight)
			{
				if (GameConfig.weightBand != 3)
				{
					GameConfig.weightBand = 3;
					needsRefresh = true;
				}
			}
			// 体重过大 游戏失败
			else
			{
				GameConfig.weightBand = 4;
				needsRefresh = true;
				// The fall animation restarts its timer in the same way as the too-light case.
				setScreen(STATE_TOO_HEAVY);
				effectTimer = 0;
			}
			// Outside the open range safeLowWeight..safeHighWeight, the weight blinks in drawGame as
			// a warning. The item 5 branch above leaves the warning state as it was.
			if (GameConfig.weight > GameConfig.safeLowWeight &&
					GameConfig.weight < GameConfig.safeHighWeight)
			{
				setWarningState((byte) 0);
			}
			else
			{
				setWarningState(STATE_WEIGHT_WARNING);
			}
		}
	}

	/**
	 * keeps a copy of the last rows of the map
	 */
	public void keepLastRows()
	{
		// Copies map rows 87 to 99 into keptRows before scrollStage regenerates tileMap, so
		// stepping back after a regeneration still has rows to show.
		for (rowIndex = 0; rowIndex < 13; rowIndex++)
		{
			for (colIndex = 0; colIndex < 5; colIndex++)
			{
				// Both pile type and item are copied. The picture flag (index 2) is not kept,
				// because scrollStage derives it from the neighbouring row.
				GameConfig.keptRows[rowIndex][colIndex][0] = GameConfig.tileMap[87 + rowIndex][colIndex][0];
				GameConfig.keptRows[rowIndex][colIndex][1] = GameConfig.tileMap[87 + rowIndex][colIndex][1];
			}
		}
	}

	/**
	 * true when the girl left the screen or the teacher stands on her pile
	 */
	public boolean checkCaught()
	{
		// Two linear tests, x * catchLine[0] + catchLine[1] < y and x + y > catchLine[2] +
		// catchLine[3], mark the part of the screen where she is caught. The 128 tests catch a
		// pile scrolled past the 128 pixel screen, and the last term is the teacher on the girl's
		// pile. All positions include scrollOffset.
		if ((GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset) * GameConfig.catchLine[0]
				+ GameConfig.catchLine[1] < GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
				&& GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset - GameConfig.catchLine[2]
				> GameConfig.catchLine[3] - (GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset)
				|| GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset >= 128
				|| GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset >= 128
				|| GameConfig.girlRow == GameConfig.teacherRow && GameConfig.girlColumn == GameConfig.teacherColumn)
		{
			setScreen(STATE_CAUGHT);
			// The teacher is moved onto the girl's pile so the caught animation draws him there.
			GameConfig.teacherRow = GameConfig.girlRow;
			GameConfig.teacherColumn = GameConfig.girlColumn;
			// drawCaught counts its frames from 1 after this reset.
			effectStep = 0;
			return true;
		}
		return false;
	}

	/**
	 * Commands are not used on this canvas, so the listener does nothing.
	 */
	public void commandAction(Command c, Displayable d)
	{
	}

	/**
	 * Builds one MIDI player per soundFiles entry and realizes and prefetches it, so startSound
	 * can begin playback without loading first. A failure leaves that slot null, and startSound
	 * and stopSound then skip it.
	 */
	protected void loadSounds()
	{
		InputStream is = null;
		for (int i = 0; i < 6; i++)
		{
			try
			{
				is = this.getClass().getResourceAsStream("/" + soundFiles[i]);
				// A missing resource gives a null stream. The resulting exception is caught below,
				// so only that slot is lost.
				soundPlayers[i] = Manager.createPlayer(is,
						"audio/midi");
				soundPlayers[i].realize();
				soundPlayers[i].prefetch();
			}
			catch (Exception e)
			{
				System.out.println("sound  create fail");
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Resets the clip to the whole 128×128 screen and the color to black.
	 */
	protected void prepareGraphics(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
		g.setColor(0);
	}

	/*************************************************************
	 * 画游戏封面
	 *
	 * @param g
	 *          Graphics
	 *************************************************************/
	protected void drawCover(Graphics g)
	{
		coverTick++;

		// Any key leaves the cover before anything is drawn: menu images load and the cover image
		// is dropped.
		if (keyEvents != 0)
		{
			setScreen(STATE_MENU);
			clearKeys();
			loadMenuImages();
			if (coverImage != null)
			{
				coverImage = null;
			}
			return;
		}

		// 背景
		if (coverImage == null)
		{
			// Loaded on the first cover frame and kept until a key is pressed.
			coverImage = loadImage("cover.png");
		}
		if (coverImage != null)
		{
			g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// Even frames show the prompt, so it blinks.
		if (coverTick % 2 == 0)
		{
			g.setColor(0, 0, 225);
			g.drawString("按任意键继续", 64, 90, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * 加密载入图片: the PNG signature, chunk names and IEND trailer are
	 * restored and four header bytes are XOR-decoded.
	 *
	 * @param file
	 *          图片名称
	 * @return 待绘制的图片
	 */
	public static Image loadImage(String file)
	{
		// The four bytes of this string are XOR keys for the four header bytes read next, used in
		// order.
		byte pngD[] = "baby".getBytes();
		Image bImg = null;
		InputStream in = null;
		try
		{
			in = new Object().getClass().getResourceAsStream("/" + file);
			DataInputStream is = new DataInputStream(in);
			short w = (short) 0;
			// The first two bytes give w, the number of data bytes stored in the resource. The
			// buffer adds 36 fixed bytes: 24 before the data and 12 after it.
			w = is.readShort();

			byte[] pngData = new byte[w + 36];
			// Only bytes 18, 19, 22 and 23 of the header come from the resource, each XORed with
			// one key byte. Every other header byte is either set below or left 0.
			pngData[18] = (byte) (is.readByte() ^ pngD[0]);
			pngData[19] = (byte) (is.readByte() ^ pngD[1]);
			pngData[22] = (byte) (is.readByte() ^ pngD[2]);
			pngData[23] = (byte) (is.readByte() ^ pngD[3]);

			pngData[0] = (byte) 0x89;
			pngData[1] = 0x50;
			pngData[2] = 0x4E;
			pngData[3] = 0x47;
			pngData[11] = 0x0D;
			pngData[4] = 0x0D;
			pngData[7] = 0x0a;
			pngData[5] = 0x0a;
			pngData[6] = 0x1a;
			pngData[13] = 0x48;
			pngData[15] = 0x52;
			pngData[12] = 0x49;
			pngData[pngData.length - 8] = 0x49;
			pngData[pngData.length - 7] = 0x45;
			pngData[pngData.length - 6] = 0x4E;
			pngData[14] = 0x44;
			pngData[pngData.length - 5] = 0x44;
			pngData[pngData.length - 4] = (byte) 0xae;
			pngData[pngData.length - 3] = 0x42;
			pngData[pngData.length - 2] = 0x60;
			pngData[pngData.length - 1] = (byte) 0x82;

			// The w data bytes go to offset 24. A shorter resource throws here, and the method
			// then returns null.
			is.readFully(pngData, 24, w);
			bImg = Image.createImage(pngData, 0, pngData.length);
		}
		catch (Exception e)
		{
			// Any failure, including a missing resource, is printed and leaves the result null.
			// Callers get null instead of an exception.
			System.out.println("File :" + file + " Password or Path is false.");
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
			}
		}
		return bImg;
	}

	/**
	 * Shows logo_0 from frame 0 and logo_1 from frame 30, then at frame 50 drops the image and
	 * moves to the sound prompt. Keys are cleared every frame, so a press cannot skip the logo.
	 */
	protected final void drawLogo(Graphics g)
	{
		clearKeys();

		if (logoTimer >= 50)
		{
			if (logoImage != null)
			{
				logoImage = null;
				// Asks for the logo image memory to be reclaimed before the menu resources load.
				System.gc();
			}

			logoTimer = 0;
			setScreen(STATE_SOUND_PROMPT);
			return;
		}

		switch (logoTimer)
		{
			case 0:
				logoImage = loadImage("logo_0.png");
				break;
			case 30:
				logoImage = loadImage("logo_1.png");
				break;
			default:
				break;
		}

		if (logoImage != null)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, 128, 128);
			g.drawImage(logoImage, 64, 64, Graphics.VCENTER |
					Graphics.HCENTER);
		}
		logoTimer++;
	}

	/**
	 * Main menu frame. It frees dialog portraits, reads menu keys, draws the background, the
	 * header picture for the highlighted group and the entry caption, and acts on a confirmed
	 * choice only after drawing.
	 */
	protected void drawTitle(Graphics g)
	{
		if (dialogImage != null)
		{
			dialogImage = null;
		}
		if (teacherImage != null)
		{
			teacherImage = null;
		}
		if (girlImages[0] != null)
		{
			girlImages[0] = null;
		}
		if (girlImages[1] != null)
		{
			girlImages[1] = null;
		}
		if (girlImages[2] != null)
		{
			girlImages[2] = null;
		}

		handleMainMenu();

		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(chooseBack, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The header picture follows the entry: 0..2 share one picture, 3 has its own, 8 has its
		// own, and 4..7 share one.
		if (menuSelection < 3)
		{
			g.drawImage(begImage, 25, 15, Graphics.TOP | Graphics.LEFT);
		}
		else if (menuSelection == 3)
		{
			g.drawImage(fileMenuImage, 18, 13, Graphics.TOP | Graphics.LEFT);
		}
		else if (menuSelection == 8)
		{
			g.drawImage(exitImage, 20, 16, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(setHelpImage, 20, 13, Graphics.TOP | Graphics.LEFT);
		}
		// wordSprite has nine frames, one caption per menu entry.
		wordSprite.drawFrame(menuSelection, g, 34, 94);
		drawFlowers(g);

		if (GameConfig.confirmed == true)
		{
			GameConfig.confirmed = false;
			handleMenuSelection();
		}
		// Runs every frame, so music follows musicOn even after a choice elsewhere changed it.
		if (GameConfig.musicOn == false)
		{
			stopSound(0);
		}
		else
		{
			startSound(0);
		}
	}

	public void drawPause(Graphics g)
	{
		// frozen stops update while the pause menu shows; only "continue" clears it.
		GameConfig.frozen = true;

		// 资源加载
		if (pauseImage == null)
		{
			// Pause resources load on first use and remain loaded while the game continues.
			pauseImage = loadImage("choose.png");
		}
		if (pauseWordSprite == null)
		{
			pauseWordSprite = new Sprite("pauseword.png", 4, 1);
		}
		if (pauseSelectSprite == null)
		{
			pauseSelectSprite = new Sprite("pauseselect.png", 4, 1);
		}

		handleLevelSelect();

		// Whatever handleLevelSelect did not consume is dropped.
		clearKeys();

		if (GameConfig.confirmed == true)
		{
			GameConfig.confirmed = false;

			// 回到菜单
			if (settingRow == 1)
			{
				// Back to the menu: level images are dropped and menu images loaded before the
				// menu draws.
				setScreen(STATE_MENU);
				unloadLevelImages();
				loadMenuImages();
				menuSelection = 0;

				// With inPlay false, hideNotify no longer forces the pause screen, and help and
				// settings return to the menu.
				GameConfig.inPlay = false;
				if (GameConfig.musicOn == false)
				{
					stopSound(0);
				}
				else
				{
					startSound(0);
				}
			}
			// 继续游戏
			else if (settingRow == 0)
			{
				// Continue resumes play. frozen is cleared, and update runs the game logic again.
				setScreen(STATE_PLAY);
				GameConfig.frozen = false;
			}
			else
			{
				if (settingRow == 2)
				{
					setScreen(STATE_HELP);
				}
				else
				{
					// Opening settings from pause prepares the same state as menu entry 4 and
					// loads the settings pictures that entering the level freed.
					setScreen(STATE_SETTINGS);

					settingRow = 0;
					musicChoice = GameConfig.musicOn;
					effectsChoice = GameConfig.effectsOn;

					if (chooseImage == null)
					{
						chooseImage = loadImage("choose.png");
					}
					if (setImage == null)
					{
						setImage = loadImage("set.png");
					}
					if (musicSprite == null)
					{
						musicSprite = new Sprite("music.png", 2, 1);
					}
					if (onOffSprite == null)
					{
						onOffSprite = new Sprite("onoff.png", 2, 1);
					}
					if (buttonSprite == null)
					{
						buttonSprite = new Sprite("button.png", 2, 1);
					}
					if (musicChooseImage == null)
					{
						musicChooseImage = loadImage("musicchoose.png");
					}
				}

				if (GameConfig.musicOn == false)
				{
					stopSound(0);
				}
				else
				{
					startSound(0);
				}
			}

			return;
		}

		// menu
		for (int i = 0; i < 4; i++)
		{
			g.drawImage(pauseImage, 33, 20 + (pauseImage.getHeight() + 7) * i, Graphics.TOP |
					Graphics.LEFT);
			pauseWordSprite.drawFrame(i, g, 39, 22 + (pauseImage.getHeight() + 7) * i);
		}
		if (frameCounter % 2 == 0)
		{
			pauseSelectSprite.drawFrame(settingRow, g, 39, 22 + (pauseImage.getHeight() + 7) * settingRow);
		}
	}

	/**
	 * Pause menu input: four rows 0..3 with wrap-around. Fire or the left soft key sets
	 * GameConfig.confirmed for drawPause.
	 */
	private boolean handleLevelSelect()
	{
		if (keyEvents == 0)
		{
			return false;
		}

		boolean retVal = false;

		if (consumeKey(K_FIRE) == true || consumeKey(K_SOFT_LEFT) == true)
		{
			GameConfig.confirmed = true;
			retVal = true;
		}
		else if (consumeKey(K_UP) == true)
		{
			settingRow--;
			if (settingRow < 0)
			{
				settingRow = 3;
			}
		}
		else if (consumeKey(K_DOWN) == true)
		{
			settingRow++;
			if (settingRow > 3)
			{
				settingRow = 0;
			}
		}
		clearKeys();

		return retVal;
	}

	/**
	 * Row 0 toggles background music (GameConfig.musicOn) and row 1 toggles effects
	 * (GameConfig.effectsOn). Both soft keys set confirmed, and the branch below applies the choice in
	 * either case.
	 */
	public void drawSettings(Graphics g)
	{
		// 检测输入
		handleSettingsInput();

		// 画背景
		g.setColor(0x2ab401);
		// The settings pictures must already be loaded; both entry paths (menu and pause) make
		// sure of it.
		g.fillRect(0, 0, 128, 128);

		// 画选择图片
		g.drawImage(chooseImage, 30, 3, Graphics.TOP | Graphics.LEFT);
		// 画设置二字
		g.drawImage(setImage, 33, 5, Graphics.TOP | Graphics.LEFT);

		musicSprite.drawFrame(0, g, 24, 31);
		musicSprite.drawFrame(1, g, 24, 61);

		if (musicChoice == true)
		{
			onOffSprite.drawFrame(0, g, 83, 33);
		}
		else
		{
			onOffSprite.drawFrame(1, g, 83, 33);
		}

		if (effectsChoice == true)
		{
			onOffSprite.drawFrame(0, g, 83, 63);
		}
		else
		{
			onOffSprite.drawFrame(1, g, 83, 63);
		}

		// The marker moves 30 pixels per row, matching the two rows drawn at y 31 and 61.
		g.drawImage(musicChooseImage, 13, 27 + settingRow * 30, Graphics.TOP | Graphics.LEFT);

		// 画按钮
		buttonSprite.drawFrame(0, g, 10, 100);
		buttonSprite.drawFrame(1, g, 78, 100);

		if (GameConfig.confirmed == true)
		{
			applySettings();

			// When opened from a game, the screen goes back to pause after loadLevelImages reloads
			// the level pictures and sets needsRefresh.
			if (GameConfig.inPlay == true)
			{
				// 回到游戏
				loadLevelImages();
				setScreen(STATE_PAUSE);

				// 释放资源
				if (setImage != null)
				{
					setImage = null;
				}
				if (musicSprite != null)
				{
					musicSprite = null;
				}
				if (onOffSprite != null)
				{
					onOffSprite = null;
				}
				if (buttonSprite != null)
				{
					buttonSprite = null;
				}
				if (musicChooseImage != null)
				{
					musicChooseImage = null;
				}

				// Background music stays off while a game is in progress.
				stopSound(0);
			}
			else
			{
				// 回到菜单
				setScreen(STATE_MENU);
				// Menu pictures reload because entering a level released them.
				loadMenuImages();

				if (GameConfig.musicOn == false)
				{
					stopSound(0);
				}
				else
				{
					startSound(0);
				}
			}

			// Cleared only after the branch above has acted on it.
			GameConfig.confirmed = false;

			clearKeys();
		}
	}

	private void applySettings()
	{
		GameConfig.musicOn = musicChoice;
		GameConfig.effectsOn = effectsChoice;
	}

	private void handleSettingsInput()
	{
		// The left soft key applies the choices at once. The right soft key only sets confirmed,
		// and drawSettings applies them as well.
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			GameConfig.confirmed = true;
			applySettings();
			return;
		}
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			GameConfig.confirmed = true;
			return;
		}
		if (consumeKey(K_UP) == true)
		{
			settingRow--;
			if (settingRow < 0)
			{
				settingRow = 1;
			}
		}
		else if (consumeKey(K_DOWN) == true)
		{
			settingRow++;
			if (settingRow > 1)
			{
				settingRow = 0;
			}
		}

		// Left and right both flip the highlighted row, so each press toggles on/off.
		if (consumeKey(K_LEFT) == true || consumeKey(K_RIGHT) == true)
		{
			// background music row
			if (settingRow == 0)
			{
				if (musicChoice == true)
				{
					musicChoice = false;
				}
				else
				{
					musicChoice = true;
				}
			}
			// sound effect row
			else
			{
				if (effectsChoice == true)
				{
					effectsChoice = false;
				}
				else
				{
					effectsChoice = true;
				}
			}
		}
		clearKeys();
	}

	/**
	 * About screen. Any key returns to the menu and restarts music if it is on.
	 */
	protected void drawCredits(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);

		g.drawImage(chooseImage, 30, 3, Graphics.TOP | Graphics.LEFT);
		// Frame 5 of the nine-frame selectSprite is the heading of this screen.
		selectSprite.drawFrame(5, g, 33, 5);
		g.setColor(0xffffff);
		g.drawString("发行商：示例公司", 0, 20, Graphics.TOP |
				Graphics.LEFT);
		g.drawString("客服电话：000-00000000", 0, 40, Graphics.TOP |
				Graphics.LEFT);
		g.drawString("客服邮箱：", 0, 60, Graphics.TOP |
				Graphics.LEFT);
		g.drawString("support@publisher.example", 10, 80, Graphics.TOP |
				Graphics.LEFT);
		g.drawString("网址：wap.publisher.example", 0, 100, Graphics.TOP |
				Graphics.LEFT);

		if (keyEvents != 0)
		{
			clearKeys();
			setScreen(STATE_MENU);
			if (GameConfig.musicOn == false)
			{
				stopSound(0);
			}
			else
			{
				startSound(0);
			}
			GameConfig.confirmed = false;
			return;
		}
	}

	protected void drawRank(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);

		g.drawImage(chooseImage, 30, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rankImage, 36, 5, Graphics.TOP | Graphics.LEFT);

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		for (rowIndex = 0; rowIndex < 4; ++rowIndex)
		{
			// Four column headings, each frame width plus 9 pixels apart.
			titleSprite.drawFrame(rowIndex, g, 3 + (titleSprite.getFrameWidth() + 9) * rowIndex, 25);
		}
		// 画分数表
		for (rowIndex = 0; rowIndex < 5; ++rowIndex)
		{
			// Rows are drawn in stored order, which saveRanking keeps sorted highest first, and
			// each row is frame height plus 5 pixels below the last.
			rankNumSprite.drawFrame(rowIndex, g, 10, 40 + (rankNumSprite.getFrameHeight() + 5) * rowIndex);
			g.drawString(rankNames[rowIndex], 34, 40 + (rankNumSprite.getFrameHeight() + 5) * rowIndex,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(rankScores[rowIndex] + "",
					65, 40 + (rankNumSprite.getFrameHeight() + 5) * rowIndex, Graphics.TOP |
					Graphics.LEFT);
			g.drawString(rankDates[rowIndex], 96, 40 + (rankNumSprite.getFrameHeight() + 5) * rowIndex,
					Graphics.TOP | Graphics.LEFT);
		}

		if (consumeKey(K_SOFT_RIGHT) == true || consumeKey(K_SOFT_LEFT) == true ||
				consumeKey(K_FIRE) == true)
		{
			GameConfig.confirmed = true;
		}

		clearKeys();

		// Any of the three keys returns to the menu.
		if (GameConfig.confirmed == true)
		{
			setScreen(STATE_MENU);
			if (GameConfig.musicOn == false)
			{
				stopSound(0);
			}
			else
			{
				startSound(0);
			}
			GameConfig.confirmed = false;
			return;
		}
	}

	/**
	 * Integer square root by the binary digit method. For each bit b from 2^15 down to 1, it tries
	 * res + b and keeps it when the square still fits in x. square tracks res², and (res + b)² =
	 * res² + 2·res·b + b², which the shifts compute. Example x = 10: b = 8 and 4 are too big, b =
	 * 2 gives 4 ≤ 10, b = 1 gives 4 + 4 + 1 = 9 ≤ 10, so the result is 3. A negative x returns 0.
	 */
	public static int isqrt(int x)
	{
		int one = 32768;
		int res = 0;
		int square = 0;

		for (int shift = 15; shift >= 0; shift--)
		{
			int next = square + (res << shift + 1) + (one << shift);
			if (next <= x)
			{
				res |= one;
				square = next;
			}
			one >>= 1;
		}

		return res;
	}

	/***************************************************************************
	 * 画换行字符串
	 * @param g Graphics
	 * @param max int
	 * @param x int
	 * @param y int
	 * @param limit int
	 **************************************************************************/
	public static void drawWrappedText(Graphics g, String str, int max, int x, int y, int limit)
	{
		// limit is how many characters are drawn at most, and drawChar always gets 0.
		// The line width is max times the width of the character at index 4, so str needs at least
		// 5 characters.
		int xN = x;
		int yN = y;
		for (int i = 0; i < str.length() && i != limit; ++i)
		{
			// Advancing by the previous character's width leaves xN at the left edge of character
			// i.
			if (i != 0)
			{
				xN += Font.getDefaultFont().charWidth(str.charAt(i - 1));
			}

			// Wraps when the character would pass x + max widths of character 4. Example: max 10
			// with a 12-pixel character 4 gives a 120-pixel line.
			if (xN + Font.getDefaultFont().charWidth(str.charAt(i)) > x + max * Font.getDefaultFont().charWidth(str.charAt(4)))
			{
				xN = x;
				yN += Font.getDefaultFont().getHeight();
			}
			g.drawChar(str.charAt(i),
					xN, yN, 0);
		}
	}

	/**
	 * 画地图
	 */
	public void drawGame(Graphics g)
	{
		// Drives the two-frame animation of items 4 and 5 and the blinking of the weight.
		drawTick++;

		// 刷屏
		g.setColor(0xf4f2e4);
		g.fillRect(0, 0, 128, 128);

		// Row 9 of offsetTable is drawn first as background only. Rows 0..8 then draw with their
		// piles, each over the previous.
		for (colIndex = 0; colIndex < 5; colIndex++)
		{
			g.drawImage(backImage, GameConfig.offsetTable[9][colIndex][0] + scrollOffset,
					GameConfig.offsetTable[9][colIndex][1] + scrollOffset, Graphics.TOP | Graphics.LEFT);
		}

		for (rowIndex = 0; rowIndex < 9; rowIndex++)
		{
			for (colIndex = 0; colIndex < 5; colIndex++)
			{
				g.drawImage(backImage, GameConfig.offsetTable[rowIndex][colIndex][0] +
						scrollOffset, GameConfig.offsetTable[rowIndex][colIndex][1] +
						scrollOffset, Graphics.TOP | Graphics.LEFT);
				// Pile type 1 is a single and 2 a double, each with its own pixel offset. Type 0
				// draws only the ground.
				if (GameConfig.viewRows[rowIndex][colIndex][0] == 1)
				{
					g.drawImage(stubImages[GameConfig.viewRows[rowIndex][colIndex][2]],
							GameConfig.offsetTable[rowIndex][colIndex][0] + scrollOffset + GameConfig.singlePileX,
							GameConfig.offsetTable[rowIndex][colIndex][1] + scrollOffset + GameConfig.singlePileY,
							Graphics.TOP | Graphics.LEFT);
				}
				if (GameConfig.viewRows[rowIndex][colIndex][0] == 2)
				{
					g.drawImage(stubImages[GameConfig.viewRows[rowIndex][colIndex][2] + 2],
							GameConfig.offsetTable[rowIndex][colIndex][0] + scrollOffset + GameConfig.doublePileX,
							GameConfig.offsetTable[rowIndex][colIndex][1] + scrollOffset + GameConfig.doublePileY,
							Graphics.TOP | Graphics.LEFT);
				}
				// Item offsets index itemOffsetX and itemOffsetY by pile type - 1, so an item must
				// sit only on a pile of type 1 or 2. -1 marks used piles and draws nothing.
				if (GameConfig.viewRows[rowIndex][colIndex][1] > 0 && GameConfig.viewRows[rowIndex][colIndex][1] < 4)
				{
					g.drawImage(itemImages[GameConfig.viewRows[rowIndex][colIndex][1] - 1],
							GameConfig.offsetTable[rowIndex][colIndex][0] + scrollOffset
									+ GameConfig.itemOffsetX[GameConfig.viewRows[rowIndex][colIndex][0] - 1],
							GameConfig.offsetTable[rowIndex][colIndex][1] + scrollOffset
									+ GameConfig.itemOffsetY[GameConfig.viewRows[rowIndex][colIndex][0] - 1],
							Graphics.TOP | Graphics.LEFT);
				}
				// Items 4 and 5 animate through drawTick parity instead of using itemImages.
				if (GameConfig.viewRows[rowIndex][colIndex][1] == 4)
				{
					pealSprite.drawFrame(drawTick % 2, g, GameConfig.offsetTable[rowIndex][colIndex][0] + scrollOffset
							+ GameConfig.itemOffsetX[GameConfig.viewRows[rowIndex][colIndex][0] - 1],
							GameConfig.offsetTable[rowIndex][colIndex][1] + scrollOffset
									+ GameConfig.itemOffsetY[GameConfig.viewRows[rowIndex][colIndex][0] - 1]);
				}
				if (GameConfig.viewRows[rowIndex][colIndex][1] == 5)
				{
					perfectSprite.drawFrame(drawTick % 2, g, GameConfig.offsetTable[rowIndex][colIndex][0] + scrollOffset
							+ GameConfig.itemOffsetX[GameConfig.viewRows[rowIndex][colIndex][0] - 1],
							GameConfig.offsetTable[rowIndex][colIndex][1] + scrollOffset
									+ GameConfig.itemOffsetY[GameConfig.viewRows[rowIndex][colIndex][0] - 1]);
				}
			}
		}

		// 体重, blinking while it is dangerous
		if (getWarningState() == 0)
		{
			// Leading zeros are hidden: the hundreds digit shows from 100 and the tens digit from
			// 10. Example: weight 105 draws 1, 0 and 5 at x 102, 112 and 122, because the tens
			// test also passes when the hundreds digit is nonzero.
			if (GameConfig.weight / 100 != 0)
			{
				scoreSprites[0].drawFrame(GameConfig.weight / 100, g, 102, 2);
			}
			if (GameConfig.weight % 100 / 10 != 0 || GameConfig.weight / 100 != 0)
			{
				scoreSprites[0].drawFrame(GameConfig.weight % 100 / 10, g, 112, 2);
			}
			scoreSprites[0].drawFrame(GameConfig.weight % 10, g, 122, 2);
		}
		else if (drawTick % 2 == 0)
		{
			if (GameConfig.weight / 100 != 0)
			{
				scoreSprites[0].drawFrame(GameConfig.weight / 100, g, 102, 2);
			}
			if (GameConfig.weight % 100 / 10 != 0 || GameConfig.weight / 100 != 0)
			{
				scoreSprites[0].drawFrame(GameConfig.weight % 100 / 10, g, 112, 2);
			}
			scoreSprites[0].drawFrame(GameConfig.weight % 10, g, 122, 2);
		}

		g.drawImage(jinImage, 118, 16, Graphics.TOP | Graphics.LEFT);

		// 得分
		if (GameConfig.score / 1000 != 0)
		{
			scoreSprites[1].drawFrame(GameConfig.score / 1000, g, 0, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 1000 / 100, g, 7, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 100 / 10, g, 14, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 10, g, 21, 102);
		}
		else if (GameConfig.score / 100 != 0)
		{
			scoreSprites[1].drawFrame(GameConfig.score / 100, g, 0, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 100 / 10, g, 7, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 10, g, 14, 102);
		}
		else if (GameConfig.score / 10 != 0)
		{
			scoreSprites[1].drawFrame(GameConfig.score / 10, g, 0, 102);
			scoreSprites[1].drawFrame(GameConfig.score % 10, g, 7, 102);
		}
		else
		{
			scoreSprites[1].drawFrame(GameConfig.score % 10, g, 0, 102);
		}

		// 跳跃次数
		if (GameConfig.jumpCount / 1000 != 0)
		{
			scoreSprites[2].drawFrame(GameConfig.jumpCount / 1000, g, 0, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 1000 / 100, g, 7, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 100 / 10, g, 14, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 10, g, 21, 115);
		}
		else if (GameConfig.jumpCount / 100 != 0)
		{
			scoreSprites[2].drawFrame(GameConfig.jumpCount / 100, g, 0, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 100 / 10, g, 7, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 10, g, 14, 115);
		}
		else if (GameConfig.jumpCount / 10 != 0)
		{
			scoreSprites[2].drawFrame(GameConfig.jumpCount / 10, g, 0, 115);
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 10, g, 7, 115);
		}
		else
		{
			scoreSprites[2].drawFrame(GameConfig.jumpCount % 10, g, 0, 115);
		}
	}

	/**
	 * Tip screen for 79 frames: the pointer picture, then three text pages of 20 frames each. A
	 * key or the end of the time goes to the ready screen.
	 */
	public void drawTip(Graphics g)
	{
		if (dialogImage != null)
		{
			dialogImage = null;
		}
		if (teacherImage != null)
		{
			teacherImage = null;
		}
		if (girlImages[0] != null)
		{
			girlImages[0] = null;
		}
		if (girlImages[1] != null)
		{
			girlImages[1] = null;
		}
		if (girlImages[2] != null)
		{
			girlImages[2] = null;
		}

		tipTimer++;

		if (tipTimer < 80)
		{
			if (tipImage == null)
			{
				tipImage = loadImage("tishi.png");
			}
			if (pointImage == null)
			{
				pointImage = loadImage("point.png");
			}

			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			g.setFont(font);
			g.setColor(0);

			// The tip box is centered horizontally, and the text is indented 5 pixels inside it.
			g.drawImage(tipImage, (128 - tipImage.getWidth()) / 2, 40, Graphics.TOP | Graphics.LEFT);
			if (tipTimer < 20)
			{
				g.drawImage(pointImage, (128 - tipImage.getWidth()) / 2 + 3, 44, Graphics.TOP | Graphics.LEFT);
			}
			else if (tipTimer < 40)
			{
				g.drawString("按1是单桩 。按2", (128 - tipImage.getWidth()) / 2 + 5, 45, Graphics.TOP | Graphics.LEFT);
				g.drawString("是双桩。注意：", (128 - tipImage.getWidth()) / 2 + 5, 65, Graphics.TOP | Graphics.LEFT);
				g.drawString("被教练抓到或者", (128 - tipImage.getWidth()) / 2 + 5, 85, Graphics.TOP | Graphics.LEFT);
			}
			else if (tipTimer < 60)
			{
				g.drawString("跳到没有可跳的", (128 - tipImage.getWidth()) / 2 + 5, 45, Graphics.TOP | Graphics.LEFT);
				g.drawString("桩子上游戏失败。", (128 - tipImage.getWidth()) / 2 + 5, 65, Graphics.TOP | Graphics.LEFT);
				g.drawString("体重超过200斤", (128 - tipImage.getWidth()) / 2 + 5, 85, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawString("或者低于70斤", (128 - tipImage.getWidth()) / 2 + 5, 45, Graphics.TOP | Graphics.LEFT);
				g.drawString("也会导致失败。", (128 - tipImage.getWidth()) / 2 + 5, 65, Graphics.TOP | Graphics.LEFT);
			}

			// Any key skips the remaining pages.
			if (keyEvents != 0)
			{
				setScreen(STATE_READY);
				readyTimer = 0;

				if (tipImage != null)
				{
					tipImage = null;
				}

				clearKeys();
			}
		}
		else
		{
			setScreen(STATE_READY);
			readyTimer = 0;

			if (tipImage != null)
			{
				tipImage = null;
			}
		}
	}

	/**
	 * Game over. For frames 1..9 it redraws the failure pose chosen by failState with the
	 * game-over picture, and keys are ignored. From frame 10 it shows the outcome and moves on at
	 * a key or after frame 30.
	 */
	public void drawResult(Graphics g)
	{
		resultTimer++;

		if (resultTimer < 10)
		{
			clearKeys();

			// The game-over sound starts once, on the first frame.
			if (resultTimer == 1)
			{
				if (GameConfig.effectsOn == true)
				{
					startSound(4);
				}
				else
				{
					stopSound(4);
				}
			}

			switch (GameConfig.failState)
			{
				// The poses mirror the last frame of drawCaught, drawTooLight, drawJumpMiss and
				// drawTooHeavy.
				case STATE_CAUGHT:
					g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
							GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
									+ GameConfig.standOffsetX[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
							GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
									+ GameConfig.standOffsetY[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
							Graphics.TOP | Graphics.LEFT);
					catchSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
							+ GameConfig.catchOffsetX[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1],
							GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
									+ GameConfig.catchOffsetY[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1]);
					break;
				case STATE_TOO_LIGHT:
					tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
							+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
							+ scrollOffset + GameConfig.teacherOffsetY);
					pDownSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
							+ scrollOffset + GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
							+ scrollOffset + GameConfig.girlOffsetY + 5);
					break;
				case STATE_JUMP_MISS:
					tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
							+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
							+ scrollOffset + GameConfig.teacherOffsetY);
					if (GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] == 1)
					{
						g.drawImage(pDownImage, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
								+ scrollOffset + GameConfig.singlePileX + 4, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
								+ scrollOffset + GameConfig.singlePileY + 5, Graphics.TOP | Graphics.LEFT);
						break;
					}
					g.drawImage(pDownImage, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
							+ scrollOffset + GameConfig.doublePileX + 4, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
							+ scrollOffset + GameConfig.doublePileY + 5, Graphics.TOP | Graphics.LEFT);
					break;
				case STATE_TOO_HEAVY:
					tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
							+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
							+ scrollOffset + GameConfig.teacherOffsetY);
					pDownSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
							+ scrollOffset + GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
							+ scrollOffset + GameConfig.girlOffsetY - 2);
					break;
				default:
					break;
			}
			g.drawImage(gameOverImage, (128 - gameOverImage.getWidth()) / 2, 64,
					Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// From here the game is over, so hideNotify no longer forces a pause.
			GameConfig.inPlay = false;
			if (GameConfig.levelMode == true)
			{
				g.setColor(0x2ab401);
				g.fillRect(0, 0, 128, 128);

				// The stored level is the current tickCount, so a level-mode retry starts on this
				// level.
				saveProgress();
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
				g.setFont(font);
				g.setClip(0, 0, 128, 128);
				g.setColor(0);

				g.setColor(142, 142, 142);
				g.drawString("很抱歉您未通关", 10, 70,
						Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("很抱歉您未通关", 10, 71,
						Graphics.TOP | Graphics.LEFT);

				if (keyEvents != 0)
				{
					clearKeys();
					setScreen(STATE_CONTINUE);
					unloadLevelImages();
				}

				if (resultTimer > 30)
				{
					setScreen(STATE_CONTINUE);
					unloadLevelImages();
				}
			}
			else
			{
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL);
				g.setFont(font);
				g.setClip(0, 0, 128, 128);
				g.setColor(0);

				if (fileOrder == null)
				{
					fileOrder = new Sprite("fileorder.png", 4, 1);
				}
				g.setColor(0x2ab401);
				g.fillRect(0, 0, 128, 128);

				// Result picture 0..3 by fileThresholds, with inclusive upper bounds.
				if (GameConfig.score <= GameConfig.fileThresholds[0])
				{
					fileOrder.drawFrame(0, g, 22, 30);
				}
				else if (GameConfig.score <= GameConfig.fileThresholds[1])
				{
					fileOrder.drawFrame(1, g, 22, 30);
				}
				else if (GameConfig.score <= GameConfig.fileThresholds[2])
				{
					fileOrder.drawFrame(2, g, 22, 30);
				}
				else
				{
					fileOrder.drawFrame(3, g, 22, 30);
				}

				g.setColor(142, 142, 142);
				g.drawString("当前分数：" + GameConfig.score, 10, 60, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("当前分数：" + GameConfig.score, 11, 61, Graphics.TOP |
						Graphics.LEFT);

				// A score enters the ranking only if it is above 0 and strictly above the fifth
				// score, so a tie does not enter.
				if (GameConfig.score > rankScores[4] && GameConfig.score > 0)
				{
					g.setColor(142, 142, 142);
					g.drawString("您的成绩进入了排行榜", 0, 80, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString("您的成绩进入了排行榜", 1, 81, Graphics.TOP | Graphics.LEFT);

					if (keyEvents != 0)
					{
						clearKeys();
						setScreen(STATE_NAME_INPUT);
						unloadLevelImages();
					}
				}
				else
				{
					g.setColor(142, 142, 142);
					g.drawString("您的成绩未能进入排行榜", 0, 80, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString("您的成绩未能进入排行榜", 1, 81, Graphics.TOP | Graphics.LEFT);

					if (keyEvents != 0)
					{
						clearKeys();
						setScreen(STATE_CONTINUE);
						unloadLevelImages();
					}
				}

				// After frame 30 the same choice is made without a key.
				if (resultTimer > 30)
				{
					if (GameConfig.score > rankScores[4] && GameConfig.score > 0)
					{
						setScreen(STATE_NAME_INPUT);
						unloadLevelImages();
					}
					else
					{
						setScreen(STATE_CONTINUE);
						unloadLevelImages();
					}
				}
				// The sheet is dropped after every frame and rebuilt on the next.
				if (fileOrder != null)
				{
					fileOrder = null;
				}
			}
		}
	}

	/**
	 * Stops a running player and rewinds it to the start, so the next start plays from the
	 * beginning. Null or idle players are left alone, and media errors are ignored.
	 */
	public void stopSound(int id)
	{
		if (soundPlayers[id] == null)
		{
			return;
		}
		if (soundPlayers[id].getState() == Player.STARTED)
		{
			try
			{
				soundPlayers[id].stop();
				soundPlayers[id].setMediaTime(0L);
			}
			catch (MediaException e)
			{
			}
		}
	}

	/**
	 * Does nothing while the player is already running, so it can be called every frame.
	 * Background music (0) loops endlessly when GameConfig.musicOn is set; effects play once
	 * when GameConfig.effectsOn is set.
	 */
	public void startSound(int id)
	{
		if (soundPlayers[id] == null)
		{
			return;
		}
		if (soundPlayers[id].getState() != Player.STARTED)
		{
			try
			{
				if (id > 0)
				{
					// sound effects play once
					if (GameConfig.effectsOn)
					{
						soundPlayers[id].setLoopCount(1);
						soundPlayers[id].start();
					}
				}
				else if (GameConfig.musicOn)
				{
					// background music loops
					soundPlayers[id].setLoopCount(-1);
					soundPlayers[id].start();
				}
			}
			catch (MediaException e)
			{
			}
		}
	}

	/**
	 * 帮助界面
	 */
	protected void drawHelp(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);

		// 画选择图片
		if (chooseImage == null)
		{
			chooseImage = loadImage("choose.png");
		}
		g.drawImage(chooseImage, 30, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(helpImage, 32, 5, Graphics.TOP | Graphics.LEFT);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		// Five pages of six lines each. The right soft key pages on.
		if (helpPage == 0)
		{
			g.drawString("故事内容：“五角星”", 20, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("是一个非常爱美的可爱少", 0, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("女，为了治好自己吃什么", 0, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("都胖的特异体质，她报名", 0, 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("参加了地狱减肥训练营。", 0, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString("而她的魔鬼教练PIZSA为", 0, 95, Graphics.TOP | Graphics.LEFT);
		}
		else if (helpPage == 1)
		{
			g.drawString("她准备了————“充满爱", 0, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("的梅花桩特训”！", 0, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("游戏玩法：场地中有", 20, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("许多个梅花桩，有单独一", 0, 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("个的，也有两个并排的。按", 0, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString("1号键就能跳上邻近的单", 0, 95, Graphics.TOP | Graphics.LEFT);
		}
		else if (helpPage == 2)
		{
			g.drawString("桩，按2号键就能跳上邻", 0, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("近的双桩；只能不断前进，", 0, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("不能后退，教练在身后追", 0, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("赶，不快速前进就会导致", 0, 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("游戏失败。梅花桩上的食", 0, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString("物会增加体重，跳跃能够", 0, 95, Graphics.TOP | Graphics.LEFT);
		}
		else if (helpPage == 3)
		{
			g.drawString("减少体重，体重超标和过", 0, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("低都会导致游戏失败。", 0, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("操作说明：", 25, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("左软键、中键：确定", 0, 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("右软键：游戏暂停", 0, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString("1号键：跳上邻近的单桩", 0, 95, Graphics.TOP | Graphics.LEFT);
		}
		else if (helpPage == 4)
		{
			g.drawString("2号键：跳上邻近的双桩", 0, 25, Graphics.TOP | Graphics.LEFT);
			g.drawString("本游戏按关收费，每", 25, 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("关将收取1.5元，当关通过", 0, 53, Graphics.TOP | Graphics.LEFT);
			g.drawString("后不再重复收取，短信发", 0, 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("送成功后您将会收到免费", 0, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString("确认信息。", 0, 95, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("返回", 5, 110, Graphics.TOP | Graphics.LEFT);
		g.drawString("下一页", 90, 110, Graphics.TOP | Graphics.LEFT);

		// Pages 0..4 wrap back to 0 after the last.
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			clearKeys();
			helpPage++;
			if (helpPage == 5)
			{
				helpPage = 0;
			}
		}

		if (consumeKey(K_SOFT_LEFT) == true)
		{
			clearKeys();
			// In a game, help returns to pause, and level images reload with needsRefresh set.
			if (GameConfig.inPlay == true)
			{
				// back to the paused game
				loadLevelImages();
				setScreen(STATE_PAUSE);
			}
			else
			{
				setScreen(STATE_MENU);
			}

			// Music plays only when going back to the menu. While a game is in progress it stays
			// stopped.
			if (GameConfig.musicOn == true && GameConfig.inPlay == false)
			{
				startSound(0);
			}
			else
			{
				stopSound(0);
			}

			// Releases the help pictures and asks for the memory to be reclaimed.
			releaseHelpImages();
			GameConfig.confirmed = false;
			return;
		}
	}

	/**
	 * Draws the region (srcX, srcY, width, height) of image at (x, y) by clipping to the target
	 * rectangle and shifting the whole image. Example: srcX 16 draws the image 16 pixels left of
	 * x, so only its columns from 16 show. The clip is reset to the full screen afterwards.
	 */
	public static void drawClipped(Graphics g, Image image, int srcX, int srcY,
			int width, int height, int x, int y)
	{
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * 录入姓名界面
	 */
	protected void drawNameInput(Graphics g)
	{
		// Input is read first. If it confirmed a name, the screen has already changed and nothing
		// is drawn this frame.
		if (handleNameInput() == true)
		{
			return;
		}

		// 黑屏
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);

		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		// 显示名字
		g.setColor(0x023500);
		g.drawString("请输入名字", 15, 5,
				Graphics.TOP | Graphics.LEFT);
		for (rowIndex = 0; rowIndex < 3; ++rowIndex)
		{
			// The slot under cursorX blinks on odd frames. Nothing shows until the first letter
			// creates nickName.
			if ((rowIndex != cursorX || frameCounter % 2 == 0) && nickName != null)
			{
				g.drawChar(nickName[rowIndex], 80 + rowIndex * 15, 5, Graphics.TOP | Graphics.LEFT);
			}
		}

		// 显示字母表
		for (rowIndex = 0; rowIndex < 28; ++rowIndex)
		{
			// Cells are 7 per row and 15 pixels apart. Example: cell 10 sits at x 15 + 3·15 = 60
			// and y 40 + 15 = 55.
			if (rowIndex == cursorY)
			{
				// The highlighted cell is white. Cells before it keep the dark green set above,
				// and cells after it are orange.
				g.setColor(0xffffff);
			}

			switch (rowIndex)
			{
				case 26: //_
					g.drawChar('_', 15 + rowIndex % 7 * 15, 40 + rowIndex / 7 * 15, Graphics.TOP | Graphics.LEFT);
					break;
				case 27: //后退
					g.drawString("后退", 9 + rowIndex % 7 * 15, 40 + rowIndex / 7 * 15, Graphics.TOP | Graphics.LEFT);
					break;
				default:
					g.drawChar((char) (65 + rowIndex), 15 + rowIndex % 7 * 15, 40 + rowIndex / 7 * 15, Graphics.TOP | Graphics.LEFT);
					break;
			}

			if (rowIndex == cursorY)
			{
				g.setColor(0xff9d11);
			}
		}

		// 显示功能表
		g.setColor(0x023500);
		g.drawString("选择", 10, 120,
				Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("确定", 118, 120,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Unlock message. Any key goes on to the continue screen.
	 */
	public void drawFileUnlocked(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		g.setFont(font);
		g.setColor(142, 142, 142);
		g.drawString("感谢你的努力，", 10, 60, Graphics.TOP | Graphics.LEFT);
		g.drawString("秘密档案为你开启~", 0, 80, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("感谢你的努力，", 11, 61, Graphics.TOP | Graphics.LEFT);
		g.drawString("秘密档案为你开启~", 1, 81, Graphics.TOP | Graphics.LEFT);
		if (keyEvents != 0)
		{
			setScreen(STATE_CONTINUE);
		}
		clearKeys();
	}

	/**
	 * Purchase check. When lives is below tickCount + 1, the display switches to the sender's
	 * form. Otherwise the level is reset and the gate screen starts. Example: at level 2 with
	 * lives 3, 3 < 3 is false, so play starts.
	 */
	protected void drawBuy(Graphics g)
	{
		System.out.println(new StringBuffer().append("draw life ").append(lives).append(" ")
				.append(GameConfig.tickCount + 1).toString());
		// While the form is shown, this screen is not repainted, but it stays the current state.
		if (lives < GameConfig.tickCount + 1)
		{
			if (smsConnection == null)
			{
				smsConnection = new SmsSender("sms://:50000", this, false, Display.getDisplay(midlet));
			}
			Display.getDisplay(midlet).setCurrent(smsConnection.sendForm);
		}
		else
		{
			gateTimer = 0;
			resetLevel();
			loadLevelImages();
			setScreen(STATE_GATE);
			gateTimer = 0;
		}
	}

	/**
	 * Jump animation. Frame 1 crouches, frame 2 is half way between piles and lifted 12 pixels,
	 * frame 3 moves the girl and applies the landing, and frames 3..8 draw her standing, with play
	 * resuming from frame 8.
	 */
	public void drawJump(Graphics g)
	{
		effectTimer++;
		if (effectTimer == 1)
		{
			pJumpSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 1, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY);
		}
		else if (effectTimer == 2)
		{
			// half way to the target pile
			pJumpSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ (GameConfig.offsetTable[GameConfig.girlRow + 1][GameConfig.jumpColumn][0]
							- GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]) / 2 + GameConfig.girlOffsetX - 1,
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
							+ (GameConfig.offsetTable[GameConfig.girlRow + 1][GameConfig.jumpColumn][1]
									- GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]) / 2 + GameConfig.girlOffsetY - 12);
		}
		else
		{
			if (effectTimer == 3)
			{
				// The start pile is marked -1 before the move. This mark is the trail findTrailColumn
				// gives the teacher.
				GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][1] = -1;
				// The girl moves one row forward, to the column tryJump chose.
				GameConfig.girlRow++;
				GameConfig.girlColumn = GameConfig.jumpColumn;
			}
			if (effectTimer > 7)
			{
				setScreen(STATE_PLAY);
			}
			g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset + GameConfig.girlOffsetX,
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset + GameConfig.girlOffsetY,
					Graphics.TOP | Graphics.LEFT);
			// In band 1 a ring is drawn above her head while she stands.
			if (GameConfig.weightBand == 1)
			{
				ringSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
						+ GameConfig.girlOffsetX + 3, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
						+ scrollOffset + GameConfig.girlOffsetY - 5);
			}
			// moveState 0 lets handlePlayKeys start the next jump.
			if (effectTimer == 4)
			{
				moveState = 0;
			}
			if (effectTimer == 3)
			{
				// addBonus runs before updateWeight, so the points come from the weight before
				// this landing changes it.
				addBonus();
				updateWeight();
				// The jump count and the jump and food sounds happen only while
				// GameConfig.inPlay is set. The landing pile is then marked -1 as well, so its
				// item is not taken twice.
				if (GameConfig.inPlay)
				{
					GameConfig.jumpCount++;
					if (!GameConfig.effectsOn)
					{
						stopSound(5);
					}
					else
					{
						startSound(5);
					}
					if (GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][1] > 0)
					{
						if (!GameConfig.effectsOn)
						{
							stopSound(3);
						}
						else
						{
							startSound(3);
						}
					}
					GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][1] = -1;
				}
			}
		}
	}

	/**
	 * Draws the girl standing on her pile with the two-frame sprite. In band 1 the ring is added
	 * above her.
	 */
	public void drawPlayer(Graphics g)
	{
		pStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
				+ scrollOffset + GameConfig.girlOffsetX, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
				+ scrollOffset + GameConfig.girlOffsetY);
		if (GameConfig.weightBand == 1 && ringSprite != null)
		{
			ringSprite.drawFrame(drawTick % 2, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
					+ scrollOffset + GameConfig.girlOffsetX + 3, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY - 5);
		}
	}

	/**
	 * The teacher's jump. Frame 1 crouches. The next frame draws him half way and 16 pixels up,
	 * plays the jump sound, moves him one row to teacherNextColumn and sets his state back to
	 * standing.
	 */
	public void drawTeacherJump(Graphics g)
	{
		effectStep++;
		if (effectStep == 1)
		{
			tJumpSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
					+ GameConfig.teacherOffsetX - 1, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
					+ scrollOffset + GameConfig.teacherOffsetY);
		}
		else
		{
			tJumpSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
					+ (GameConfig.offsetTable[GameConfig.teacherRow + 1][GameConfig.teacherNextColumn][0]
							- GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]) / 2 + GameConfig.teacherOffsetX - 1,
					GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
							+ (GameConfig.offsetTable[GameConfig.teacherRow + 1][GameConfig.teacherNextColumn][1]
									- GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]) / 2 + GameConfig.teacherOffsetY - 16);
			if (!GameConfig.effectsOn)
			{
				stopSound(5);
			}
			else
			{
				startSound(5);
			}
			GameConfig.teacherRow++;
			GameConfig.teacherColumn = GameConfig.teacherNextColumn;
			// Setting the standing state again ends the jump, and update may start a new one.
			setNextScreen(STATE_TEACHER_STAND);
		}
	}

	/**
	 * Draws the teacher standing with the two-frame sprite on his pile.
	 */
	public void drawTeacher(Graphics g)
	{
		tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
				+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
				+ scrollOffset + GameConfig.teacherOffsetY);
	}

	/**
	 * Yes restarts. In level mode, level 0 resets and shows the tip, and later levels go through
	 * the gate. Survival reloads through STATE_LOADING. No returns to the menu.
	 */
	public void drawContinue(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffffff);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(142, 142, 142);
		g.drawString("继续游戏吗？", 25, 60, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("继续游戏吗？", 26, 61, Graphics.TOP | Graphics.LEFT);
		g.setColor(142, 142, 142);
		g.drawString("是", 10, 108, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("是", 11, 109, Graphics.TOP | Graphics.LEFT);
		g.setColor(142, 142, 142);
		g.drawString("否", 118, 108, Graphics.TOP | Graphics.RIGHT);
		g.setColor(0xffffff);
		g.drawString("否", 119, 109, Graphics.TOP | Graphics.RIGHT);
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			if (GameConfig.levelMode)
			{
				if (GameConfig.tickCount == 0)
				{
					resetLevel();
					loadLevelImages();
					setScreen(STATE_TIP);
					tipTimer = 0;
				}
				else
				{
					gateTimer = 0;
					resetLevel();
					loadLevelImages();
					setScreen(STATE_GATE);
				}
			}
			else
			{
				// The loading screen resets the level and loads its pictures itself.
				setScreen(STATE_LOADING);
			}
			stopSound(4);
		}
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			setScreen(STATE_MENU);
			loadMenuImages();
			stopSound(4);
		}
		clearKeys();
	}

	/**
	 * Caught animation. Frames 1..2 show catch frames 0 and 1, frames 3..5 hold frame 1, and frame
	 * 6 goes to game over with failState set to caught.
	 */
	public void drawCaught(Graphics g)
	{
		GameConfig.inPlay = false;
		effectStep++;
		if (effectStep < 3)
		{
			g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
							+ GameConfig.standOffsetX[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
							+ GameConfig.standOffsetY[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					Graphics.TOP | Graphics.LEFT);
			catchSprite.drawFrame(effectStep - 1, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
					+ GameConfig.catchOffsetX[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
							+ GameConfig.catchOffsetY[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1]);
		}
		else if (effectStep < 6)
		{
			g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
							+ GameConfig.standOffsetX[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
							+ GameConfig.standOffsetY[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					Graphics.TOP | Graphics.LEFT);
			catchSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
					+ GameConfig.catchOffsetX[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
							+ GameConfig.catchOffsetY[GameConfig.viewRows[GameConfig.teacherRow][GameConfig.teacherColumn][0] - 1]);
		}
		else
		{
			setScreen(STATE_GAME_OVER);
			resultTimer = 0;
			GameConfig.failState = STATE_CAUGHT;
			if (!GameConfig.effectsOn)
			{
				stopSound(4);
			}
			else
			{
				startSound(4);
			}
		}
	}

	/**
	 * One choice sets both flags: GameConfig.musicOn for background music and
	 * GameConfig.effectsOn for effects.
	 */
	protected final void drawSoundPrompt(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffffff);
		g.drawString("打开音乐吗?", 30, 60, Graphics.TOP | Graphics.LEFT);
		g.drawString("打开", 10, 108, Graphics.TOP | Graphics.LEFT);
		g.drawString("关闭", 118, 108, Graphics.TOP | Graphics.RIGHT);
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			GameConfig.musicOn = true;
			GameConfig.effectsOn = true;
			setScreen(STATE_COVER);
			// Music starts as soon as it is chosen, before the cover is drawn.
			startSound(0);
		}
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			GameConfig.musicOn = false;
			GameConfig.effectsOn = false;
			setScreen(STATE_COVER);
			stopSound(0);
		}
	}

	/**
	 * Intro story with twelve pages, 0..11. The left soft key advances and the right one skips
	 * everything. After page 11, level mode goes to the purchase check and survival to the tip
	 * screen.
	 */
	public void drawIntroDialog(Graphics g)
	{
		if (dialogImage == null)
		{
			dialogImage = loadImage("dialog.png");
		}
		if (teacherImage == null)
		{
			teacherImage = loadImage("teacher.png");
		}
		if (girlImages[0] == null)
		{
			girlImages[0] = loadImage("girl_nom.png");
		}
		if (girlImages[1] == null)
		{
			girlImages[1] = loadImage("girl_happy.png");
		}
		if (girlImages[2] == null)
		{
			girlImages[2] = loadImage("girl_sad.png");
		}

		// skip the whole dialog
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			if (GameConfig.levelMode)
			{
				setScreen(STATE_BUY_LEVEL);
			}
			else
			{
				setScreen(STATE_TIP);
				tipTimer = 0;
			}
			if (dialogImage != null)
			{
				dialogImage = null;
			}
			if (teacherImage != null)
			{
				teacherImage = null;
			}
			if (girlImages[0] != null)
			{
				girlImages[0] = null;
			}
			if (girlImages[1] != null)
			{
				girlImages[1] = null;
			}
			if (girlImages[2] != null)
			{
				girlImages[2] = null;
			}
			dialogIndex = 0;
			storyText = null;
			clearKeys();
			return;
		}
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			// A left press on page 11 leaves dialogIndex at 11 and the portraits loaded. The next
			// screens free them.
			if (dialogIndex == 11)
			{
				if (GameConfig.levelMode)
				{
					setScreen(STATE_BUY_LEVEL);
				}
				else
				{
					setScreen(STATE_TIP);
					tipTimer = 0;
				}
			}
			else
			{
				dialogIndex++;
			}
		}
		// Each page draws its portrait and up to three drawSubstring lines at y 60, 75 and 90. The
		// offsets and lengths are character counts written for each page's text.
		g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		if (dialogIndex == 0)
		{
			storyText = "\u201c\u4e94\u89d2\u661f\u201d\u662f\u4e00\u4e2a\u975e\u5e38\u7231\u7f8e\u7684\u53ef\u7231\u5c11\u5973\uff0c\u4e3a\u4e86\u6cbb\u597d\u81ea\u5df1\u5403\u4ec0\u4e48\u90fd\u80d6\u7684\u7279";
			g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 11, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 11, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 21, 10, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 1)
		{
			storyText = "\u5f02\u4f53\u8d28\uff0c\u5979\u62a5\u540d\u53c2\u52a0\u4e86\u5730\u72f1\u51cf\u80a5\u8bad\u7ec3\u8425\u3002";
			g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 8, 5, 75, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 2)
		{
			storyText = "\u800c\u5979\u7684\u9b54\u9b3c\u6559\u7ec3PIZSA\u4e3a\u5979\u51c6\u5907\u4e86----\u201c\u5145\u6ee1\u7231\u7684\u6885\u82b1\u6869\u7279\u8bad\u201d\uff01";
			g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 12, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 12, 13, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 25, 8, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 3)
		{
			storyText = "\u6b22\u8fce\u6765\u5230\u6885\u82b1\u6869\u8bad\u7ec3\u8425\uff01\u6211\u4eec\u6709\u5f88\u591a\u8bad\u7ec3\u7b49\u7740\u4f60\uff01";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 11, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 11, 11, 5, 75, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 4)
		{
			storyText = "\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002";
			g.drawImage(girlImages[2], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 6, 5, 60, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 5)
		{
			storyText = "\u8fd9\u91cc\u6709\u5355\u6869\u548c\u53cc\u6869\uff0c\u8df3\u7684\u65f6\u5019\u8981\u770b\u597d\u524d\u9762\u8fd8\u6709\u6ca1\u6709\u6869\u5b50\u7ee7\u7eed\u8df3\uff0c";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 20, 8, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 6)
		{
			storyText = "\u4e0d\u7136\u4f60\u5c31\u4f1a\u56e0\u8d70\u6295\u65e0\u8def\u800c\u5931\u8d25\u3002\u5f88\u591a\u6885\u82b1\u6869\u4e0a\u90fd\u653e\u7740\u98df\u7269\uff0c\u5982\u679c\u4f60\u4f53";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 20, 10, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 7)
		{
			storyText = "\u91cd\u8d85\u6807\u4f1a\u538b\u57ae\u6869\u5b50\u3002\u8fd0\u52a8\u8fc7\u4e86\u5934\u6216\u8005\u5403\u4e86\u592a\u591a\u51cf\u80a5\u836f\u4f60\u5c31\u4f1a\u997f\u660f\u79bb\u5f00\u8bad\u7ec3\u8425\u3002";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 20, 8, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 8)
		{
			storyText = "\u53ea\u8981\u597d\u597d\u8003\u8651\u5c31\u80fd\u8fc7\u5173\u4e86\u3002\u3002\u54c8\u54c8";
			g.drawImage(girlImages[1], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 5, 5, 75, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 9)
		{
			storyText = "\u5475\u5475~\u8bb0\u4f4f\uff01\u5982\u679c\u4f60\u592a\u6162\uff0c\u5c3e\u968f\u5176\u540e\u7684\u6211\u5c31\u4f1a\u6293\u5230\u4f60\uff01\u5230\u65f6\u4f60\u5c31\u60e8\u4e86";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 20, 10, 5, 90, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 10)
		{
			storyText = "\u963f~\uff1f\uff01";
			g.drawImage(girlImages[2], 55, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 4, 5, 60, Graphics.TOP | Graphics.LEFT);
		}
		else if (dialogIndex == 11)
		{
			storyText = "\u5f00\u59cb\u5427~";
			g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawSubstring(storyText, 0, 4, 5, 60, Graphics.TOP | Graphics.LEFT);
		}
		clearKeys();
	}

	/**
	 * 秘密档案
	 */
	public void drawFiles(Graphics g)
	{
		// Which of the three files are open depends on the best ranked score, rankScores[0],
		// against fileThresholds. A locked file shows a cover, and viewing it shows the
		// score needed.
		if (fileBackImage == null)
		{
			fileBackImage = loadImage("fileback.png");
		}
		if (fileChoose == null)
		{
			fileChoose = loadImage("filechoose.png");
		}
		if (fileCoverImage == null)
		{
			fileCoverImage = loadImage("filecover.png");
		}
		if (fileImages[0] == null)
		{
			fileImages[0] = loadImage("file1.png");
		}
		if (fileImages[1] == null)
		{
			fileImages[1] = loadImage("file2.png");
		}
		if (fileImages[2] == null)
		{
			fileImages[2] = loadImage("file3.png");
		}
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		if (!showFileImage)
		{
			g.drawImage(fileBackImage, 2, 0, Graphics.TOP | Graphics.LEFT);
			// files are unlocked by the best ranked score
			if (rankScores[0] >= GameConfig.fileThresholds[2])
			{
				unlockedFiles = 3;
			}
			else if (rankScores[0] < GameConfig.fileThresholds[2] && rankScores[0] >= GameConfig.fileThresholds[1])
			{
				g.drawImage(fileCoverImage, 86, 19, Graphics.TOP | Graphics.LEFT);
				unlockedFiles = 2;
			}
			else if (rankScores[0] < GameConfig.fileThresholds[1] && rankScores[0] >= GameConfig.fileThresholds[0])
			{
				g.drawImage(fileCoverImage, 86, 19, Graphics.TOP | Graphics.LEFT);
				g.drawImage(fileCoverImage, 45, 19, Graphics.TOP | Graphics.LEFT);
				unlockedFiles = 1;
			}
			else if (rankScores[0] < GameConfig.fileThresholds[0])
			{
				g.drawImage(fileCoverImage, 86, 19, Graphics.TOP | Graphics.LEFT);
				g.drawImage(fileCoverImage, 45, 19, Graphics.TOP | Graphics.LEFT);
				g.drawImage(fileCoverImage, 4, 19, Graphics.TOP | Graphics.LEFT);
				unlockedFiles = 0;
			}
			if (frameCounter % 2 == 0)
			{
				// The selection frame is at x 4 + cursor·41, that is 4, 45 and 86, matching the
				// three covers.
				g.drawImage(fileChoose, 4 + fileCursor * 41, 19, Graphics.TOP | Graphics.LEFT);
			}
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			g.setColor(0xffffff);
			if (filePage == 0)
			{
				g.drawString("姓名：不详", 5, 70, Graphics.TOP | Graphics.LEFT);
				g.drawString("绰号：五角星", 5, 83, Graphics.TOP | Graphics.LEFT);
				g.drawString("年龄：15岁", 5, 96, Graphics.TOP | Graphics.LEFT);
			}
			if (filePage == 1)
			{
				g.drawString("体重：变化较大较频繁", 5, 70, Graphics.TOP | Graphics.LEFT);
				g.drawString("三围：变化较大较频繁", 5, 83, Graphics.TOP | Graphics.LEFT);
				g.drawString("身高：156", 5, 96, Graphics.TOP | Graphics.LEFT);
			}
			if (filePage == 2)
			{
				g.drawString("最喜欢的食物：牛肉，", 5, 70, Graphics.TOP | Graphics.LEFT);
				g.drawString("鸡翅", 20, 83, Graphics.TOP | Graphics.LEFT);
				g.drawString("最讨厌的食物：香菜，", 5, 96, Graphics.TOP | Graphics.LEFT);
			}
			if (filePage == 3)
			{
				g.drawString("花椒，肥肉等", 20, 70, Graphics.TOP | Graphics.LEFT);
				g.drawString("偶像：yama P", 5, 83, Graphics.TOP | Graphics.LEFT);
				g.drawString("口头禅：晕厥", 5, 96, Graphics.TOP | Graphics.LEFT);
			}
			if (filePage == 4)
			{
				g.drawString("最喜欢的游戏：随身玩", 5, 70, Graphics.TOP | Graphics.LEFT);
				g.drawString("伴多罗猫", 20, 83, Graphics.TOP | Graphics.LEFT);
				g.drawString("最喜欢的动画：樱桃小", 5, 96, Graphics.TOP | Graphics.LEFT);
				g.drawString("丸子", 50, 110, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("返回", 5, 110, Graphics.TOP | Graphics.LEFT);
			g.drawString("看图", 100, 110, Graphics.TOP | Graphics.LEFT);
			// Down pages the text 0..4 with wrap-around.
			if (consumeKey(K_DOWN) == true)
			{
				filePage++;
				if (filePage == 5)
				{
					filePage = 0;
				}
			}
			if (consumeKey(K_SOFT_LEFT) == true)
			{
				setScreen(STATE_MENU);
				if (fileBackImage != null)
				{
					fileBackImage = null;
				}
				if (fileCoverImage != null)
				{
					fileCoverImage = null;
				}
				if (fileImages[0] != null)
				{
					fileImages[0] = null;
				}
				if (fileImages[1] != null)
				{
					fileImages[1] = null;
				}
				if (fileImages[2] != null)
				{
					fileImages[2] = null;
				}
			}
			// The right soft key switches to the picture or lock message for the selected file.
			if (consumeKey(K_SOFT_RIGHT) == true)
			{
				showFileImage = true;
			}
			if (consumeKey(K_RIGHT) == true)
			{
				fileCursor++;
				if (fileCursor == 3)
				{
					fileCursor = 0;
				}
			}
			if (consumeKey(K_LEFT) == true)
			{
				fileCursor--;
				if (fileCursor < 0)
				{
					fileCursor = 2;
				}
			}
			clearKeys();
		}
		else
		{
			// A file picture shows when its index is below unlockedFiles. Otherwise the score
			// needed, fileThresholds[cursor], is shown.
			if (unlockedFiles > fileCursor)
			{
				g.drawImage(fileImages[fileCursor], 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setColor(0xffffff);
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				g.setFont(font);
				g.setColor(142, 142, 142);
				g.drawString(new StringBuffer().append("分数达到 ").append(GameConfig.fileThresholds[fileCursor])
						.append(" 之").toString(), 5, 50, Graphics.TOP | Graphics.LEFT);
				g.drawString("后才能开启秘密档案", 5, 70, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString(new StringBuffer().append("分数达到 ").append(GameConfig.fileThresholds[fileCursor])
						.append(" 之").toString(), 6, 51, Graphics.TOP | Graphics.LEFT);
				g.drawString("后才能开启秘密档案", 6, 71, Graphics.TOP | Graphics.LEFT);
			}
			// Any key returns to the list.
			if (keyEvents != 0)
			{
				showFileImage = false;
				clearKeys();
			}
		}
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			setScreen(STATE_MENU);
			if (fileBackImage != null)
			{
				fileBackImage = null;
			}
			if (fileCoverImage != null)
			{
				fileCoverImage = null;
			}
			if (fileImages[0] != null)
			{
				fileImages[0] = null;
			}
			if (fileImages[1] != null)
			{
				fileImages[1] = null;
			}
			if (fileImages[2] != null)
			{
				fileImages[2] = null;
			}
			if (fileOrder != null)
			{
				fileOrder = null;
			}
			clearKeys();
		}
	}

	/**
	 * Level title picture gate<tickCount>.png for frames 1..29, or until a key. Level 0 then shows
	 * the tip, and later levels go straight to the ready screen.
	 */
	public void drawGate(Graphics g)
	{
		if (dialogImage != null)
		{
			dialogImage = null;
		}
		if (teacherImage != null)
		{
			teacherImage = null;
		}
		if (girlImages[0] != null)
		{
			girlImages[0] = null;
		}
		if (girlImages[1] != null)
		{
			girlImages[1] = null;
		}
		if (girlImages[2] != null)
		{
			girlImages[2] = null;
		}
		gateTimer++;
		if (gateImage == null)
		{
			// Loaded once per visit and dropped when the screen is left.
			gateImage = loadImage("gate" + GameConfig.tickCount + ".png");
		}
		if (gateTimer < 30)
		{
			g.drawImage(gateImage, (128 - gateImage.getWidth()) / 2, (128 - gateImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			if (keyEvents != 0)
			{
				clearKeys();
				if (GameConfig.tickCount == 0)
				{
					setScreen(STATE_TIP);
					tipTimer = 0;
				}
				else
				{
					setScreen(STATE_READY);
					readyTimer = 0;
				}
				if (gateImage != null)
				{
					gateImage = null;
				}
			}
		}
		else
		{
			if (GameConfig.tickCount == 0)
			{
				setScreen(STATE_TIP);
				tipTimer = 0;
			}
			else
			{
				setScreen(STATE_READY);
				readyTimer = 0;
			}
			if (gateImage != null)
			{
				gateImage = null;
			}
		}
	}

	/**
	 * Dialog between levels, chosen by tickCount, which drawPass has already advanced. Level 1 has
	 * pages 0..3, level 2 pages 0..4, level 3 pages 0..5 and level 4 pages 0..2. The last page
	 * leads to the purchase of the next level, except at 4, which returns to the menu.
	 */
	public void drawLevelDialog(Graphics g)
	{
		if (dialogImage == null)
		{
			dialogImage = loadImage("dialog.png");
		}
		if (teacherImage == null)
		{
			teacherImage = loadImage("teacher.png");
		}
		if (girlImages[0] == null)
		{
			girlImages[0] = loadImage("girl_nom.png");
		}
		if (girlImages[1] == null)
		{
			girlImages[1] = loadImage("girl_happy.png");
		}
		if (girlImages[2] == null)
		{
			girlImages[2] = loadImage("girl_sad.png");
		}
		if (consumeKey(K_SOFT_RIGHT) == true)
		{
			// Skipping works the same way: the next level is bought, or at 4 the game returns to
			// the menu.
			if (GameConfig.tickCount != 4)
			{
				setScreen(STATE_BUY_LEVEL);
				dialogIndex = 0;
				storyText = null;
				clearKeys();
				return;
			}
			// all levels done, back to the menu
			setScreen(STATE_MENU);
			unloadLevelImages();
			loadMenuImages();
			menuSelection = 0;
			GameConfig.inPlay = false;
			if (!GameConfig.musicOn)
			{
				stopSound(0);
			}
			else
			{
				startSound(0);
			}
			if (dialogImage != null)
			{
				dialogImage = null;
			}
			if (teacherImage != null)
			{
				teacherImage = null;
			}
			if (girlImages[0] != null)
			{
				girlImages[0] = null;
			}
			if (girlImages[1] != null)
			{
				girlImages[1] = null;
			}
			if (girlImages[2] != null)
			{
				girlImages[2] = null;
			}
			return;
		}
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			// last page of each level's dialog
			if (dialogIndex == 3 && GameConfig.tickCount == 1 || dialogIndex == 4 && GameConfig.tickCount == 2
					|| dialogIndex == 5 && GameConfig.tickCount == 3 || dialogIndex == 2 && GameConfig.tickCount == 4)
			{
				if (dialogIndex == 2 && GameConfig.tickCount == 4)
				{
					setScreen(STATE_MENU);
					unloadLevelImages();
					loadMenuImages();
					menuSelection = 0;
					GameConfig.inPlay = false;
					if (!GameConfig.musicOn)
					{
						stopSound(0);
					}
					else
					{
						startSound(0);
					}
				}
				else
				{
					setScreen(STATE_BUY_LEVEL);
				}
			}
			else
			{
				dialogIndex++;
			}
		}
		g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(0xffffff);
		if (GameConfig.tickCount == 1)
		{
			if (dialogIndex == 0)
			{
				storyText = "\u4f60\u7ec8\u4e8e\u9002\u5e94\u4e86\u7b2c\u4e00\u6b21\u7684\u8bad\u7ec3\uff0c\u8868\u73b0\u4e0d\u9519\uff01";
				g.drawImage(teacherImage, 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 8, 5, 75, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 1)
			{
				storyText = "\u8036~~~";
				g.drawImage(girlImages[1], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 4, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 2)
			{
				storyText = "\u6069\uff1f\u600e\u4e48\u7a81\u7136\u597d\u51b7\u554a\uff1f";
				g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 3)
			{
				storyText = "\u5475\u5475\uff0c\u4e0b\u9762\u5c31\u5f00\u59cb------\u201c\u96ea\u4e4b\u5730\u201d\u7684\u8bad\u7ec3~\uff01";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 13, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 13, 11, 5, 75, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (GameConfig.tickCount == 2)
		{
			if (dialogIndex == 0)
			{
				storyText = "\u6559\u7ec3~\u524d\u9762\u662f\u4ec0\u4e48\uff1f~";
				g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 1)
			{
				storyText = "\u524d\u9762\u5c31\u662f\u77f3\u9547\u8bad\u7ec3\u8425\u3002\u6742\u4e71\u7684\u5730\u9762\u4f1a\u5f71\u54cd\u4f60\u7684\u89c6\u7ebf\uff0c\u800c\u4e14\u6211\u4f1a\u8d8a\u6765\u8d8a";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 20, 10, 5, 90, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 2)
			{
				storyText = "\u5feb\u7684\u8ffd\u8d76\u4f60\uff0c\u4f60\u5fc5\u987b\u52a0\u5feb\u901f\u5ea6\u4e86\uff01";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 5, 5, 75, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 3)
			{
				storyText = "\u4e0d\u8981\u5427~";
				g.drawImage(girlImages[2], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 4, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 4)
			{
				storyText = "\u5f00\u59cb\uff01\uff01";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 4, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (GameConfig.tickCount == 3)
		{
			if (dialogIndex == 0)
			{
				storyText = "\u7ec8\u4e8e\u8fc7\u5173\u4e86~";
				g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 6, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 1)
			{
				storyText = "\u8fd8\u62cd\u4e86\u5f88\u591a\u6742\u5fd7\u5c01\u9762~\u5475\u5475\u771f\u5f00\u5fc3";
				g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 5, 5, 75, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 2)
			{
				storyText = "\u7684\u786e\u4e0d\u9519~\u4e0d\u8fc7\u63a5\u4e0b\u6765\u53ef\u662f\u6700\u96be\u7684\u201c\u6c99\u4e4b\u5730\u201d\uff0c\u901a\u8fc7\u7684\u4eba\u5230\u73b0\u5728\u8fd8\u5c48\u6307\u53ef\u6570";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 11, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 11, 11, 5, 75, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 22, 11, 5, 90, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 3)
			{
				storyText = "\u3002\u3002\u3002\u3002\u3002\u3002\u554a~\uff1f\uff01";
				g.drawImage(girlImages[2], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 4)
			{
				storyText = "\u597d\u5427~\u6211\u4e00\u5b9a\u8981\u575a\u6301\u5230\u5e95~\uff01";
				g.drawImage(girlImages[0], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 3, 5, 75, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 5)
			{
				storyText = "\u5f88\u597d\uff01~\u8bb0\u4f4f\u4e00\u5b9a\u8981\u5feb\u54e6~\u4e0d\u7136\u6211\u9a6c\u4e0a\u5c31\u80fd\u902e\u5230\u4f60\u7684\uff01\u5f00\u59cb\uff01";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 10, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 10, 10, 5, 75, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 20, 7, 5, 90, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (GameConfig.tickCount == 4)
		{
			if (dialogIndex == 0)
			{
				storyText = "\u606d\u559c\u4f60~\u4f60\u7ec8\u4e8e\u901a\u5173\u4e86~";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 11, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 1)
			{
				storyText = "\u54e6~~~~~~\u592a\u597d\u55bd~";
				g.drawImage(girlImages[1], 55, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 11, 5, 60, Graphics.TOP | Graphics.LEFT);
			}
			else if (dialogIndex == 2)
			{
				storyText = "\u5982\u679c\u4f60\u4ee5\u540e\u9700\u8981\u7ee7\u7eed\u52aa\u529b\u7684\u8bdd\uff0c\u8fd8\u53ef\u4ee5\u53bb\u751f\u5b58\u6a21\u5f0f\u91cc\u8bad\u7ec3\uff0c\u90a3\u91cc\u53ef\u6ca1\u6709\u5c3d\u5934\uff0c\u52a0\u6cb9";
				g.drawImage(teacherImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 0, 12, 5, 60, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 12, 12, 5, 75, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(storyText, 24, 12, 5, 90, Graphics.TOP | Graphics.LEFT);
			}
		}
		clearKeys();
	}

	/**
	 * Blinks the pass sprite. On frame 1 it advances tickCount and saves it, and after 30 frames
	 * it leaves play.
	 */
	public void drawPass(Graphics g)
	{
		passTimer++;
		clearKeys();
		if (passSprite == null)
		{
			passSprite = new Sprite("pass.png", 2, 1);
		}
		if (passTimer % 2 == 0)
		{
			passSprite.drawFrame(0, g, 50, 85);
		}
		else
		{
			passSprite.drawFrame(1, g, 50, 85);
		}
		if (passTimer == 1)
		{
			// This runs once per pass, so the saved progress points at the next level.
			GameConfig.tickCount++;
			saveProgress();
		}
		if (passTimer > 30)
		{
			GameConfig.inPlay = false;
			// GameConfig.continueMode, set through menu entry 1, skips the between-level dialog and goes
			// straight to the purchase of the next level, except after the last level at tickCount 4.
			if (GameConfig.continueMode && GameConfig.tickCount != 4)
			{
				setScreen(STATE_BUY_LEVEL);
			}
			else
			{
				setScreen(STATE_LEVEL_DIALOG);
			}
			// The next dialog starts at its first page.
			dialogIndex = 0;
			passSprite = null;
		}
	}

	/**
	 * Draws the board with both figures and starts play on any key or after frame 15. The teacher
	 * starts in the standing state.
	 */
	public void drawReady(Graphics g)
	{
		readyTimer++;
		drawGame(g);
		drawPlayer(g);
		drawTeacher(g);
		if (keyEvents != 0)
		{
			setScreen(STATE_PLAY);
			setNextScreen(STATE_TEACHER_STAND);
			GameConfig.frozen = false;
			// update runs the game logic only while inPlay is true and frozen is false.
			GameConfig.inPlay = true;
		}
		if (readyTimer > 15)
		{
			setScreen(STATE_PLAY);
			setNextScreen(STATE_TEACHER_STAND);
			GameConfig.frozen = false;
			GameConfig.inPlay = true;
		}
	}

	/**
	 * Jump with no matching pile. The first two frames match drawJump. On frame 3 the girl moves
	 * to jumpColumn, is drawn fallen, and game over starts in the same frame.
	 */
	public void drawJumpMiss(Graphics g)
	{
		// Play stops at once, so update neither scrolls nor moves the teacher during the fall.
		GameConfig.inPlay = false;
		effectTimer++;
		if (effectTimer == 1)
		{
			pJumpSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 1, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY - 7);
		}
		else if (effectTimer == 2)
		{
			pJumpSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ (GameConfig.offsetTable[GameConfig.girlRow + 1][GameConfig.jumpColumn][0]
							- GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]) / 2 + GameConfig.girlOffsetX - 1,
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset
							+ (GameConfig.offsetTable[GameConfig.girlRow + 1][GameConfig.jumpColumn][1]
									- GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]) / 2 + GameConfig.girlOffsetY - 12);
		}
		else
		{
			if (effectTimer == 3)
			{
				GameConfig.girlRow++;
				GameConfig.girlColumn = GameConfig.jumpColumn;
			}
			if (GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] == 1)
			{
				g.drawImage(pDownImage, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
						+ GameConfig.singlePileX + 4, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
						+ scrollOffset + GameConfig.singlePileY + 10, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(pDownImage, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
						+ GameConfig.doublePileX + 4, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
						+ scrollOffset + GameConfig.doublePileY + 10, Graphics.TOP | Graphics.LEFT);
			}
			setScreen(STATE_GAME_OVER);
			resultTimer = 0;
			GameConfig.failState = STATE_JUMP_MISS;
			if (!GameConfig.effectsOn)
			{
				stopSound(4);
			}
			else
			{
				startSound(4);
			}
		}
	}

	/**
	 * Message screen. Only the left soft key returns to the menu.
	 */
	public void drawSurvivalLocked(Graphics g)
	{
		g.setColor(0x2ab401);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffffff);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(142, 142, 142);
		g.drawString("进入第三关才能开启", 15, 60, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("进入第三关才能开启", 16, 61, Graphics.TOP | Graphics.LEFT);
		if (consumeKey(K_SOFT_LEFT) == true)
		{
			setScreen(STATE_MENU);
			clearKeys();
		}
	}

	/**
	 * Too heavy. Frame 1 shows her standing, frame 2 the first fall frame with the fall sound, and
	 * from frame 3 she lies fallen. Game over comes after frame 15.
	 */
	public void drawTooHeavy(Graphics g)
	{
		effectTimer++;
		GameConfig.inPlay = false;
		tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
				+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
				+ scrollOffset + GameConfig.teacherOffsetY);
		if (effectTimer < 2)
		{
			g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset + GameConfig.girlOffsetX,
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset + GameConfig.girlOffsetY,
					Graphics.TOP | Graphics.LEFT);
		}
		else if (effectTimer < 3)
		{
			pDownSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY - 2);
			if (!GameConfig.effectsOn)
			{
				stopSound(2);
			}
			else
			{
				startSound(2);
			}
		}
		else
		{
			pDownSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY - 2);
			if (effectTimer > 15)
			{
				setScreen(STATE_GAME_OVER);
				resultTimer = 0;
				GameConfig.failState = STATE_TOO_HEAVY;
			}
		}
	}

	/**
	 * Too light. Frame 1 shows her standing, with the ring in band 1, and plays the fall sound.
	 * Frames 2..4 show the first fall frame, then she lies fallen, and game over comes after frame
	 * 15.
	 */
	public void drawTooLight(Graphics g)
	{
		GameConfig.inPlay = false;
		effectTimer++;
		tStandSprite.drawFrame(frameCounter % 2, g, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0]
				+ scrollOffset + GameConfig.teacherOffsetX, GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1]
				+ scrollOffset + GameConfig.teacherOffsetY);
		if (effectTimer < 2)
		{
			g.drawImage(playerStandImages[GameConfig.viewRows[GameConfig.girlRow][GameConfig.girlColumn][0] - 1],
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset + GameConfig.girlOffsetX,
					GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1] + scrollOffset + GameConfig.girlOffsetY,
					Graphics.TOP | Graphics.LEFT);
			if (GameConfig.weightBand == 1 && ringSprite != null)
			{
				ringSprite.drawFrame(effectTimer % 2, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0]
						+ scrollOffset + GameConfig.girlOffsetX + 3, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
						+ scrollOffset + GameConfig.girlOffsetY - 5);
			}
			if (!GameConfig.effectsOn)
			{
				stopSound(2);
			}
			else
			{
				startSound(2);
			}
		}
		else if (effectTimer < 5)
		{
			pDownSprite.drawFrame(0, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY + 5);
		}
		else
		{
			pDownSprite.drawFrame(1, g, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][0] + scrollOffset
					+ GameConfig.girlOffsetX - 7, GameConfig.offsetTable[GameConfig.girlRow][GameConfig.girlColumn][1]
					+ scrollOffset + GameConfig.girlOffsetY + 5);
			if (effectTimer > 15)
			{
				setScreen(STATE_GAME_OVER);
				resultTimer = 0;
				GameConfig.failState = STATE_TOO_LIGHT;
			}
		}
	}

	/**
	 * Five slots. An empty slot gets a new flower of type 1 or 2 and a new sprite sheet, flower0
	 * or flower1, which then serves all flowers. A flower is removed when its state reaches 20.
	 */
	public void drawFlowers(Graphics g)
	{
		for (int i = 0; i < flowers.length; i++)
		{
			if (flowers[i] != null)
			{
				// Each flower steps its own state before it is drawn with the shared sheet.
				flowers[i].update();
				if (flowerSprite != null)
				{
					flowers[i].draw(g, flowerSprite);
				}
				if (flowers[i].state == 20)
				{
					flowers[i] = null;
				}
			}
			else
			{
				flowers[i] = new Obstacle((byte) (nextRandom() % 2 + 1));
				// A new sheet replaces flowerSprite for every flower created, so all flowers
				// switch to the latest random sheet.
				flowerSprite = new Sprite("flower" + (nextRandom() % 2) + ".png", 4, 1);
			}
		}
	}

	/**
	 * column of the next row that the girl has already emptied
	 */
	public int findTrailColumn()
	{
		// Returns the column, in the row after the teacher, whose item is -1, which is the pile
		// the girl jumped from. Returns 0 when no pile there is marked. teacherRow + 1 must be a
		// valid row, at most 8.
		int column = 0;
		for (colIndex = 0; colIndex < 5; colIndex++)
		{
			if (GameConfig.viewRows[GameConfig.teacherRow + 1][colIndex][1] == -1)
			{
				column = colIndex;
				break;
			}
		}
		return column;
	}

	/**
	 * 检测地图是否上翻
	 */
	public void scrollStage(int direction)
	{
		// Moves the nine visible rows of viewRows over the 100-row tileMap. A positive direction
		// advances one row, a negative one steps back, and 0 sets up a fresh level.
		// girlRow/girlColumn and teacherRow/teacherColumn are the row and column where the girl and
		// the teacher are drawn, so the rows are shifted along with them.
		if (direction > 0)
		{
			// 上翻
			if (GameConfig.mapRow == 99)
			{
				// tileMap is used up. Its last 13 rows are kept in keptRows for stepping back,
				// and a new board and new items are generated. mapRow is set to -1 so the
				// increment below makes it 0.
				keepLastRows();
				GameConfig.lastKeptRow = 12;
				generateBoard();
				generateLevel();
				GameConfig.mapRow = -1;
			}

			GameConfig.mapRow++;
			// The figures stay on their board cells, so their view rows drop by one as the board
			// moves up.
			GameConfig.girlRow--;
			GameConfig.teacherRow--;
			// The girl is kept on view row 0. update then finds her beyond the catch line.
			if (GameConfig.girlRow < 0)
			{
				GameConfig.girlRow = 0;
			}
			// A teacher pushed above the top is put back on row 0 at the trail column of row 1,
			// unless the caught animation is showing.
			if (GameConfig.teacherRow < 0)
			{
				GameConfig.teacherRow = -1;
				if (getScreen() != STATE_CAUGHT)
				{
					GameConfig.teacherRow++;
					GameConfig.teacherColumn = findTrailColumn();
				}
			}

			for (rowIndex = 1; rowIndex < 9; ++rowIndex)
			{
				for (colIndex = 0; colIndex < 5; ++colIndex)
				{
					GameConfig.viewRows[rowIndex - 1][colIndex][0] = GameConfig.viewRows[rowIndex][colIndex][0];
					GameConfig.viewRows[rowIndex - 1][colIndex][1] = GameConfig.viewRows[rowIndex][colIndex][1];
					GameConfig.viewRows[rowIndex - 1][colIndex][2] = GameConfig.viewRows[rowIndex][colIndex][2];
				}
			}
			for (colIndex = 0; colIndex < 5; ++colIndex)
			{
				GameConfig.viewRows[8][colIndex][0] = GameConfig.tileMap[GameConfig.mapRow][colIndex][0];
				GameConfig.viewRows[8][colIndex][1] = GameConfig.tileMap[GameConfig.mapRow][colIndex][1];
				// The picture flag alternates with the row above, so neighbouring rows use
				// different pile pictures.
				if (GameConfig.viewRows[7][colIndex][2] == 1)
				{
					GameConfig.viewRows[8][colIndex][2] = 0;
				}
				else
				{
					GameConfig.viewRows[8][colIndex][2] = 1;
				}
			}
			return;
		}
		if (direction < 0)
		{
			// 下翻
			GameConfig.mapRow--;
			// Stepping back moves both figures one view row down, as the rows shift down below.
			GameConfig.girlRow++;
			GameConfig.teacherRow++;

			for (rowIndex = 8; rowIndex > 0; --rowIndex)
			{
				for (colIndex = 0; colIndex < 5; ++colIndex)
				{
					GameConfig.viewRows[rowIndex][colIndex][0] = GameConfig.viewRows[rowIndex - 1][colIndex][0];
					GameConfig.viewRows[rowIndex][colIndex][1] = GameConfig.viewRows[rowIndex - 1][colIndex][1];
					GameConfig.viewRows[rowIndex][colIndex][2] = GameConfig.viewRows[rowIndex - 1][colIndex][2];
				}
			}
			for (colIndex = 0; colIndex < 5; ++colIndex)
			{
				// After a regeneration, rows from before the new map start come from the keptRows
				// copy. Before the first map's start they are empty piles.
				if (GameConfig.lastKeptRow > 0)
				{
					if (GameConfig.mapRow - 7 <= 0)
					{
						// The keptRows index is lastKeptRow + mapRow - 7. Example: mapRow 3 gives
						// 12 + 3 - 7 = 8, which is old map row 87 + 8 = 95, the row that sits 8
						// before the new map start.
						GameConfig.viewRows[0][colIndex][0] = GameConfig.keptRows[GameConfig.lastKeptRow + GameConfig.mapRow - 7][colIndex][0];
						GameConfig.viewRows[0][colIndex][1] = GameConfig.keptRows[GameConfig.lastKeptRow + GameConfig.mapRow - 7][colIndex][1];
					}
					else
					{
						GameConfig.viewRows[0][colIndex][0] = GameConfig.tileMap[GameConfig.mapRow - 8][colIndex][0];
						GameConfig.viewRows[0][colIndex][1] = GameConfig.tileMap[GameConfig.mapRow - 8][colIndex][1];
					}
					if (GameConfig.viewRows[1][colIndex][2] == 0)
					{
						GameConfig.viewRows[0][colIndex][2] = 1;
					}
					else
					{
						GameConfig.viewRows[0][colIndex][2] = 0;
					}
				}
				else if (GameConfig.mapRow - 8 < 0)
				{
					// Before the start of the first map there is nothing to show, so the row is
					// empty ground.
					GameConfig.viewRows[0][colIndex][0] = 0;
					GameConfig.viewRows[0][colIndex][1] = 0;
					GameConfig.viewRows[0][colIndex][2] = 0;
				}
				else
				{
					GameConfig.viewRows[0][colIndex][0] = GameConfig.tileMap[GameConfig.mapRow - 8][colIndex][0];
					GameConfig.viewRows[0][colIndex][1] = GameConfig.tileMap[GameConfig.mapRow - 8][colIndex][1];
					if (GameConfig.viewRows[1][colIndex][2] == 0)
					{
						GameConfig.viewRows[0][colIndex][2] = 1;
					}
					else
					{
						GameConfig.viewRows[0][colIndex][2] = 0;
					}
				}
			}
			return;
		}

		// Fresh level: the teacher stands one row behind the girl, both in the middle column, and
		// view row 8 holds map row 5.
		GameConfig.teacherRow = 2;
		GameConfig.girlRow = 3;
		GameConfig.mapRow = 5;
		GameConfig.girlColumn = 2;
		GameConfig.teacherColumn = 2;

		// 起跳点上的物品移到别的桩子上
		int placed = 0;
		// An item on the start pile (row 0, column 2) moves to the first empty pile in row 0, or
		// else in rows 1..19, so it is not lost.
		if (GameConfig.tileMap[0][2][1] > 0)
		{
			for (colIndex = 0; colIndex < 5; colIndex++)
			{
				if (colIndex != 2 && (GameConfig.tileMap[0][colIndex][1] == 0 && GameConfig.tileMap[0][colIndex][0] != 0))
				{
					GameConfig.tileMap[0][colIndex][1] = GameConfig.tileMap[0][2][1];
					placed = 1;
					break;
				}
			}
			if (placed == 0)
			{
				for (rowIndex = 1; rowIndex < 20 && placed == 0; rowIndex++)
				{
					for (colIndex = 0; colIndex < 5; colIndex++)
					{
						if (GameConfig.tileMap[rowIndex][colIndex][0] != 0 && GameConfig.tileMap[rowIndex][colIndex][1] == 0)
						{
							GameConfig.tileMap[rowIndex][colIndex][1] = GameConfig.tileMap[0][2][1];
							placed = 1;
							break;
						}
					}
				}
			}
		}
		// -1 marks a used pile. findTrailColumn looks for this mark, so the teacher's trail starts
		// here.
		GameConfig.tileMap[0][2][1] = -1;

		// View rows 0..2 lie behind the start and stay empty.
		for (rowIndex = 0; rowIndex < 3; ++rowIndex)
		{
			for (colIndex = 0; colIndex < 5; ++colIndex)
			{
				GameConfig.viewRows[rowIndex][colIndex][0] = 0;
				GameConfig.viewRows[rowIndex][colIndex][1] = 0;
				GameConfig.viewRows[rowIndex][colIndex][2] = 0;
			}
		}
		for (rowIndex = 3; rowIndex < 9; ++rowIndex)
		{
			for (colIndex = 0; colIndex < 5; ++colIndex)
			{
				// Map rows 0..5 fill view rows 3..8. With mapRow 5, the next forward scroll reads
				// map row 6 into view row 8.
				GameConfig.viewRows[rowIndex][colIndex][0] = GameConfig.tileMap[rowIndex - 3][colIndex][0];
				GameConfig.viewRows[rowIndex][colIndex][1] = GameConfig.tileMap[rowIndex - 3][colIndex][1];
				GameConfig.viewRows[rowIndex][colIndex][2] = (byte) (rowIndex % 2);
			}
		}
	}

	/**
	 * Moves the board one row per call so girlRow steps toward 5. Below 5 it steps back, which
	 * raises girlRow by 1. Above 5 it advances, which lowers it by 1.
	 */
	public void autoScroll()
	{
		if (GameConfig.girlRow != 5)
		{
			if (GameConfig.girlRow < 5)
			{
				scrollStage(-1);
			}
			else
			{
				scrollStage(1);
			}
		}
	}

	/**
	 * Entries: 0 level mode from level 0, 1 level mode at the saved level with GameConfig.continueMode
	 * set, 2 survival, 3 files, 4 settings, 5 ranking, 6 help, 7 about, 8 exit.
	 */
	private void handleMenuSelection()
	{
		switch (menuSelection)
		{
			case 0:
				releaseMenuImages();
				GameConfig.tickCount = 0;
				GameConfig.levelMode = true;
				GameConfig.continueMode = false;
				setScreen(STATE_LOADING);
				break;
			case 1:
				releaseMenuImages();
				GameConfig.levelMode = true;
				GameConfig.continueMode = true;
				setScreen(STATE_LOADING);
				break;
			case 2:
				releaseMenuImages();
				GameConfig.levelMode = false;
				// Survival starts at once when lives is at least 3, and otherwise goes to the
				// purchase screen.
				if (lives >= 3)
				{
					setScreen(STATE_LOADING);
					break;
				}
				setScreen(STATE_BUY_SURVIVAL);
				break;
			case 3:
				setScreen(STATE_FILE);
				break;
			case 4:
				setScreen(STATE_SETTINGS);
				settingRow = 0;
				musicChoice = GameConfig.musicOn;
				effectsChoice = GameConfig.effectsOn;
				break;
			case 5:
				setScreen(STATE_RANK);
				break;
			case 6:
				setScreen(STATE_HELP);
				break;
			case 7:
				setScreen(STATE_ABOUT);
				break;
			case 8:
				releaseMenuImages();
				// The loop thread is stopped before the midlet exits.
				stopGameThread();
				midlet.exitGame();
				break;
			default:
				break;
		}
	}

	/**
	 * Level mode uses tickCount as the art set, artSet; survival uses a random 0..5.
	 * Generation must come before scrollStage(0), which reads the first map row.
	 */
	public void resetLevel()
	{
		// A new game starts in band 2 with no weight warning, no jumps and no score.
		GameConfig.weight = GameConfig.startWeight;
		GameConfig.weightBand = 2;
		setWarningState((byte) 0);
		GameConfig.jumpCount = 0;
		moveState = 0;
		GameConfig.score = 0;

		scrollOffset = 0;

		if (GameConfig.levelMode == true)
		{
			GameConfig.artSet = GameConfig.tickCount;
		}
		else
		{
			// Survival picks art set 0..5, where 5 falls to the last set in loadLevelImages.
			GameConfig.artSet = randomRange(0, 5);
		}

		generateBoard();
		generateLevel();

		scrollStage(0);
	}

	/**
	 * Drops the sender so drawBuy builds a new one when it is needed.
	 */
	public void clearConnection()
	{
		smsConnection = null;
	}

	/**
	 * Loads the button sprite and the help heading only if they are missing.
	 */
	public void loadHelpImages()
	{
		if (buttonSprite == null)
		{
			buttonSprite = new Sprite("button.png", 2, 1);
		}
		if (helpImage == null)
		{
			helpImage = loadImage("help.png");
		}
	}

	/**
	 * 释放帮助图片
	 */
	private void releaseHelpImages()
	{
		// Nulling the fields lets the pictures be collected, and System.gc asks for that now.
		if (buttonSprite != null)
		{
			buttonSprite = null;
		}
		if (helpImage != null)
		{
			helpImage = null;
		}
		System.gc();
	}

	// 画梅花桩所对应的图片
	public void loadLevelImages()
	{
		// artSet picks the background and the four pile images. Values 0 to 4 have their own
		// set, and any other value uses the last one. Player images follow the current weight band,
		// weightBand.
		if (backImage != null)
		{
			backImage = null;
		}
		if (jinImage == null)
		{
			jinImage = loadImage("jin.png");
		}

		backImage = loadImage("back" + GameConfig.artSet + ".png");
		if (stubImages[0] != null)
		{
			stubImages[0] = null;
		}
		if (stubImages[1] != null)
		{
			stubImages[1] = null;
		}
		if (stubImages[2] != null)
		{
			stubImages[2] = null;
		}
		if (stubImages[3] != null)
		{
			stubImages[3] = null;
		}

		if (GameConfig.artSet == 0)
		{
			stubImages[0] = loadImage("stub11.png");
			stubImages[1] = loadImage("stub12.png");
			stubImages[2] = loadImage("stub23.png");
			stubImages[3] = loadImage("stub22.png");
		}
		else if (GameConfig.artSet == 1)
		{
			stubImages[0] = loadImage("stub13.png");
			stubImages[1] = loadImage("stub10.png");
			stubImages[2] = loadImage("stub21.png");
			stubImages[3] = loadImage("stub20.png");
		}
		else if (GameConfig.artSet == 2)
		{
			stubImages[0] = loadImage("stub13.png");
			stubImages[1] = loadImage("stub12.png");
			stubImages[2] = loadImage("stub21.png");
			stubImages[3] = loadImage("stub22.png");
		}
		else if (GameConfig.artSet == 3)
		{
			stubImages[0] = loadImage("stub13.png");
			stubImages[1] = loadImage("stub10.png");
			stubImages[2] = loadImage("stub21.png");
			stubImages[3] = loadImage("stub23.png");
		}
		else if (GameConfig.artSet == 4)
		{
			stubImages[0] = loadImage("stub13.png");
			stubImages[1] = loadImage("stub12.png");
			stubImages[2] = loadImage("stub21.png");
			stubImages[3] = loadImage("stub22.png");
		}
		else
		{
			stubImages[0] = loadImage("stub10.png");
			stubImages[1] = loadImage("stub12.png");
			stubImages[2] = loadImage("stub20.png");
			stubImages[3] = loadImage("stub23.png");
		}

		if (itemImages[0] == null)
		{
			itemImages[0] = loadImage("baozi.png");
		}
		if (itemImages[1] == null)
		{
			itemImages[1] = loadImage("jitui.png");
		}
		if (itemImages[2] == null)
		{
			itemImages[2] = loadImage("hanbao.png");
		}

		if (perfectSprite == null)
		{
			perfectSprite = new Sprite("perfect.png", 2, 1);
		}
		if (pealSprite == null)
		{
			pealSprite = new Sprite("peal.png", 2, 1);
		}
		if (scoreSprites[0] == null)
		{
			// Digit strips with ten frames, one for each digit 0..9.
			scoreSprites[0] = new Sprite("weight.png", 10, 0);
		}
		if (scoreSprites[1] == null)
		{
			scoreSprites[1] = new Sprite("score.png", 10, 0);
		}
		if (scoreSprites[2] == null)
		{
			scoreSprites[2] = new Sprite("count.png", 10, 0);
		}

		if (playerStandImages[0] != null)
		{
			playerStandImages[0] = null;
		}
		playerStandImages[0] = loadImage("p_stand" + GameConfig.weightBand + "1.png");
		if (playerStandImages[1] != null)
		{
			playerStandImages[1] = null;
		}
		playerStandImages[1] = loadImage("p_stand" + GameConfig.weightBand + "2.png");

		if (teacherStandImages[0] == null)
		{
			teacherStandImages[0] = loadImage("t_stand1.png");
		}
		if (teacherStandImages[1] == null)
		{
			teacherStandImages[1] = loadImage("t_stand2.png");
		}

		if (pJumpSprite != null)
		{
			pJumpSprite = null;
		}
		// The jump and stand sprites of the current band are rebuilt on every call because the
		// band may have changed.
		pJumpSprite = new Sprite("p_jump" + GameConfig.weightBand + ".png", 2, 1);
		if (pStandSprite != null)
		{
			pStandSprite = null;
		}
		pStandSprite = new Sprite("p_stand" + GameConfig.weightBand + ".png", 2, 1);

		if (tJumpSprite == null)
		{
			tJumpSprite = new Sprite("t_jump.png", 2, 1);
			tStandSprite = new Sprite("t_stand.png", 2, 1);
		}

		if (catchSprite == null)
		{
			catchSprite = new Sprite("catch.png", 2, 1);
		}

		// The falling images and the ring of the current weight band are loaded by update.
		needsRefresh = true;

		if (gameOverImage == null)
		{
			gameOverImage = loadImage("gameover.png");
		}
	}

	/**
	 * 加载菜单资源
	 */
	public void loadMenuImages()
	{
		if (coverImage != null)
		{
			coverImage = null;
		}
		// The flower sheet is one of two files, chosen at random.
		if (flowerSprite == null)
		{
			flowerSprite = new Sprite("flower" + (nextRandom() % 2) + ".png", 4, 1);
		}
		if (chooseImage == null)
		{
			chooseImage = loadImage("choose.png");
		}
		if (wordSprite == null)
		{
			wordSprite = new Sprite("word.png", 9, 1);
		}
		if (selectSprite == null)
		{
			selectSprite = new Sprite("select.png", 9, 1);
		}
		if (chooseBack == null)
		{
			chooseBack = loadImage("chooseback.png");
		}
		if (begImage == null)
		{
			begImage = loadImage("begin.png");
		}
		if (fileMenuImage == null)
		{
			fileMenuImage = loadImage("file.png");
		}
		if (setHelpImage == null)
		{
			setHelpImage = loadImage("sethelp.png");
		}
		if (exitImage == null)
		{
			exitImage = loadImage("exit.png");
		}
		if (musicChooseImage == null)
		{
			musicChooseImage = loadImage("musicchoose.png");
		}
		if (fileChoose == null)
		{
			fileChoose = loadImage("filechoose.png");
		}
		if (setImage == null)
		{
			setImage = loadImage("set.png");
		}
		if (musicSprite == null)
		{
			musicSprite = new Sprite("music.png", 2, 1);
		}
		if (onOffSprite == null)
		{
			onOffSprite = new Sprite("onoff.png", 2, 1);
		}
		if (buttonSprite == null)
		{
			buttonSprite = new Sprite("button.png", 2, 1);
		}
		if (helpImage == null)
		{
			helpImage = loadImage("help.png");
		}
		if (rankImage == null)
		{
			rankImage = loadImage("rank.png");
		}
		if (rankNumSprite == null)
		{
			rankNumSprite = new Sprite("rank_num.png", 5, 1);
		}
		if (titleSprite == null)
		{
			titleSprite = new Sprite("title.png", 4, 0);
		}
	}

	/**
	 * Returns 0 or STATE_WEIGHT_WARNING, as set by updateWeight and resetLevel.
	 */
	public final byte getWarningState()
	{
		return warningState;
	}

	/**
	 * Clears the sign bit of nextInt with a left shift followed by an unsigned right shift, giving
	 * 0..2^31-2 in even steps... the result is non-negative, so modulo results are never negative.
	 * Example: -1 becomes 0x7FFFFFFF.
	 */
	public static int nextRandom()
	{
		return random.nextInt() << 1 >>> 1;
	}

	/**
	 * 获得随机数
	 */
	public static int randomRange(int min, int max)
	{
		// Inclusive range. Example: randomRange(0, 9) takes the value mod 10 and adds 0, giving
		// 0..9. max must not be below min.
		return nextRandom() % (max - min + 1) + min;
	}

	/**
	 * 返回状态
	 */
	public final byte getScreen()
	{
		// Returns the current screen state, one of the STATE_ constants.
		return screen;
	}

	/**
	 * 教练状态
	 */
	public final byte getNextScreen()
	{
		// Returns the teacher's state, STATE_TEACHER_STAND or STATE_TEACHER_JUMP.
		return nextScreen;
	}

	protected void hideNotify()
	{
		// Pauses a game in play when the canvas is hidden, and stops update through frozen.
		if (GameConfig.inPlay && getScreen() != STATE_PAUSE)
		{
			GameConfig.frozen = true;
			setScreen(STATE_PAUSE);
		}
	}

	/*
	 * 绑定按键
	 */
	protected void keyPressed(int keyCode)
	{
		// The negative codes -6, -7 and -20 set the left, right and centre soft key bits. Number,
		// star and pound keys set their own bits.
		switch (keyCode)
		{
			case -20:
				keyBits |= (0x1 << K_SOFT_CENTER);
				break;
			case -7:
				keyBits |= (0x1 << K_SOFT_RIGHT);
				break;
			case -6:
				keyBits |= (0x1 << K_SOFT_LEFT);
				break;
			case KEY_POUND:
				keyBits |= (0x1 << K_POUND);
				break;
			case KEY_STAR:
				keyBits |= (0x1 << K_STAR);
				break;
			case KEY_NUM0:
				keyBits |= (0x1 << K_NUM0);
				break;
			case KEY_NUM1:
				keyBits |= (0x1 << K_NUM1);
				break;
			case KEY_NUM2:
				keyBits |= (0x1 << K_NUM2);
				break;
			case KEY_NUM3:
				keyBits |= (0x1 << K_NUM3);
				break;
			case KEY_NUM4:
				keyBits |= (0x1 << K_NUM4);
				break;
			case KEY_NUM5:
				keyBits |= (0x1 << K_NUM5);
				break;
			case KEY_NUM6:
				keyBits |= (0x1 << K_NUM6);
				break;
			case KEY_NUM7:
				keyBits |= (0x1 << K_NUM7);
				break;
			case KEY_NUM8:
				keyBits |= (0x1 << K_NUM8);
				break;
			case KEY_NUM9:
				keyBits |= (0x1 << K_NUM9);
				break;
			default:
				break;
		}
		// The game-action mapping is applied as well, so a key the device maps to an action can
		// set two bits, for example a number key that also reports UP.
		switch (getGameAction(keyCode))
		{
			case UP:
				keyBits |= (0x1 << K_UP);
				break;
			case LEFT:
				keyBits |= (0x1 << K_LEFT);
				break;
			case RIGHT:
				keyBits |= (0x1 << K_RIGHT);
				break;
			case DOWN:
				keyBits |= (0x1 << K_DOWN);
				break;
			case FIRE:
				keyBits |= (0x1 << K_FIRE);
				break;
			default:
				break;
		}

		// Every press copies all held bits into keyEvents, so any key not yet consumed becomes a
		// fresh event again.
		keyEvents = keyBits;
	}

	/**
	 * Drops the level pictures so they can be collected. The teacher standing pictures,
	 * pStandSprite and tStandSprite are kept.
	 */
	public void unloadLevelImages()
	{
		if (backImage != null)
		{
			backImage = null;
		}
		for (int i = 0; i < 4; i++)
		{
			if (stubImages[i] != null)
			{
				stubImages[i] = null;
			}
		}
		if (jinImage != null)
		{
			jinImage = null;
		}
		if (itemImages[0] != null)
		{
			itemImages[0] = null;
		}
		if (itemImages[1] != null)
		{
			itemImages[1] = null;
		}
		if (itemImages[2] != null)
		{
			itemImages[2] = null;
		}
		if (perfectSprite != null)
		{
			perfectSprite = null;
		}
		if (pealSprite != null)
		{
			pealSprite = null;
		}
		if (scoreSprites[0] != null)
		{
			scoreSprites[0] = null;
		}
		if (scoreSprites[1] != null)
		{
			scoreSprites[1] = null;
		}
		if (scoreSprites[2] != null)
		{
			scoreSprites[2] = null;
		}
		if (playerStandImages[0] != null)
		{
			playerStandImages[0] = null;
		}
		if (playerStandImages[1] != null)
		{
			playerStandImages[1] = null;
		}
		if (pJumpSprite != null)
		{
			pJumpSprite = null;
		}
		if (tJumpSprite != null)
		{
			tJumpSprite = null;
		}
		if (catchSprite != null)
		{
			catchSprite = null;
		}
		if (pDownSprite != null)
		{
			pDownSprite = null;
		}
		if (pDownImage != null)
		{
			pDownImage = null;
		}
		if (ringSprite != null)
		{
			ringSprite = null;
		}
		if (gameOverImage != null)
		{
			gameOverImage = null;
		}
	}

	/**
	 * release MenuImages
	 */
	private void releaseMenuImages()
	{
		// Drops all menu pictures and the flowers, then asks for collection. loadMenuImages
		// restores them.
		if (flowerSprite != null)
		{
			flowerSprite = null;
		}
		for (rowIndex = 0; rowIndex < flowers.length; ++rowIndex)
		{
			if (flowers[rowIndex] != null)
			{
				flowers[rowIndex] = null;
			}
		}
		if (chooseImage != null)
		{
			chooseImage = null;
		}
		if (wordSprite != null)
		{
			wordSprite = null;
		}
		if (selectSprite != null)
		{
			selectSprite = null;
		}
		if (chooseBack != null)
		{
			chooseBack = null;
		}
		if (begImage != null)
		{
			begImage = null;
		}
		if (fileMenuImage != null)
		{
			fileMenuImage = null;
		}
		if (setHelpImage != null)
		{
			setHelpImage = null;
		}
		if (exitImage != null)
		{
			exitImage = null;
		}
		if (setImage != null)
		{
			setImage = null;
		}
		if (musicSprite != null)
		{
			musicSprite = null;
		}
		if (onOffSprite != null)
		{
			onOffSprite = null;
		}
		if (buttonSprite != null)
		{
			buttonSprite = null;
		}
		if (helpImage != null)
		{
			helpImage = null;
		}
		if (rankImage != null)
		{
			rankImage = null;
		}
		if (rankNumSprite != null)
		{
			rankNumSprite = null;
		}
		if (titleSprite != null)
		{
			titleSprite = null;
		}
		if (musicChooseImage != null)
		{
			musicChooseImage = null;
		}
		if (fileChoose != null)
		{
			fileChoose = null;
		}
		// Asks for the freed menu pictures to be reclaimed before the level pictures load.
		System.gc();
	}

	/**
	 * Empties both masks, so neither fresh nor held keys are reported until the next press.
	 */
	public final void clearKeys()
	{
		keyEvents = 0;
		keyBits = 0;
	}

	/**
	 * Game loop. Each pass calls update, then repaint and serviceRepaints to paint synchronously
	 * when the canvas is shown, then waits out the rest of a 100 ms frame, about ten frames a
	 * second. Example: a 30 ms frame waits 70 ms. Exceptions in a frame are swallowed and the loop
	 * goes on.
	 */
	public void run()
	{
		Thread thread = Thread.currentThread();
		while (thread == this.thread)
		{
			try
			{
				// update MainCanvas
				update();

				frameTime = System.currentTimeMillis();

				// repaint MainCanvas
				if (isShown())
				{
					this.repaint();

					serviceRepaints();
				}

				frameTime = System.currentTimeMillis() - frameTime;
				if (frameTime < 100L)
				{
					synchronized (this)
					{
						// wait releases the monitor while sleeping, so the synchronized start and
						// stop methods can run meanwhile.
						wait(100L - frameTime);
						continue;
					}
				}
				Thread.yield();
			}
			catch (Exception ie)
			{
			}
		}
	}

	/**
	 * 加载存档
	 */
	protected boolean loadProgress()
	{
		// The record "gate" holds one int, the level index tickCount. The method returns true
		// whenever the record exists, even if reading it failed.
		byte[] rec = GameConfig.transferRecord(true, null, "gate");
		if (rec != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(rec);
				DataInputStream dis = new DataInputStream(bais);

				GameConfig.tickCount = dis.readInt();

				bais.close();
				dis.close();
			}
			catch (Exception e)
			{
			}
			return true;
		}
		return false;
	}

	/**
	 * 保存存档
	 */
	protected void saveProgress()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The saved value is the same single int that loadProgress reads.
			dos.writeInt(GameConfig.tickCount);

			GameConfig.transferRecord(false, baos.toByteArray(), "gate");

			dos.close();
			baos.close();
		}
		catch (Exception e)
		{
		}
	}

	public final void setWarningState(byte warningState)
	{
		// Only 0 and STATE_WEIGHT_WARNING are passed in the shown code.
		this.warningState = warningState;
	}

	public final void setScreen(byte screen)
	{
		this.screen = screen;
	}

	public final void setNextScreen(byte nextScreen)
	{
		this.nextScreen = nextScreen;
	}

	/**
	 * fills the map with one of ten prepared pile layouts
	 */
	public void generateBoard()
	{
		// Clears the pile type and the item of every cell in the first mapLength rows.
		for (pageIndex = 0; pageIndex < GameConfig.mapLength; ++pageIndex)
		{
			for (rowIndex = 0; rowIndex < 5; ++rowIndex)
			{
				for (colIndex = 0; colIndex < 2; colIndex++)
				{
					GameConfig.tileMap[pageIndex][rowIndex][colIndex] = 0;
				}
			}
		}

		// The first board takes a random layout 0..9, and each later board takes the next one,
		// wrapping from 9 to 0.
		if (layoutIndex < 0)
		{
			layoutIndex = randomRange(0, 9);
		}
		else
		{
			++layoutIndex;
			if (layoutIndex == 10)
			{
				layoutIndex = 0;
			}
		}

		for (rowIndex = 0; rowIndex < GameConfig.mapLength; ++rowIndex)
		{
			for (colIndex = 0; colIndex < 5; ++colIndex)
			{
				// Each row comes from patternTable through patternOrder, 100 entries per layout, so
				// patternOrder needs 1000 entries.
				GameConfig.tileMap[rowIndex][colIndex][0] = GameConfig.patternTable[GameConfig.patternOrder[100 * layoutIndex + rowIndex]][colIndex];
			}
		}
	}

	/**
	 * places the items on the piles: one item 5, two items 4 and per block
	 * of 20 rows five items 1, four items 2 and one item 3
	 */
	public void generateLevel()
	{
		// 放置终点
		int index = randomRange(160, 199);
		// An index of 160..199 gives row 80..99 and pile 1 or 2, and item 5 goes on that numbered
		// nonzero pile of the row. Example: 171 gives row 85, second pile. A row with fewer piles
		// gets no item 5.
		rowIndex = index / 2;
		int pileNumber = index % 2 + 1;
		int pointCount = 0;
		for (colIndex = 0; colIndex < 5; colIndex++)
		{
			if (GameConfig.tileMap[rowIndex][colIndex][0] != 0)
			{
				pointCount++;
			}
			if (pointCount == pileNumber)
			{
				GameConfig.tileMap[rowIndex][colIndex][1] = 5;
				break;
			}
		}

		for (pageIndex = 0; pageIndex < 2; pageIndex++)
		{
			// Two items 4, one in each of the first two 40-row blocks, at fixed positions per
			// layout from spawnPoints, which is indexed by layoutIndex.
			int spawnPos = GameConfig.spawnPoints[layoutIndex][pageIndex];
			// Uses the same encoding: half the value is the row within the block, and the
			// remainder chooses the first or second pile.
			rowIndex = spawnPos / 2;
			int spawnPile = spawnPos % 2 + 1;
			int spawnCount = 0;
			for (colIndex = 0; colIndex < 5; colIndex++)
			{
				if (GameConfig.tileMap[pageIndex * 40 + rowIndex][colIndex][0] != 0)
				{
					spawnCount++;
				}
				if (spawnCount == spawnPile)
				{
					GameConfig.tileMap[pageIndex * 40 + rowIndex][colIndex][1] = 4;
					break;
				}
			}
		}

		// Each of the five 20-row blocks gets its items, placed in order 1, 2, 3, so later items
		// avoid piles already taken.
		for (sectionIndex = 0; sectionIndex < 5; sectionIndex++)
		{
			// 物品1
			for (placeIndex = 0; placeIndex < 5; placeIndex++)
			{
				// A count of 0..39 - placeIndex maps to row count / 2 (0..19) and pile 1 or 2 of
				// that row.
				int count = randomRange(0, 39 - placeIndex);
				rowIndex = count / 2;
				int pile = count % 2 + 1;
				int seen = 0;
				for (colIndex = 0; colIndex < 5; colIndex++)
				{
					if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0)
					{
						seen++;
					}
					if (seen != pile)
					{
						continue;
					}
					// When the chosen pile already has an item, the search runs forward from that
					// row to the block end for the first pile with none, then from the block start
					// up to that row. A single item is placed either way.
					if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] != 0)
					{
						// taken: use the next free pile, wrapping to the block start
						searchStart = rowIndex;
						colIndex = 0;
						int placed = 0;
						rowIndex = searchStart;
						while (rowIndex < 20 && placed == 0)
						{
							colIndex = 0;
							while (colIndex < 5)
							{
								if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
										&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
								{
									GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 1;
									placed = 1;
									break;
								}
								colIndex++;
							}
							rowIndex++;
						}
						if (placed == 0)
						{
							rowIndex = 0;
							while (rowIndex < searchStart && placed == 0)
							{
								colIndex = 0;
								while (colIndex < 5)
								{
									if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
											&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
									{
										GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 1;
										placed = 1;
										break;
									}
									colIndex++;
								}
								rowIndex++;
							}
						}
						break;
					}
					GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 1;
					break;
				}
			}
			// 物品2
			for (placeIndex = 0; placeIndex < 4; placeIndex++)
			{
				// A count of 0..34 - placeIndex keeps item 2 in rows 0..17 of the block. Its wrap
				// search below begins at row 1.
				int count = randomRange(0, 34 - placeIndex);
				rowIndex = count / 2;
				int pile = count % 2 + 1;
				int seen = 0;
				for (colIndex = 0; colIndex < 5; colIndex++)
				{
					if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0)
					{
						seen++;
					}
					if (seen != pile)
					{
						continue;
					}
					if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] != 0
							|| GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] == 0)
					{
						searchStart = rowIndex;
						colIndex = 0;
						int placed = 0;
						rowIndex = searchStart;
						while (rowIndex < 20 && placed == 0)
						{
							colIndex = 0;
							while (colIndex < 5)
							{
								if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
										&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
								{
									GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 2;
									placed = 1;
									break;
								}
								colIndex++;
							}
							rowIndex++;
						}
						if (placed == 0)
						{
							rowIndex = 1;
							while (rowIndex < searchStart && placed == 0)
							{
								colIndex = 0;
								while (colIndex < 5)
								{
									if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
											&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
									{
										GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 2;
										placed = 1;
										break;
									}
									colIndex++;
								}
								rowIndex++;
							}
						}
						break;
					}
					GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 2;
					break;
				}
			}
			// 物品3
			int count = randomRange(0, 30);
			rowIndex = count / 2;
			int pile = count % 2 + 1;
			int seen = 0;
			for (colIndex = 0; colIndex < 5; colIndex++)
			{
				if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0)
				{
					seen++;
				}
				if (seen != pile)
				{
					continue;
				}
				if (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] != 0
						|| GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] == 0)
				{
					searchStart = rowIndex;
					colIndex = 0;
					int placed = 0;
					rowIndex = searchStart;
					while (rowIndex < 20 && placed == 0)
					{
						colIndex = 0;
						while (colIndex < 5)
						{
							if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
									&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
							{
								GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 3;
								placed = 1;
								break;
							}
							colIndex++;
						}
						rowIndex++;
					}
					if (placed == 0)
					{
						rowIndex = 1;
						while (rowIndex < searchStart && placed == 0)
						{
							colIndex = 0;
							while (colIndex < 5)
							{
								if (placed == 0 && (GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] == 0
										&& GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][0] != 0))
								{
									GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 3;
									placed = 1;
									break;
								}
								colIndex++;
							}
							rowIndex++;
						}
					}
					break;
				}
				GameConfig.tileMap[sectionIndex * 20 + rowIndex][colIndex][1] = 3;
				break;
			}
		}
	}

	/**
	 * sorts the ranking by score, highest first
	 */
	protected void sortRanking(int left, int right)
	{
		int l = left;
		int r = right;
		// Hoare-style quicksort on rankScores in descending order, with the first score of the
		// range as pivot. Names and dates are swapped with their scores so each row stays
		// together.
		int pivot = rankScores[l];

		while (l < r)
		{
			while (rankScores[l] > pivot)
			{
				l++;
			}
			while (rankScores[r] < pivot)
			{
				r--;
			}

			// Swapping equal scores is allowed, and it moves both cursors past the pivot.
			if (l <= r)
			{
				int t = rankScores[l];
				rankScores[l] = rankScores[r];
				rankScores[r] = t;

				String copy = rankNames[l];
				rankNames[l] = rankNames[r];
				rankNames[r] = copy;

				copy = rankDates[l];
				rankDates[l] = rankDates[r];
				rankDates[r] = copy;

				l++;
				r--;
			}
		}

		if (r > left)
		{
			sortRanking(left, r);
		}
		if (l < right)
		{
			sortRanking(l, right);
		}
	}

	/**
	 * 加载排行表
	 */
	protected boolean loadRanking()
	{
		// The record "rank" holds five rows of UTF name, int score and UTF date, as saveRanking
		// writes them. It returns true whenever the record exists, and rows not read keep the
		// new-array defaults.
		byte[] rec = GameConfig.transferRecord(true, null, "rank");

		if (rec != null)
		{
			rankNames = new String[5];
			rankScores = new int[5];
			rankDates = new String[5];

			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(rec);
				DataInputStream dis = new DataInputStream(bais);

				for (rowIndex = 0; rowIndex < rankNames.length; ++rowIndex)
				{
					rankNames[rowIndex] = dis.readUTF();
					rankScores[rowIndex] = dis.readInt();
					rankDates[rowIndex] = dis.readUTF();
				}

				bais.close();
				dis.close();
				return true;
			}
			catch (Exception erm)
			{
			}
			return true;
		}
		return false;
	}

	/**
	 * 保存排行表
	 */
	protected void saveRanking()
	{
		// sort it
		sortRanking(0, 4);

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Written in the same field order that loadRanking reads.
			for (int i = 0; i < 5; ++i)
			{
				dos.writeUTF(rankNames[i]);
				dos.writeInt(rankScores[i]);
				dos.writeUTF(rankDates[i]);
			}

			GameConfig.transferRecord(false, baos.toByteArray(), "rank");

			dos.close();
			baos.close();
			return;
		}
		catch (Exception exi)
		{
		}
	}

	public synchronized void stopGameThread()
	{
		// run checks this field at the top of each pass, so the loop ends after its current frame.
		thread = null;
	}

	/**
	 * per frame game logic: scrolling, teacher chase, sprite refresh and level end
	 */
	public void update()
	{
		// frameCounter counts 0..119 and wraps to 0.
		frameCounter = ++frameCounter >= 120 ? (byte) 0 : frameCounter;
		// Game logic runs only while GameConfig.inPlay is true and GameConfig.frozen is false.
		// drawReady sets that pair; pause, pass and the failure screens change it, which freezes
		// scrolling and the teacher.
		if (GameConfig.inPlay && !GameConfig.frozen)
		{
			// scroll speed grows with the number of jumps
			if (!GameConfig.levelMode)
			{
				// Survival takes the highest of the five speedThresholds that jumpCount has
				// reached and adds that entry of speedSteps. Example: thresholds {0, 10, 20, 40,
				// 80} and 25 jumps give index 2.
				rowIndex = 4;
				while (rowIndex >= 0 && GameConfig.jumpCount < GameConfig.speedThresholds[rowIndex])
				{
					rowIndex--;
				}
				scrollOffset += GameConfig.speedSteps[rowIndex];
			}
			else
			{
				// Level mode uses three thresholds and steps per level, indexed by tickCount.
				rowIndex = 2;
				while (rowIndex >= 0 && GameConfig.jumpCount < GameConfig.levelSpeedThresholds[GameConfig.tickCount][rowIndex])
				{
					rowIndex--;
				}
				scrollOffset += GameConfig.levelSpeedSteps[GameConfig.tickCount][rowIndex];
			}
			// 18 pixels of scroll equal one row. The excess is kept and the board shifts one row
			// forward.
			if (scrollOffset >= 18)
			{
				scrollOffset -= 18;
				scrollStage(1);
			}
			// the teacher jumps when he is about to leave the screen
			if (!checkCaught() && ((GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
					+ (GameConfig.offsetTable[0][0][0] - GameConfig.offsetTable[1][0][0])) * GameConfig.catchLine[0] + GameConfig.catchLine[1]
					< GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
							+ (GameConfig.offsetTable[0][0][1] - GameConfig.offsetTable[1][0][1])
					&& GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][0] + scrollOffset
							+ (GameConfig.offsetTable[0][0][0] - GameConfig.offsetTable[1][0][0]) - GameConfig.catchLine[2]
					> GameConfig.catchLine[3] - (GameConfig.offsetTable[GameConfig.teacherRow][GameConfig.teacherColumn][1] + scrollOffset
							+ (GameConfig.offsetTable[0][0][1] - GameConfig.offsetTable[1][0][1]))
					&& getNextScreen() != STATE_TEACHER_JUMP))
			{
				// Only reached when checkCaught returned false; it runs every frame in this test and
				// may switch to STATE_CAUGHT itself. The boundary is the checkCaught one applied to
				// the teacher's pile moved by one row, so he jumps a row early, and only once
				// until his jump ends.
				setNextScreen(STATE_TEACHER_JUMP);
				GameConfig.teacherNextColumn = findTrailColumn();
				effectStep = 0;
			}
			// updateWeight sets this flag when the weight band changes. The sprite sets are
			// reloaded here on the next update, not in the draw code.
			if (needsRefresh)
			{
				needsRefresh = false;
				// Bands 0 and 4 end the game. They borrow the band 1 and band 3 still pictures and
				// drop the jump and stand sprites, which the failure screens do not use.
				if (GameConfig.weightBand == 0)
				{
					playerStandImages[0] = loadImage("p_stand11.png");
					playerStandImages[1] = loadImage("p_stand12.png");
					if (pJumpSprite != null)
					{
						pJumpSprite = null;
					}
					if (pStandSprite != null)
					{
						pStandSprite = null;
					}
				}
				else if (GameConfig.weightBand == 4)
				{
					playerStandImages[0] = loadImage("p_stand31.png");
					playerStandImages[1] = loadImage("p_stand32.png");
					if (pJumpSprite != null)
					{
						pJumpSprite = null;
					}
					if (pStandSprite != null)
					{
						pStandSprite = null;
					}
				}
				else
				{
					playerStandImages[0] = loadImage("p_stand" + GameConfig.weightBand + "1.png");
					playerStandImages[1] = loadImage("p_stand" + GameConfig.weightBand + "2.png");
					pJumpSprite = new Sprite("p_jump" + GameConfig.weightBand + ".png", 2, 1);
					pStandSprite = new Sprite("p_stand" + GameConfig.weightBand + ".png", 2, 1);
				}
				// Bands 1..3 use the still falling picture and the ring. Bands 0 and 4 use the
				// two-frame falling sprite that drawTooLight and drawTooHeavy animate.
				if (GameConfig.weightBand != 0 && GameConfig.weightBand != 4)
				{
					if (pDownSprite != null)
					{
						pDownSprite = null;
					}
					pDownImage = loadImage("p_down" + GameConfig.weightBand + ".png");
					ringSprite = new Sprite("ring.png", 2, 1);
				}
				else
				{
					pDownSprite = new Sprite("p_down" + GameConfig.weightBand + ".png", 2, 1);
					if (pDownImage != null)
					{
						pDownImage = null;
					}
					if (ringSprite != null)
					{
						ringSprite = null;
					}
				}
			}
			// Level mode only: a level is passed once the score reaches its target and the girl is
			// not mid-jump. Setting frozen stops this test and the scrolling until the next level
			// starts.
			if (GameConfig.levelMode && !GameConfig.frozen && (GameConfig.score >= GameConfig.levelTargets[GameConfig.tickCount] && moveState == 0))
			{
				setScreen(STATE_PASS);
				GameConfig.frozen = true;
				passTimer = 0;
			}
		}
	}
}
