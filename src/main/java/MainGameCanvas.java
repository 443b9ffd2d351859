/*
 * Drives a 176 x 208 MIDP game screen where a player hops from stake to stake down a scrolling
 * grid of 9 rows by 5 columns while a chaser follows behind. The same class also runs every menu,
 * dialog, ranking, file and settings screen around the game. A thread started by startThread runs
 * run: each frame of about 100 ms it calls updateGame (scrolling, fall and catch tests, art
 * reload), then repaints. The draw methods both render one frame and read keys, and they move the
 * game on by writing sceneState and subState. keyPressed sets bits that consumeKey tests and
 * clearInputs empties, while rules, layout and progress live in static GameData fields shared by
 * all methods; startNewGame must build a stage with generateStage, placeRandomItems and
 * shiftColumns(0) in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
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
import javax.microedition.media.PlayerListener;

/**
 * Runnable supplies the frame loop, PlayerListener frees effect players when a clip ends, and
 * CommandListener has an empty handler because input comes through keyPressed; the class is
 * abstract, so it is used through a subclass.
 */
public abstract class MainGameCanvas extends Canvas implements CommandListener,
		Runnable, PlayerListener {

	/**
	 * Byte frame counter for the cover prompt; only its parity is read, so wrapping past 127 to
	 * -128 keeps the blink alternating.
	 */
	private byte blinkTimer;
	/**
	 * Compared with GameData.level + 1 in handleOrderStep and with 3 in handleMenuAction to choose
	 * which path a new game takes.
	 */
	public int failCount;
	/**
	 * Pixels of scroll, 0 up to 24, added to both x and y of every cell position when drawing and
	 * testing, so the grid slides diagonally; updateGame resets it to 0 and shifts the grid one
	 * row each time it reaches 25.
	 */
	public int scrollOffset;
	private Image gameOverImage;
	/**
	 * Stake kind the last jump key asked for, 1 or 2, as set by handleSoundKeys.
	 */
	public byte jumpKey;
	/**
	 * Set by updatePlayerPosition when GameData.bodyState changes; updateGame clears it and
	 * reloads the player art for the new state on the game thread before the next paint.
	 */
	public boolean stateDirty;

	/**
	 * Scene codes stored in sceneState and subState. Several names share a value (SCENE_RANK_TABLE
	 * and SCENE_LOAD_GAME are both 10), so only the number counts, and a new code must not reuse a
	 * value by accident. SCENE_TRAP (28) is the code set whenever play starts or resumes.
	 */
	public static final byte SCENE_NAME_INPUT = 13;
	public static final byte SCENE_NAME_SAVE = 14;
	public static final byte SCENE_RANK_TABLE = 10;
	public static final byte SCENE_STORY = 0;
	public static final byte SCENE_LEVEL_START = 1;
	public static final byte SCENE_MAIN_MENU = 2;
	public static final byte SCENE_BOOT = 3;
	public static final byte SCENE_TITLE = 4;
	public static final byte SCENE_LOGO = 5;
	public static final byte SCENE_INTRO = 6;
	public static final byte SCENE_SOUND_PROMPT = 7;
	public static final byte SCENE_HELP_PAGES = 8;
	public static final byte SCENE_SETTINGS = 9;
	public static final byte SCENE_LEVEL_RESULT = 16;
	public static final byte SCENE_CONTINUE = 12;
	public static final byte SCENE_PAUSE = 17;
	public static final byte SCENE_TUTORIAL = 18;
	public static final byte SCENE_OPTIONS = 19;
	public static final byte SCENE_RANK_ENTRY = 15;
	public static final byte SCENE_CHOOSE_FILE = 11;

	/**
	 * 0 while the weight lies strictly between GameData.safeWeightMin and safeWeightMax, 31
	 * otherwise; drawGameField blinks the weight digits whenever it is not 0.
	 */
	private byte pendingCommand;

	/**
	 * Second set of codes. The ending codes 23, 24, 25 and 30 are also stored in
	 * GameData.deathType, and drawResultScreen switches on that value to draw the final pose.
	 */
	public static final byte SCENE_LOAD_GAME = 10;
	public static final byte SCENE_TIMEOUT = 23;
	public static final byte SCENE_FILE_VIEW = 5;
	public static final byte SCENE_SAVE_FILE = 11;
	public static final byte SCENE_PLAY_SOUND = 7;
	public static final byte SCENE_CLEAR_SAVE = 6;
	public static final byte SCENE_ROUND_END = 20;
	public static final byte SCENE_PLAYER_DOWN = 16;
	public static final byte SCENE_CHAPTER_END = 18;
	public static final byte SCENE_MUSIC_MENU = 12;
	public static final byte SCENE_GATE_CHECK = 32;
	public static final byte SCENE_SPLASH = 13;
	public static final byte SCENE_LEVEL_INTRO = 33;
	public static final byte SCENE_TOWN = 8;
	public static final byte SCENE_RANK_PANEL = 15;
	public static final byte SCENE_SIDE_DIALOG = 26;
	public static final byte SCENE_SIDE_BACK = 27;
	public static final byte SCENE_JUMP_SINGLE = 1;
	public static final byte SCENE_JUMP_DOUBLE = 2;
	public static final byte SCENE_JUMP_TRIPLE = 3;
	public static final byte SCENE_LANDING = 25;
	public static final byte SCENE_RETURN = 4;
	public static final byte SCENE_NONE = 0;
	public static final byte SCENE_WALK = 21;
	public static final byte SCENE_FALL = 9;
	public static final byte SCENE_PAUSED = 17;
	public static final byte SCENE_STEP = 22;
	public static final byte SCENE_RETRY = 14;
	public static final byte SCENE_HIT = 31;
	public static final byte SCENE_SWITCH = 19;
	public static final byte SCENE_TRAP = 28;
	public static final byte SCENE_CATCH = 29;
	public static final byte SCENE_EAT = 30;
	public static final byte SCENE_ROUND_START = 24;

	/**
	 * In-play state byte: updateGame sets SCENE_SIDE_BACK (27) to start a chaser hop,
	 * drawFallAnimation sets SCENE_CATCH (29) once the hop lands, and the play-start paths set
	 * SCENE_CATCH too.
	 */
	private byte subState;

	/**
	 * Static counter advanced once per updateGame call and wrapped from 119 to 0 there; its parity
	 * drives the two-frame idle poses and the blinking cursors.
	 */
	public static byte animFrame = 0;
	public static byte spareByte = 0;

	/**
	 * nameIndex is the name slot being typed, 0 to 2 with wrap; keyboardCursor is the on-screen
	 * key: 0 to 25 are A to Z, 26 is underscore and 27 is back.
	 */
	byte nameIndex, keyboardCursor;

	/**
	 * Entry dates as month/day strings, kept parallel to rankNames and rankScores by every swap in
	 * sortRanking.
	 */
	protected String[] rankDates;

	/**
	 * Counts drawGameField calls; its parity alternates the item sprites and the weight blink, and
	 * drawLoadingScreen resets it.
	 */
	private int drawTick;

	/**
	 * Frames spent on the level-passed banner: updateGame sets it to 0 when the pass score is
	 * reached, drawPassScreen raises the level on tick 1 and leaves after tick 30.
	 */
	private int smsTicks;

	/**
	 * Frame counter of the gate card, which leaves after 29 frames; it is set back to 0 before a
	 * level restarts.
	 */
	byte dialogPage;
	/**
	 * Frames drawFallScene waits before play resumes; the gate card resets it when it moves to
	 * SCENE_LEVEL_INTRO.
	 */
	byte sceneTimer;

	/**
	 * Frame counter of the current player animation (jump, step, trap, eat); whoever starts the
	 * animation resets it to 0.
	 */
	public int actionTick;
	/**
	 * Frame counter of the chaser animations, the catch in drawCatchAnimation and the hop in
	 * drawFallAnimation; checkFall and updateGame reset it when they start them.
	 */
	public int moveTick;

	/**
	 * Five slots of decorative petals on the main menu; drawBubbles refills every empty slot each
	 * frame and releaseMenuImages empties them.
	 */
	private Petal[] petals;

	/**
	 * Font last chosen by a screen; most screens pick their own before drawing text, so its value
	 * carries nothing from one screen to the next.
	 */
	public Font textFont;

	/**
	 * Frames on the tip screen; play starts by itself once it reaches 80.
	 */
	byte tipTimer;
	/**
	 * Frames on the game-over screen: 1 to 9 draw the final pose, later frames the result text,
	 * and after 30 it moves on by itself.
	 */
	byte resultTimer;

	/**
	 * Loop counter shared with colIndex by many methods. A method called from inside a loop over
	 * one of these fields would overwrite the caller's counter, so calls made inside such loops
	 * must not use them.
	 */
	private int rowIndex;

	/**
	 * Art loaded lazily with loadPngImage and dropped by setting the field to null once its screen
	 * closes, so any of these may be null while its screen is not current; the load and release
	 * methods group them by screen.
	 */
	private Image beginImage;
	private Image boxImage;
	private Image chooseBackImage;
	private Image commonBackImage;
	protected Image coverImage;
	private Image dialogImage;
	private Image exitImage;
	private Image[] fileImages;
	private Image fileBackImage;
	private Image fileCoverImage;
	private Image fileChooseImage;
	private Image fileImage;
	private Image stageBackImage;
	private Image gateImage;
	private Image[] girlFaces;
	private Image helpImage;
	private Image logoImage;
	private Image menuBackImage;
	private Image chooseMenuImage;
	private Image musicChooseImage;
	private Image playerDownImage;
	private Image pointImage;
	private Image[] playerStandImages;
	private Image rankImage;
	private Image setImage;
	private Image setHelpImage;
	private Image[] stubImages;
	private Image tipImage;
	private Image[] edgeImages;
	private Image[] teacherStandImages;
	private Image[] itemImages;
	private Image chooseDialogImage;
	private Image teacherImage;

	/**
	 * Page shown by drawStoryScreen, 0 to 4, wrapping back to 0.
	 */
	private int storyPage;
	/**
	 * Profile text tab on the file screen, 0 to 4, wrapping.
	 */
	int fileTab;
	/**
	 * Line of the conversation being shown by drawDialogScreen or drawChapterDialog.
	 */
	int dialogStep;
	/**
	 * Selected secret file, 0 to 2, wrapping both ways.
	 */
	int fileCursor;
	private int colIndex;
	/**
	 * 3 while a jump is under way, set by checkJumpTarget, and 0 otherwise; jump keys and the
	 * level-pass check in updateGame both wait for 0.
	 */
	int actionPhase;
	/**
	 * Loop counter of generateStage and placeRandomItems.
	 */
	private int pickCount;
	/**
	 * Bit set of keys pressed since the last clearInputs, one bit per key as laid out in
	 * keyPressed; clearInputs is what clears it.
	 */
	int heldKeys;
	/**
	 * Copy of heldKeys taken on each press; consumeKey clears a bit here on first use, and many
	 * screens test the whole value against 0 to mean any key.
	 */
	int pressedKeys;
	/**
	 * Row where a clashing item pick fell in placeRandomItems; the wrap-around part of the
	 * free-cell search stops there.
	 */
	private int savedRow;
	protected byte playerState;
	/**
	 * Frames of the logo sequence, 0 to 50.
	 */
	private byte logoFrame;
	/**
	 * Which 20-row band of the stage placeRandomItems is filling, 0 to 4.
	 */
	private int laneIndex;

	/**
	 * Sprite strips built by SpriteSheet from one image each; like the images they are null while
	 * their screen is not loaded.
	 */
	private SpriteSheet arrowSprite;
	private SpriteSheet buttonSprite;
	private SpriteSheet catchSprite;
	private SpriteSheet fileOrderSprite;
	private SpriteSheet selectSprite;
	private SpriteSheet wordSprite;
	private SpriteSheet musicSprite;
	private SpriteSheet onOffSprite;
	private SpriteSheet playerDownSprite;
	private SpriteSheet playerJumpSprite;
	private SpriteSheet playerStandSprite;
	private SpriteSheet pauseWordSprite;
	private SpriteSheet pauseSelectSprite;
	private SpriteSheet pealSprite;
	private SpriteSheet perfectSprite;
	private SpriteSheet rankNumSprite;
	private SpriteSheet ringSprite;
	private SpriteSheet tJumpSprite;
	private SpriteSheet tStandSprite;
	private SpriteSheet titleSprite;
	private SpriteSheet passSprite;

	/**
	 * Main-menu entry, 0 to 8; handleMenuNav moves it and handleMenuAction carries it out.
	 */
	protected byte menuAction;

	public Image spareImage = null;

	/**
	 * Number of secret files open, 0 to 3, worked out from the best rank score on every list frame
	 * of drawFileScreen.
	 */
	int unlockTier;

	private SpriteSheet flowerSprite;

	/**
	 * Digit strips: 0 for weight, 1 for score, 2 for step count, each drawn with the frame index
	 * equal to the digit.
	 */
	private SpriteSheet[] numberSprites;

	public GameMIDlet midlet;

	private int slotIndex;

	/**
	 * Eight names sorted with rankScores from high to low; index 7 holds the lowest score and is
	 * the entry a new name replaces.
	 */
	protected String[] rankNames;

	/**
	 * Working copies edited on the settings screen; saveSettings writes them to GameData only when
	 * the player confirms.
	 */
	protected boolean musicOn;

	protected boolean soundOn;
	/**
	 * Cursor of the two-line settings list and of the four-line pause list.
	 */
	protected byte menuCursor;

	/**
	 * One generator shared by randomNext and randomRange.
	 */
	private static Random random = new Random();

	String dialogText;

	/**
	 * Kept sorted from high to low by saveRanking, so index 0 is the best score, which decides
	 * unlockTier, and index 7 is the bar a new score must beat.
	 */
	protected int[] rankScores;

	/**
	 * The frame-loop thread; run keeps looping only while this still refers to it, so stopThread
	 * or a new startThread ends the old loop. volatile so the loop thread sees the change.
	 */
	private volatile Thread gameThread;

	/**
	 * SMS session whose screen handleOrderStep shows; it is created there and dropped again by
	 * several screens.
	 */
	SmsSession smsConn;

	boolean fileDetailOpen;

	/**
	 * Filled by loadSounds; a slot stays null when its clip failed to load.
	 */
	Player[] players;// 0是bgm,1~5是音效

	/**
	 * MIDI resource names in player order: entry i is loaded into players[i].
	 */
	String[] musicFiles;

	private byte sceneState;

	/**
	 * Layout of the current stage, 0 to 9; -1 until generateStage first picks one at random, after
	 * which each new stage takes the next layout.
	 */
	int layoutIndex;

	/**
	 * Up to three typed letters; null until the first key is typed and set back to null after the
	 * entry is saved.
	 */
	char[] nameChars;

	/**
	 * Time the paint of the current frame started, then overwritten with how long the paint took.
	 */
	long frameStartMs;

	/**
	 * Puts every field at its start value, then loads saved progress and the ranking table; the
	 * order matters only in that the rank arrays must exist before any rank screen draws.
	 */
	public MainGameCanvas(GameMIDlet midlet) {
		jumpKey = 0;
		stateDirty = false;
		this.midlet = null;
		sceneState = 0;
		pendingCommand = 0;
		subState = 0;
		heldKeys = 0;
		pressedKeys = 0;
		logoImage = null;
		logoFrame = 0;
		chooseDialogImage = null;
		pauseWordSprite = null;
		pauseSelectSprite = null;
		fileBackImage = null;
		fileCoverImage = null;
		fileImages = new Image[3];
		fileOrderSprite = null;
		menuBackImage = null;
		chooseMenuImage = null;
		wordSprite = null;
		selectSprite = null;
		chooseBackImage = null;
		beginImage = null;
		fileImage = null;
		setHelpImage = null;
		exitImage = null;
		arrowSprite = null;
		commonBackImage = null;
		boxImage = null;
		setImage = null;
		musicSprite = null;
		onOffSprite = null;
		buttonSprite = null;
		helpImage = null;
		rankImage = null;
		rankNumSprite = null;
		titleSprite = null;
		musicChooseImage = null;
		fileChooseImage = null;
		menuAction = 0;
		menuCursor = 0;
		musicOn = GameData.musicOn;
		soundOn = GameData.soundOn;
		stageBackImage = null;
		stubImages = new Image[4];
		itemImages = new Image[3];
		edgeImages = new Image[2];
		perfectSprite = null;
		pealSprite = null;
		numberSprites = new SpriteSheet[3];
		playerStandImages = new Image[2];
		teacherStandImages = new Image[2];
		playerJumpSprite = null;
		tJumpSprite = null;
		playerStandSprite = null;
		tStandSprite = null;
		catchSprite = null;
		playerDownSprite = null;
		ringSprite = null;
		playerDownImage = null;
		passSprite = null;
		gameOverImage = null;
		scrollOffset = 0;
		drawTick = 0;
		actionTick = 0;
		moveTick = 0;
		dialogImage = null;
		teacherImage = null;
		girlFaces = new Image[3];
		tipImage = null;
		pointImage = null;
		coverImage = null;
		blinkTimer = 0;
		playerState = 0;
		rankNames = null;
		rankScores = null;
		rankDates = null;
		tipTimer = 0;
		dialogStep = 0;
		dialogText = null;
		resultTimer = 0;
		actionPhase = 0;
		sceneTimer = 0;
		dialogPage = 0;
		gateImage = null;
		smsTicks = 0;
		layoutIndex = -1;
		smsConn = null;
		fileCursor = 0;
		fileDetailOpen = false;
		unlockTier = 3;
		fileTab = 0;
		failCount = 0;
		storyPage = 0;
		players = new Player[6];
		musicFiles = new String[] { "main.mid", "catch.mid", "fall.mid",
				"food.mid", "gameover.mid", "jump.mid" };
		actionTick = 0;
		moveTick = 0;
		menuAction = 0;
		// No game is running yet, so updateGame only advances animFrame until a screen starts
		// play.
		GameData.gameRunning = false;

		this.midlet = midlet;
		// 申请花瓣
		petals = new Petal[5];
		for (rowIndex = 0; rowIndex < petals.length; ++rowIndex) {
			petals[rowIndex] = null;
			this.setFullScreenMode(true);// 设置全屏
		}

		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		setSceneState(SCENE_BOOT);
		// loadProgress returns false only when no saved record exists; a record that fails to
		// parse still counts as loaded and leaves the level unchanged.
		if (!loadProgress()) {// 载入游戏进度，失败则回到第零关
			GameData.level = 0;
		}
		// 创建短信连接
		if (smsConn == null) {
			// The session built here is dropped again by clearSmsConn below, so smsConn is null
			// when the constructor returns; handleOrderStep builds the session it shows.
			smsConn = new SmsSession(this);
		}
		clearSmsConn();// 清除短信连接

		// loadRankTable returns false only when no rank record exists.
		if (!loadRankTable()) {// 读取排行榜
			System.out.println("load rank fail in a");
			// Default table of eight entries already sorted from high to low, as the rank code
			// expects index 7 to hold the lowest score.
			rankNames = new String[] { "ABC", "DEF", "GHI", "JKL", "MNO", "PQR",
					"AAA", "BBB" };
			rankScores = new int[] { 50, 40, 30, 20, 10, 8, 6, 5 };
			rankDates = new String[] { "4/15", "1/19", "5/21", "8/6", "7/28",
					"9/10", "9/11", "9/12", };
		}
	}

	/**
	 * Looks in the next row for a stake of kind skipX (1 or 2, from keys 1 and 2), trying the
	 * column to the left, then the right, then straight down, and stores the choice in
	 * GameData.jumpCol. A match sets SCENE_SIDE_DIALOG; no match leaves SCENE_LANDING with jumpCol
	 * equal to playerCol. actionTick is reset for whichever animation follows.
	 */
	public void checkJumpTarget(byte skipX) {
		int targetCol;
		actionTick = 0;
		// Row 8 is the last row the grid code fills and shifts, so no jump is started from it: the
		// scene becomes SCENE_TRAP and actionPhase stays 0.
		if (GameData.playerRow == 8) {
			System.out.println("return");
			actionPhase = 0;
			setSceneState(SCENE_TRAP);
		} else {
			actionPhase = 3;
			setSceneState(SCENE_LANDING);

			// The bounds test comes first in each condition, so a column of -1 or 5 is never used
			// as an index even though jumpCol is briefly set to it. Example: from column 0 the
			// left test stops at targetCol < 0 and column 1 is tried next.
			targetCol = GameData.playerCol - 1;
			GameData.jumpCol = GameData.playerCol - 1;
			if (targetCol < 0
					|| GameData.cells[GameData.playerRow + 1][GameData.jumpCol][0] != skipX) {
				targetCol = GameData.playerCol + 1;
				GameData.jumpCol = GameData.playerCol + 1;
				if (targetCol >= 5
						|| GameData.cells[GameData.playerRow + 1][GameData.jumpCol][0] != skipX) {
					// Straight down is the last choice; if it does not match either, jumpCol stays
					// equal to playerCol and the scene stays SCENE_LANDING.
					targetCol = GameData.playerCol;
					GameData.jumpCol = GameData.playerCol;
					if (GameData.cells[GameData.playerRow + 1][targetCol][0] == skipX) {
						setSceneState(SCENE_SIDE_DIALOG);
					}
				} else {
					setSceneState(SCENE_SIDE_DIALOG);
				}
			} else {
				setSceneState(SCENE_SIDE_DIALOG);
			}
		}

	}

	/**
	 * Adds the bonus of the first zone whose inclusive range [zoneRanges[i][0], zoneRanges[i][1]]
	 * holds the current weight. Zones are checked in order, so overlapping zones pay only once,
	 * and a weight in no zone adds nothing. Example: with a zone {90, 110, 5} and a weight of 100,
	 * the score rises by 5.
	 */
	public void awardZoneBonus() {
		for (rowIndex = 0; rowIndex < GameData.zoneCount; ++rowIndex) {
			if (GameData.weight >= GameData.zoneRanges[rowIndex][0]
					&& GameData.weight <= GameData.zoneRanges[rowIndex][1]) {
				GameData.score += GameData.zoneRanges[rowIndex][2];
				break;
			}
		}
	}

	/**
	 * Starts a new frame-loop thread; run loops only while gameThread is its own thread, so a
	 * second call makes the earlier loop end at its next check.
	 */
	public synchronized void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Applies the item on the player's current cell to the weight and updates GameData.bodyState:
	 * 2 is the normal band, 1 and 3 the thin and heavy bands, and 0 and 4 end the run through
	 * SCENE_ROUND_START or SCENE_EAT. It must run after the player has moved onto the new cell, as
	 * drawJumpAnimation does on tick 3.
	 */
	public void updatePlayerPosition() {
		// Item 5 resets the weight to idealWeight and forces state 2, skipping the band checks and
		// leaving the pending command as it was.
		if (GameData.cells[GameData.playerRow][GameData.playerCol][1] == 5) {
			GameData.weight = GameData.idealWeight;
			if (GameData.bodyState != 2) {
				GameData.bodyState = 2;
				stateDirty = true;
			}
		} else {
			// Every landing costs 2, then the item's entry in weightDelta is added, item 0 being a
			// bare stake. Example: a weight of 120 on a cell whose delta is +10 becomes 120 - 2 +
			// 10 = 128.
			GameData.weight -= 2;
			GameData.weight += GameData.weightDelta[GameData.cells[GameData.playerRow][GameData.playerCol][1]];
			// Bands are checked from lightest up, so the first threshold the weight is at or below
			// wins. stateDirty is set only when the state really changes, except for the two
			// ending states, which always set it and reset actionTick for their animation.
			if (GameData.weight <= GameData.faintWeight) {
				GameData.bodyState = 0;
				stateDirty = true;
				setSceneState(SCENE_ROUND_START);
				actionTick = 0;
			} else if (GameData.weight <= GameData.thinWeight) {
				if (GameData.bodyState != 1) {
					GameData.bodyState = 1;
					stateDirty = true;
				}
			} else if (GameData.weight <= GameData.normalWeight) {
				if (GameData.bodyState != 2) {
					GameData.bodyState = 2;
					stateDirty = true;
				}
			} else if (GameData.weight <= GameData.heavyWeight) {
				if (GameData.bodyState != 3) {
					GameData.bodyState = 3;
					stateDirty = true;
				}
			} else {
				GameData.bodyState = 4;
				stateDirty = true;
				setSceneState(SCENE_EAT);
				actionTick = 0;
			}
			// Both bounds are exclusive: a weight equal to safeWeightMin or safeWeightMax already
			// makes the weight blink.
			if (GameData.weight > GameData.safeWeightMin && GameData.weight < GameData.safeWeightMax) {
				setPendingCommand((byte) 0);
			} else {
				setPendingCommand((byte) 31);
			}
		}
	}

	/**
	 * Ends the run when the player's cell leaves the safe area or the chaser reaches it; prevCol
	 * is the chaser's row and prevRow its column, as everywhere in this class. The cell's x and y
	 * add scrollOffset and the step between rows 0 and 1 of cellPos, which is where it sits after
	 * the next forward shift if rows are evenly spaced. The run ends when y > x * fallBounds[0] +
	 * fallBounds[1] and x + y > fallBounds[2] + fallBounds[3], when y reaches 208 or x reaches
	 * 176, or when the chaser shares the cell. On true it sets SCENE_TIMEOUT, puts the chaser on
	 * the player's cell and resets moveTick.
	 */
	public boolean checkFall() {
		if (((GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset + (GameData.cellPos[0][0][0] - GameData.cellPos[1][0][0]))
				* GameData.fallBounds[0] + GameData.fallBounds[1]) < (GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
				+ scrollOffset + (GameData.cellPos[0][0][1] - GameData.cellPos[1][0][1]))
				&& ((GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
						+ scrollOffset
						+ (GameData.cellPos[0][0][0] - GameData.cellPos[1][0][0]) - GameData.fallBounds[2]) > (GameData.fallBounds[3] - (GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
						+ scrollOffset + (GameData.cellPos[0][0][1] - GameData.cellPos[1][0][1]))))
				|| (GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
						+ scrollOffset + (GameData.cellPos[0][0][1] - GameData.cellPos[1][0][1])) >= 208
				|| (GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
						+ scrollOffset + (GameData.cellPos[0][0][0] - GameData.cellPos[1][0][0])) >= 176
				|| (GameData.playerRow == GameData.prevCol && GameData.playerCol == GameData.prevRow)) {
			setSceneState(SCENE_TIMEOUT);
			GameData.prevCol = GameData.playerRow;
			GameData.prevRow = GameData.playerCol;
			moveTick = 0;
			return true;
		}
		return false;
	}

	/**
	 * Keys are read through keyPressed instead, so Command events are ignored.
	 */
	public void commandAction(Command c, Displayable d) {

	}

	/**
	 * Copies the last 13 rows of the current stage (stageCells rows 87 to 99, stake kind and item
	 * only) into savedCells rows 0 to 12 before the stage is replaced. shiftColumns can then still
	 * refill rows of the old stage that scroll back into view.
	 */
	public void restoreStageCache() {
		// 还原已有关卡数据
		for (rowIndex = 0; rowIndex < 13; rowIndex++) {
			for (colIndex = 0; colIndex < 5; colIndex++) {
				GameData.savedCells[rowIndex][colIndex][0] = GameData.stageCells[87
						+ rowIndex][colIndex][0];
				GameData.savedCells[rowIndex][colIndex][1] = GameData.stageCells[87
						+ rowIndex][colIndex][1];
			}
		}
	}

	/**
	 * Builds one MIDI player per entry of musicFiles: index 0 loops forever, and the others play
	 * once and report to playerUpdate, which frees them at the end. Each player is realized and
	 * prefetched now so that its first start is quick. A failing clip is logged and leaves its
	 * slot null while the rest still load; the stream is closed inside the try, and the finally
	 * covers the case where creation threw first.
	 */
	protected void loadSounds() {
		for (int i = 0; i < 6; i++) {
			InputStream is = null;
			try {
				is = this.getClass().getResourceAsStream(
						"/" + musicFiles[i]);
				players[i] = Manager.createPlayer(is, "audio/midi");
				if (i == 0) {
					players[i].setLoopCount(-1);
				} else {
					players[i].setLoopCount(1);
					players[i].addPlayerListener(this);
				}
				players[i].realize();
				players[i].prefetch();
				is.close();
				is = null;
			} catch (Exception e) {
				System.out.println("sound  create fail");
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Resets the clip to the whole 176 x 208 screen, undoing any clip left by drawImageClipped,
	 * and selects black.
	 */
	protected void prepareClip(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0x000000);
	}

	/**
	 * Shows the cover until any key, blinking the prompt on every other frame (about 0.2 s with
	 * frames of about 100 ms). The key loads the menu art, drops the cover and moves to
	 * SCENE_TITLE.
	 */
	protected void drawCoverScreen(Graphics g) {
		blinkTimer++;
		if (pressedKeys != 0) {
			// 隐藏封面以及其它数据资源
			setSceneState(SCENE_TITLE);
			clearInputs();
			loadMenuImages();
			if (coverImage != null) {
				coverImage = null;
			}
			return;
		}
		if (coverImage == null) {
			coverImage = loadPngImage("cover.png");
		}
		if (coverImage != null) {
			g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (blinkTimer % 2 == 0) {
			g.setColor(0, 0, 225);
			g.drawString("按任意键继续", 88, 160, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the playfield: start row 9 as bare background, then rows 0 to 8 with background,
	 * stake, item and item sprites, then the frame edges and the weight, score and step counters.
	 * Every position is cellPos plus scrollOffset on both axes plus an offset for the stake kind.
	 * Cell field [0] is the stake kind (0 none, 1 or 2), [1] the item and [2] which of two stake
	 * pictures to use, so kind 1 draws stubImages 0 or 1 and kind 2 draws 2 or 3.
	 */
	public void drawGameField(Graphics g) {

		drawTick++;

		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		for (colIndex = 0; colIndex < 5; colIndex++) {
			// 绘制起始区域
			g.drawImage(stageBackImage, GameData.cellPos[9][colIndex][0]
					+ scrollOffset, GameData.cellPos[9][colIndex][1]
					+ scrollOffset, Graphics.TOP | Graphics.LEFT);
		}
		for (rowIndex = 0; rowIndex < 9; rowIndex++) {
			for (colIndex = 0; colIndex < 5; colIndex++) {
				g.drawImage(stageBackImage, GameData.cellPos[rowIndex][colIndex][0]
						+ scrollOffset, GameData.cellPos[rowIndex][colIndex][1]
						+ scrollOffset, Graphics.TOP | Graphics.LEFT);
				if (GameData.cells[rowIndex][colIndex][0] == 1) {
					g.drawImage(stubImages[GameData.cells[rowIndex][colIndex][2]],
							GameData.cellPos[rowIndex][colIndex][0]
									+ scrollOffset + GameData.kind1DX,
							GameData.cellPos[rowIndex][colIndex][1]
									+ scrollOffset + GameData.kind1DY,
							Graphics.TOP | Graphics.LEFT);
				}
				if (GameData.cells[rowIndex][colIndex][0] == 2) {
					g.drawImage(
							stubImages[GameData.cells[rowIndex][colIndex][2] + 2],
							GameData.cellPos[rowIndex][colIndex][0]
									+ scrollOffset + GameData.kind2DX,
							GameData.cellPos[rowIndex][colIndex][1]
									+ scrollOffset + GameData.kind2DY,
							Graphics.TOP | Graphics.LEFT);
				}
				// Items 1 to 3 come from itemImages[item - 1], placed by the offset of the stake
				// kind, so an item must sit on a stake, as placeRandomItems ensures; cells marked
				// -1 draw no item.
				if (GameData.cells[rowIndex][colIndex][1] > 0
						&& GameData.cells[rowIndex][colIndex][1] < 4) {
					g.drawImage(
							itemImages[GameData.cells[rowIndex][colIndex][1] - 1],
							GameData.cellPos[rowIndex][colIndex][0]
									+ scrollOffset
									+ GameData.itemDX[GameData.cells[rowIndex][colIndex][0] - 1],
							GameData.cellPos[rowIndex][colIndex][1]
									+ scrollOffset
									+ GameData.itemDY[GameData.cells[rowIndex][colIndex][0] - 1],
							Graphics.TOP | Graphics.LEFT);
				}
				// Items 4 and 5 are two-frame sprites that alternate with drawTick.
				if (GameData.cells[rowIndex][colIndex][1] == 4) {
					pealSprite
							.drawFrame(
									drawTick % 2,
									g,
									GameData.cellPos[rowIndex][colIndex][0]
											+ scrollOffset
											+ GameData.itemDX[GameData.cells[rowIndex][colIndex][0] - 1],
									GameData.cellPos[rowIndex][colIndex][1]
											+ scrollOffset
											+ GameData.itemDY[GameData.cells[rowIndex][colIndex][0] - 1]);
				}
				if (GameData.cells[rowIndex][colIndex][1] == 5) {
					perfectSprite
							.drawFrame(
									drawTick % 2,
									g,
									GameData.cellPos[rowIndex][colIndex][0]
											+ scrollOffset
											+ GameData.itemDX[GameData.cells[rowIndex][colIndex][0] - 1],
									GameData.cellPos[rowIndex][colIndex][1]
											+ scrollOffset
											+ GameData.itemDY[GameData.cells[rowIndex][colIndex][0] - 1]);
				}
			}
		}

		// 边沿
		g.drawImage(edgeImages[0], 0, 142, Graphics.TOP | Graphics.LEFT);
		g.drawImage(edgeImages[1], 110, 0, Graphics.TOP | Graphics.LEFT);
		// Weight digits sit 11 px apart from x 143 with leading zeros hidden: 85 draws 8 at 154
		// and 5 at 165, while 105 draws all three because the tens test also passes when a
		// hundreds digit is present.
		if (getPendingCommand() == 0) {
			if (GameData.weight / 100 != 0) {
				numberSprites[0].drawFrame(GameData.weight / 100, g, 143, 10);
			}
			if (GameData.weight % 100 / 10 != 0 || GameData.weight / 100 != 0) {
				numberSprites[0]
						.drawFrame(GameData.weight % 100 / 10, g, 143 + 11, 10);
			}
			numberSprites[0].drawFrame(GameData.weight % 10, g, 143 + 11 * 2, 10);
		} else {
			// 体重超出安全范围时闪烁显示
			if (drawTick % 2 == 0) {
				if (GameData.weight / 100 != 0) {
					numberSprites[0].drawFrame(GameData.weight / 100, g, 143, 10);
				}
				if (GameData.weight % 100 / 10 != 0 || GameData.weight / 100 != 0) {
					numberSprites[0].drawFrame(GameData.weight % 100 / 10, g, 143 + 11,
							10);
				}
				numberSprites[0].drawFrame(GameData.weight % 10, g, 143 + 11 * 2, 10);
			}
		}
		// Score and steps use 7 px digits from x 0, choosing four, three, two or one digit by
		// size: a score of 345 draws 3, 4 and 5 at x 0, 7 and 14.
		if (GameData.score / 1000 != 0) {
			numberSprites[1].drawFrame(GameData.score / 1000, g, 0, 175);
			numberSprites[1].drawFrame(GameData.score % 1000 / 100, g, 7, 175);
			numberSprites[1].drawFrame(GameData.score % 100 / 10, g, 7 * 2, 175);
			numberSprites[1].drawFrame(GameData.score % 10, g, 7 * 3, 175);
		} else if (GameData.score / 100 != 0) {
			numberSprites[1].drawFrame(GameData.score / 100, g, 0, 175);
			numberSprites[1].drawFrame(GameData.score % 100 / 10, g, 7, 175);
			numberSprites[1].drawFrame(GameData.score % 10, g, 7 * 2, 175);
		} else if (GameData.score / 10 != 0) {
			numberSprites[1].drawFrame(GameData.score / 10, g, 0, 175);
			numberSprites[1].drawFrame(GameData.score % 10, g, 7, 175);
		} else {
			numberSprites[1].drawFrame(GameData.score % 10, g, 0, 175);
		}
		// steps
		if (GameData.steps / 1000 != 0) {
			numberSprites[2].drawFrame(GameData.steps / 1000, g, 0, 188);
			numberSprites[2].drawFrame(GameData.steps % 1000 / 100, g, 7, 188);
			numberSprites[2].drawFrame(GameData.steps % 100 / 10, g, 7 * 2, 188);
			numberSprites[2].drawFrame(GameData.steps % 10, g, 7 * 3, 188);
		} else if (GameData.steps / 100 != 0) {
			numberSprites[2].drawFrame(GameData.steps / 100, g, 0, 188);
			numberSprites[2].drawFrame(GameData.steps % 100 / 10, g, 7, 188);
			numberSprites[2].drawFrame(GameData.steps % 10, g, 7 * 2, 188);
		} else if (GameData.steps / 10 != 0) {
			numberSprites[2].drawFrame(GameData.steps / 10, g, 0, 188);
			numberSprites[2].drawFrame(GameData.steps % 10, g, 7, 188);
		} else {
			numberSprites[2].drawFrame(GameData.steps % 10, g, 0, 188);
		}
	}

	/**
	 * Frees the dialog art first, then shows the tip for up to 79 frames: the pointer for frames
	 * 1-19, then three pages of text. A key press or the timeout starts play.
	 */
	public void drawTipScreen(Graphics g) {
		if (dialogImage != null) {
			dialogImage = null;

		}
		if (teacherImage != null) {
			teacherImage = null;

		}
		if (girlFaces[0] != null) {
			girlFaces[0] = null;

		}
		if (girlFaces[1] != null) {
			girlFaces[1] = null;

		}
		if (girlFaces[2] != null) {
			girlFaces[2] = null;

		}

		tipTimer++;
		if (tipTimer < 80) {
			if (tipImage == null) {
				tipImage = loadPngImage("tishi.png");
			}
			if (pointImage == null) {
				pointImage = loadPngImage("point.png");
			}
			Font f = this.textFont;
			// Font.getFont(0, 0, 8) is the system face, plain style, small size.
			this.textFont = Font.getFont(0, 0, 8);
			g.setFont(textFont);

			g.setColor(0);
			g.drawImage(tipImage, (176 - tipImage.getWidth()) / 2, 100,
					Graphics.TOP | Graphics.LEFT);
			if (tipTimer < 20) {
				// 提示动画
				g.drawImage(pointImage, (176 - tipImage.getWidth()) / 2 + 19,
						104, Graphics.TOP | Graphics.LEFT);
			} else if (tipTimer < 40) {
				g.drawString("按1是单桩 。按2是", (176 - tipImage.getWidth()) / 2 + 5,
						105, Graphics.TOP | Graphics.LEFT);
				g.drawString("双桩。注意：被教", (176 - tipImage.getWidth()) / 2 + 5,
						125, Graphics.TOP | Graphics.LEFT);
				g.drawString("练抓到或者跳到没", (176 - tipImage.getWidth()) / 2 + 5,
						145, Graphics.TOP | Graphics.LEFT);
			} else if (tipTimer < 60) {
				g.drawString("有可跳的桩子上游", (176 - tipImage.getWidth()) / 2 + 5,
						105, Graphics.TOP | Graphics.LEFT);
				g.drawString("戏失败。体重超过", (176 - tipImage.getWidth()) / 2 + 5,
						125, Graphics.TOP | Graphics.LEFT);
				g.drawString("200斤或者低于70", (176 - tipImage.getWidth()) / 2 + 5,
						145, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("斤也会导致失败。", (176 - tipImage.getWidth()) / 2 + 5,
						105, Graphics.TOP | Graphics.LEFT);
			}
			// Starting play sets SCENE_TRAP with sub-state SCENE_CATCH, clears updatePaused and
			// sets gameRunning so updateGame begins scrolling; the timeout branch below does the
			// same without clearing keys.
			if (pressedKeys != 0) {
				setSceneState(SCENE_TRAP);
				setSubState(SCENE_CATCH);// 开始游戏
				GameData.updatePaused = false;
				GameData.gameRunning = true;
				if (tipImage != null) {
					tipImage = null;
				}
				clearInputs();
			}
		} else {
			setSceneState(SCENE_TRAP);
			setSubState(SCENE_CATCH);// 开始游戏
			GameData.updatePaused = false;
			GameData.gameRunning = true;
			if (tipImage != null) {
				tipImage = null;
			}
		}
	}

	/**
	 * Game-over screen. Frames 1 to 9 draw the final pose picked by GameData.deathType with the
	 * game-over banner and ignore keys; from frame 10 the game is stopped and the result is shown.
	 * In story mode the run has failed, progress is saved and the screen goes to the rank table.
	 * Otherwise the score picks a rank frame and goes to SCENE_RANK_ENTRY when it beats the lowest
	 * table entry, else to SCENE_RANK_TABLE; a key or frame 31 leaves, releasing the stage art.
	 */
	public void drawResultScreen(Graphics g) {
		resultTimer++;
		if (resultTimer < 10) {
			clearInputs();
			// The game-over tune is requested only on the first frame.
			if (resultTimer == 1 && GameData.soundOn) {
				playSound(4);
			}
			// deathType holds the code of the ending: 23 from drawCatchAnimation, 24 from
			// drawEatAnimation, 25 from drawStepAnimation and 30 from drawTrapAnimation; any other
			// value draws only the banner.
			switch (GameData.deathType) {
			// 动画更新
			case 23:
				g.drawImage(
						playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
						GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
								+ scrollOffset
								+ GameData.standDX[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
						GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
								+ scrollOffset
								+ GameData.standDY[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
						Graphics.TOP | Graphics.LEFT);
				catchSprite
						.drawFrame(
								2,
								g,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
										+ scrollOffset
										+ GameData.catchDX[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1],
								GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
										+ scrollOffset
										+ GameData.catchDY[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1]);
				break;
			case 24:
				tStandSprite
						.drawFrame(
								animFrame % 2,
								g,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
										+ scrollOffset + GameData.markDX,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
										+ scrollOffset + GameData.markDY);
				playerDownSprite
						.drawFrame(
								1,
								g,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.playerDX - 7,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.playerDY + 5);
				break;
			case 25:
				tStandSprite
						.drawFrame(
								animFrame % 2,
								g,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
										+ scrollOffset + GameData.markDX,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
										+ scrollOffset + GameData.markDY);
				// Body states 1 and 3 use the single playerDownImage and the others the two-frame
				// playerDownSprite, matching what updateGame loads for each state.
				if (GameData.bodyState == 1) {
					if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
						g.drawImage(
								playerDownImage,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.kind1DX + 4,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.kind1DY + 14,
								Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(
								playerDownImage,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.kind2DX + 4,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.kind2DY + 14,
								Graphics.TOP | Graphics.LEFT);
					}
				} else if (GameData.bodyState == 3) {
					if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
						g.drawImage(
								playerDownImage,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.kind1DX + 3,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.kind1DY + 10,
								Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(
								playerDownImage,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.kind2DX + 3,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.kind2DY + 10,
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					if (animFrame % 2 == 0) {
						if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
							playerDownSprite
									.drawFrame(
											0,
											g,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
													+ scrollOffset
													+ GameData.kind1DX + 4,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
													+ scrollOffset
													+ GameData.kind1DY + 10);
						} else {
							playerDownSprite
									.drawFrame(
											0,
											g,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
													+ scrollOffset
													+ GameData.kind2DX + 4,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
													+ scrollOffset
													+ GameData.kind2DY + 10);
						}
					} else {
						if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
							playerDownSprite
									.drawFrame(
											1,
											g,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
													+ scrollOffset
													+ GameData.kind1DX + 4,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
													+ scrollOffset
													+ GameData.kind1DY + 10);
						} else {
							playerDownSprite
									.drawFrame(
											1,
											g,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
													+ scrollOffset
													+ GameData.kind2DX + 4,
											GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
													+ scrollOffset
													+ GameData.kind2DY + 10);
						}
					}
				}
				break;
			case 30:
				tStandSprite
						.drawFrame(
								animFrame % 2,
								g,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
										+ scrollOffset + GameData.markDX,
								GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
										+ scrollOffset + GameData.markDY);
				playerDownSprite
						.drawFrame(
								1,
								g,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.playerDX - 7,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.playerDY - 2);
				break;
			default:
				break;
			}
			g.drawImage(gameOverImage,
					(176 - gameOverImage.getWidth()) / 2, 104,
					Graphics.TOP | Graphics.LEFT);
		} else {
			if (menuBackImage == null) {
				menuBackImage = loadPngImage("menuback.png");
			}
			GameData.gameRunning = false;
			// saveProgress runs on every frame of this branch, so the level reached is stored even
			// if the screen is left at once.
			if (GameData.storyMode) {// 未通过
				g.drawImage(menuBackImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				saveProgress();
				Font f = this.textFont;
				this.textFont = Font.getFont(0, 0, Font.SIZE_LARGE);
				g.setFont(textFont);
				g.setClip(0, 0, 176, 208);
				g.setColor(0);

				g.setColor(0x8e8e8e);
				g.drawString("很抱歉您未通关", 15, 80, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("很抱歉您未通关", 16, 81, Graphics.TOP
						| Graphics.LEFT);
				if (pressedKeys != 0) {
					clearInputs();
					setSceneState(SCENE_RANK_TABLE);
					releaseStageImages();
				}
				if (resultTimer > 30) {
					setSceneState(SCENE_RANK_TABLE);
					releaseStageImages();
				}
			} else {
				if (resultTimer == 11 && smsConn != null) {
					smsConn = null;
				}
				Font f = this.textFont;
				this.textFont = Font.getFont(0, 0, Font.SIZE_LARGE);
				g.setFont(textFont);
				g.setClip(0, 0, 176, 208);
				g.setColor(0);
				if (fileOrderSprite == null) {
					fileOrderSprite = new SpriteSheet("fileorder.png", 4, 1);
				}
				g.drawImage(menuBackImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);// 绘制背景
				// Rank frame by score against the three unlock thresholds, each upper bound
				// inclusive: a score equal to unlockScores[0] still gets frame 0.
				if (GameData.score <= GameData.unlockScores[0]) {
					fileOrderSprite.drawFrame(0, g, 62, 30);
				} else if (GameData.score <= GameData.unlockScores[1]) {
					fileOrderSprite.drawFrame(1, g, 62, 30);
				} else if (GameData.score <= GameData.unlockScores[2]) {
					fileOrderSprite.drawFrame(2, g, 62, 30);
				} else {
					fileOrderSprite.drawFrame(3, g, 62, 30);
				}
				g.setColor(0x8e8e8e);
				g.drawString("当前分数：" + GameData.score, 15, 80, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("当前分数：" + GameData.score, 16, 81, Graphics.TOP
						| Graphics.LEFT);
				// rankScores[7] is the lowest entry, so this asks whether the score would enter
				// the table; a score of 0 never does.
				if (GameData.score > rankScores[7] && GameData.score > 0) {

					g.setColor(0x8e8e8e);
					g.drawString("您的成绩进入了排行榜", 5, 100, Graphics.TOP
							| Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString("您的成绩进入了排行榜", 6, 101, Graphics.TOP
							| Graphics.LEFT);
					if (pressedKeys != 0) {
						clearInputs();
						setSceneState(SCENE_RANK_ENTRY);
						releaseStageImages();
					}
				} else {

					g.setColor(0x8e8e8e);
					g.drawString("您的成绩未能进入排行榜", 5, 100, Graphics.TOP
							| Graphics.LEFT);
					g.setColor(0xffffff);
					g.drawString("您的成绩未能进入排行榜", 6, 101, Graphics.TOP
							| Graphics.LEFT);
					if (pressedKeys != 0) {
						clearInputs();
						setSceneState(SCENE_RANK_TABLE);
						releaseStageImages();
					}
				}
				if (resultTimer > 30) {
					if (GameData.score > rankScores[7] && GameData.score > 0) {
						setSceneState(SCENE_RANK_ENTRY);
						releaseStageImages();
					} else {
						setSceneState(SCENE_RANK_TABLE);
						releaseStageImages();
					}
				}
				if (fileOrderSprite != null) {
					fileOrderSprite = null;
				}
			}
		}

	}

	/**
	 * Five pages of story and help text. Bit 18 turns the page and wraps from 4 back to 0; bit 17
	 * returns to SCENE_PAUSE when a game is running and to the title otherwise.
	 */
	protected void drawStoryScreen(Graphics g) {

		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);// 绘制背景
		g.drawImage(commonBackImage, 42, 15, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(helpImage, 58, 17, Graphics.TOP | Graphics.LEFT);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(textFont);
		g.setColor(0xffffff);

		if (storyPage == 0) {
			g.drawString("故事内容：“五角星”", 25, 40, Graphics.LEFT | Graphics.TOP);
			g.drawString("是一个非常爱美的可爱", 5, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString("少女，为了治好自己吃", 5, 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("什么都胖的特异体质，", 5, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("她报名参加了地狱减肥", 5, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString("训练营。而她的魔鬼教", 5, 140, Graphics.LEFT | Graphics.TOP);
			g.drawString("练PIZSA为她准备了----",5, 160, Graphics.LEFT | Graphics.TOP);
		} else if (storyPage == 1) {

			g.drawString("“充满爱的梅花桩特训”！",5, 40, Graphics.LEFT | Graphics.TOP);
			g.drawString("游戏玩法：场地中有", 25, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString("许多个梅花桩，有单独", 5, 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("一个的，也有两个并排", 5, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("的。按1号键就能跳上", 5, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString("邻近的单桩，按2号键", 5, 140, Graphics.LEFT | Graphics.TOP);
			g.drawString("就能跳上邻近的双桩；",5, 160, Graphics.LEFT | Graphics.TOP);
		} else if (storyPage == 2) {
			g.drawString("只能不断前进，不能", 25, 40, Graphics.LEFT | Graphics.TOP);
			g.drawString("后退，教练在身后追赶，", 5, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString("不快速前进就会导致游", 5, 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("戏失败。梅花桩上的食", 5, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("物会增加体重，跳跃能", 5, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString("够减少体重，体重超标", 5, 140, Graphics.LEFT | Graphics.TOP);
			g.drawString("和过低都导致游戏失败。", 5, 160, Graphics.LEFT | Graphics.TOP);
		} else if (storyPage == 3) {
			g.drawString("操作说明：", 25, 40, Graphics.LEFT | Graphics.TOP);
			g.drawString("左软键、中键：确定", 5, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString("右软键：游戏暂停", 5, 80, Graphics.LEFT | Graphics.TOP);
			g.drawString("1号键：跳上邻近的单桩", 5, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("2号键：跳上邻近的双桩", 5, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString("本游戏按关收费，每", 25, 140, Graphics.LEFT | Graphics.TOP);
			g.drawString("关将收取1.5元，当关", 5, 160, Graphics.LEFT | Graphics.TOP);
		} else if (storyPage == 4) {
			g.drawString("通过后不再重复收取，", 5, 40, Graphics.LEFT | Graphics.TOP);
			g.drawString("短信发送成功后您将会", 5, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString("收到免费确认信息。", 5, 80, Graphics.LEFT | Graphics.TOP);
		}
		g.drawString("返回", 10, 180,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("下一页", 120, 180,
				Graphics.LEFT | Graphics.TOP);

		if (consumeKey((byte) 18)) {
			clearInputs();
			storyPage++;
			if (storyPage == 5) {
				storyPage = 0;
			}
		}
		if (consumeKey((byte) 17)) {
			clearInputs();
			// A running game returns to SCENE_PAUSE with its stage art reloaded; menu music
			// resumes only when no game is running, and releaseImages then drops this screen's
			// art.
			if (GameData.gameRunning) {
				this.loadStageImages();
				setSceneState(SCENE_PAUSE);
			} else {
				setSceneState(SCENE_TITLE);
			}
			if (GameData.musicOn && !GameData.gameRunning) {
				playSound(0);
			}
			releaseImages();
			GameData.actionPending = false;
		}
	}

	/**
	 * Draws the clw x clh region of image that starts at (clx, cly) with its corner at (x, y), by
	 * clipping to the target rectangle and offsetting the whole image. Example: frame 2 of a strip
	 * of 20 px frames uses clx 40. The clip is left in place, so later drawing needs prepareClip
	 * or its own setClip.
	 */
	public static void drawImageClipped(Graphics g, Image image, int clx, int cly,
			int clw, int clh, int x, int y) {
		g.setClip(x, y, clw, clh);
		g.drawImage(image, x - clx, y - cly, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Name entry for a new rank entry. handleNameInput acts on the keys first, and when it has
	 * saved the entry this frame draws nothing. The three name slots are drawn with the slot being
	 * typed blinking, and the 28 keys are laid out 7 per row, 22 px apart across and 30 px down.
	 */
	protected void drawNameInput(Graphics g) {
		if (handleNameInput()) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);// 绘制背景
		g.setColor(0xff9d11);
		g.drawString("请输入名字", 15, 15, Graphics.TOP | Graphics.LEFT);
		for (rowIndex = 0; rowIndex < 3; rowIndex++) {
			if (rowIndex == nameIndex) {
				if (animFrame % 2 == 0) {
					if (nameChars != null) {
						g.drawChar(nameChars[rowIndex], 100 + rowIndex * 15, 15,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				if (nameChars != null) {
					g.drawChar(nameChars[rowIndex], 100 + rowIndex * 15, 15,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Key i sits at column i % 7 and row i / 7: key 9, the letter J, is drawn at x 15 + 2 * 22
		// = 59 and y 50 + 30 = 80. The colour turns white only around the cursor key.
		for (rowIndex = 0; rowIndex < 28; rowIndex++) {
			if (rowIndex == keyboardCursor) {
				g.setColor(0xffffff);
			}
			switch (rowIndex) {
			case 26:// '_'
				g.drawChar('_', 15 + rowIndex % 7 * 22, 50 + rowIndex / 7 * 30,
						Graphics.TOP | Graphics.LEFT);
				break;

			case 27:// 后退
				g.drawString("后退", 9 + rowIndex % 7 * 22, 50 + rowIndex / 7 * 30,
						Graphics.TOP | Graphics.LEFT);
				break;

			default:
				g.drawChar((char) (65 + rowIndex), 15 + rowIndex % 7 * 22, 50
						+ rowIndex / 7 * 30, Graphics.TOP | Graphics.LEFT);
				break;
			}
			if (rowIndex == keyboardCursor) {
				g.setColor(0xff9d11);
			}
		}
		g.setColor(0);
		g.drawString("选择", 12, 200, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("确定", 164, 200, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Shows the loading text for one frame, frees the menu art, resets the animation counters and
	 * picks the next scene. A continued story goes to SCENE_LEVEL_START, a new story starts the
	 * game and goes to SCENE_PLAY_SOUND, and endless mode goes to SCENE_ROUND_END with the tip
	 * timer reset.
	 */
	public void drawLoadingScreen(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0,
				Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		g.setFont(textFont);
		g.setColor(0x8e8e8e);
		g.drawString("加载中...", 55, 100, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("加载中...", 55 + 1, 100 + 1, Graphics.TOP
				| Graphics.LEFT);
		releaseMenuImages();
		actionTick = 0;
		moveTick = 0;
		drawTick = 0;
		if (GameData.storyMode) {// 剧情模式
			if (GameData.extraMode) {
				setSceneState(SCENE_LEVEL_START);
			} else {
				startNewGame();
				loadStageImages();
				setSceneState(SCENE_PLAY_SOUND);
			}
			dialogStep = 0;
		} else {
			setSceneState(SCENE_ROUND_END);
			tipTimer = 0;
		}
	}

	/**
	 * Logo sequence of 50 frames (about 5 s): images change at frames 0, 10 and 30, and each stays
	 * until the next one loads; keys are cleared every frame so the sequence cannot be skipped. At
	 * frame 50 the image is dropped, the collector is asked to run and the scene becomes
	 * SCENE_LOGO.
	 */
	protected final void drawLogoScreen(Graphics g) {
		clearInputs();
		if (logoFrame >= 50) {
			if (this.logoImage != null) {
				this.logoImage = null; // 去除logo画面
				System.gc();
			}
			logoFrame = 0;
			setSceneState(SCENE_LOGO);
			return;
		}
		// 绘制图像
		switch (logoFrame) {
		case 0:
			this.logoImage = loadPngImage("logo_0.png");
			break;
		case 10:
			this.logoImage = loadPngImage("logo_1.png");
			break;
		case 30:
			this.logoImage = loadPngImage("logo_2.png");
			break;
		default:
			break;
		}
		if (this.logoImage != null) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 176, 208);
			g.drawImage(this.logoImage, 88, 104, Graphics.HCENTER
					| Graphics.VCENTER);
		}
		logoFrame++;
	}

	/**
	 * Main menu: frees any dialog art left over, moves the cursor, draws the picture and caption
	 * for menuAction with the petals, and runs the chosen entry once actionPending is set.
	 * playSound(0) is called every frame, but it returns at once while the music is already
	 * playing.
	 */
	protected void drawStageSelect(Graphics g) {
		if (dialogImage != null) {
			dialogImage = null;
		}
		if (teacherImage != null) {
			teacherImage = null;

		}
		if (girlFaces[0] != null) {
			girlFaces[0] = null;

		}
		if (girlFaces[1] != null) {
			girlFaces[1] = null;

		}
		if (girlFaces[2] != null) {
			girlFaces[2] = null;

		}

		handleMenuNav();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(chooseBackImage, 0, 0, Graphics.TOP
				| Graphics.LEFT);
		// Entries 0 to 2 share the start picture, 3 uses the file picture, 8 the exit picture, and
		// 4 to 7 the settings and help picture.
		if (menuAction < 3) {
			g.drawImage(beginImage, 46, 56, Graphics.TOP
					| Graphics.LEFT);
		} else if (menuAction == 3) {
			g.drawImage(fileImage, 46, 55, Graphics.TOP | Graphics.LEFT);
		} else if (menuAction == 8) {
			g.drawImage(exitImage, 46, 57, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(setHelpImage, 46, 54, Graphics.TOP | Graphics.LEFT);
		}

		wordSprite.drawFrame(menuAction, g, 45, 136);// 绘制文字
		drawBubbles(g);
		if (GameData.actionPending) {
			GameData.actionPending = false;
			handleMenuAction();
		}
		if (GameData.musicOn) {
			playSound(0);
		}
	}

	/**
	 * Any key goes to the rank table; keys are cleared every frame, so only a press since the last
	 * frame counts.
	 */
	public void drawThanksScreen(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0,Graphics.TOP | Graphics.LEFT);
		Font f = this.textFont;
		this.textFont = Font.getFont(0, 0, Font.SIZE_LARGE);
		g.setFont(textFont);
		g.setColor(0x8e8e8e);
		g.drawString("感谢你的努力，", 15, 80, Graphics.TOP | Graphics.LEFT);
		g.drawString("秘密档案为你开启~", 15, 100, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("感谢你的努力，", 15 + 1, 80 + 1, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("秘密档案为你开启~", 15 + 1, 100 + 1, Graphics.TOP
				| Graphics.LEFT);
		if (pressedKeys != 0) {
			setSceneState(SCENE_RANK_TABLE);
		}
		clearInputs();
	}

	/**
	 * Settings panel with a music line and a sound-effects line, each showing on or off from the
	 * working copies; the marker moves 32 px per cursor step. When handleSettingsInput sets
	 * actionPending, it returns to SCENE_PAUSE during a game, dropping the settings art and
	 * stopping the music. Outside a game it returns to the title, where the music follows
	 * GameData.musicOn.
	 */
	public void drawSettingsScreen(Graphics g) {
		handleSettingsInput();

		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(commonBackImage, 42, 20, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(setImage, 59, 22, Graphics.TOP | Graphics.LEFT);
		g.drawImage(boxImage, 41, 79, Graphics.TOP | Graphics.LEFT);
		g
				.drawImage(boxImage, 41, 88 + boxImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
		musicSprite.drawFrame(0, g, 50, 84);
		musicSprite.drawFrame(1, g, 50, 115);
		if (musicOn) {
			onOffSprite.drawFrame(0, g, 101, 86);
		} else {
			onOffSprite.drawFrame(1, g, 101, 86);
		}
		if (soundOn) {
			onOffSprite.drawFrame(0, g, 101, 117);
		} else {
			onOffSprite.drawFrame(1, g, 101, 117);
		}
		g.drawImage(musicChooseImage, 39, 79 + menuCursor * 32, Graphics.TOP
				| Graphics.LEFT);
		buttonSprite.drawFrame(0, g, 18, 165);
		buttonSprite.drawFrame(1, g, 116, 165);
		if (GameData.actionPending) {// 完成并退出设置面板
			if (GameData.gameRunning) {
				loadStageImages();
				setSceneState(SCENE_PAUSE);// 返回到暂停界面
				if (commonBackImage != null) {
					commonBackImage = null;
				}
				if (boxImage != null) {
					boxImage = null;
				}
				if (setImage != null) {
					setImage = null;
				}
				if (musicSprite != null) {
					musicSprite = null;
				}
				if (onOffSprite != null) {
					onOffSprite = null;
				}
				if (buttonSprite != null) {
					buttonSprite = null;
				}
				if (musicChooseImage != null) {
					musicChooseImage = null;
				}
				// Stopping and deallocating frees the looping music player; a later playSound(0)
				// starts it again.
				try {
					players[0].stop();
					players[0].deallocate();

				} catch (Exception e) {
				}
			} else {
				setSceneState(SCENE_TITLE);// 回到标题界面
				if (!GameData.musicOn) {
					try {
						players[0].stop();
						players[0].deallocate();

					} catch (Exception e) {
					}
				} else {
					playSound(0);
				}

			}
			GameData.actionPending = false;
			clearInputs();
		}
	}

	/**
	 * Pause menu of four lines: resume (0), quit (1), a line leading to SCENE_TOWN (2) and
	 * settings (3). It keeps updateGame halted by setting updatePaused on every frame.
	 */
	public void drawMusicPrompt2(Graphics g) {
		GameData.updatePaused = true;
		if (chooseDialogImage == null) {
			chooseDialogImage = loadPngImage("choose.png");
		}
		if (pauseWordSprite == null) {
			pauseWordSprite = new SpriteSheet("pauseword.png", 4, 1);
		}
		if (pauseSelectSprite == null) {
			pauseSelectSprite = new SpriteSheet("pauseselect.png", 4, 1);
		}
		handleStagePick();
		clearInputs();
		if (GameData.actionPending) {
			GameData.actionPending = false;
			// Quitting drops the SMS session and the stage art, reloads the menu art and stops the
			// game before the title shows.
			if (menuCursor == 1) {// 退出

				if (smsConn != null) {
					smsConn = null;
				}
				setSceneState(SCENE_TITLE);
				releaseStageImages();
				loadMenuImages();
				menuAction = 0;
				GameData.gameRunning = false;
				if (GameData.musicOn) {
					playSound(0);
				}
			} else if (menuCursor == 0) {// 继续游戏
				setSceneState(SCENE_TRAP);
				GameData.updatePaused = false;
			} else {
				if (menuCursor == 2) {
					setSceneState(SCENE_TOWN);
				} else {// 设置
					// The settings art is loaded here because drawSettingsScreen draws it without
					// loading it; only the menu background is loaded on demand there.
					setSceneState(SCENE_SETTINGS);
					menuCursor = 0;
					musicOn = GameData.musicOn;
					soundOn = GameData.soundOn;
					if (commonBackImage == null) {
						commonBackImage = loadPngImage("commonback.png");
					}
					if (boxImage == null) {
						boxImage = loadPngImage("box.png");
					}
					if (setImage == null) {
						setImage = loadPngImage("set.png");
					}
					if (musicSprite == null) {
						musicSprite = new SpriteSheet("music.png", 2, 1);
					}
					if (onOffSprite == null) {
						onOffSprite = new SpriteSheet("onoff.png", 2, 1);
					}
					if (buttonSprite == null) {
						buttonSprite = new SpriteSheet("button.png", 2, 1);
					}
					if (musicChooseImage == null) {
						musicChooseImage = loadPngImage("musicchoose.png");
					}
				}
				if (GameData.musicOn) {
					playSound(0);
				}
			}
		} else {
			// Lines are stacked at the dialog image's height plus 9 px; the selection overlay
			// blinks with animFrame.
			for (rowIndex = 0; rowIndex < 4; rowIndex++) {
				g
						.drawImage(
								chooseDialogImage,
								54,
								40
										+ (chooseDialogImage.getHeight() + 9)
										* rowIndex, Graphics.TOP
										| Graphics.LEFT);
				pauseWordSprite
						.drawFrame(
								rowIndex,
								g,
								61,
								44
										+ (chooseDialogImage.getHeight() + 9)
										* rowIndex);
			}
			if (animFrame % 2 == 0) {
				pauseSelectSprite
						.drawFrame(menuCursor, g, 61,
								44 + (chooseDialogImage.getHeight() + 9)
										* menuCursor);
			}
		}
	}

	/**
	 * Fixed about page; any key returns to the title and resumes the menu music.
	 */
	protected void drawAboutPage(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 88, 104, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(commonBackImage, 42, 15, Graphics.TOP
				| Graphics.LEFT);
		selectSprite.drawFrame(7, g, 44, 15);// 绘制关于文字
		g.setColor(0xffffff);
		g.drawString("发行商：示例公司", 10, 60, Graphics.LEFT | Graphics.TOP);
		g.drawString("客服电话：", 10, 80, Graphics.LEFT | Graphics.TOP);
		g.drawString("000-00000000", 30, 100, Graphics.LEFT | Graphics.TOP);
		g.drawString("客服邮箱：", 10, 120, Graphics.LEFT | Graphics.TOP);
		g.drawString("support@publisher.example", 30, 140, Graphics.LEFT |Graphics.TOP);
		g.drawString("网址：wap.publisher.example", 10, 160, Graphics.LEFT | Graphics.TOP);
		if (pressedKeys != 0) {
			clearInputs();
			setSceneState(SCENE_TITLE);
			if (GameData.musicOn) {
				playSound(0);
			}
			GameData.actionPending = false;
		}
	}

	/**
	 * Shows the four column headers and the eight entries, skipping any row whose score is 0 or
	 * less; rows are spaced by the rank-number frame height plus 6. Bits 18, 17 or 14 set
	 * actionPending, which returns to the title.
	 */
	protected void drawRankScreen(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 88, 104, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(commonBackImage, 42, 15, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(rankImage, 59, 17, Graphics.TOP | Graphics.LEFT);// 绘制排行榜文字
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(textFont);
		g.setColor(0xffffff);
		for (rowIndex = 0; rowIndex < 4; rowIndex++) {// 绘制表头
			titleSprite.drawFrame(rowIndex, g, 16 + (titleSprite
					.getFrameWidth() + 14)
					* rowIndex, 40);
		}
		// 绘制排行榜相关内容
		for (rowIndex = 0; rowIndex < 8; rowIndex++) {
			if (rankScores[rowIndex] > 0) {
				rankNumSprite.drawFrame(rowIndex, g, 20 + 6, 62
						+ (rankNumSprite.getFrameHeight() + 6) * rowIndex);// 绘制排行榜数字
				g.drawString(rankNames[rowIndex], 50 + 5, 58
						+ (rankNumSprite.getFrameHeight() + 6) * rowIndex,
						Graphics.TOP | Graphics.LEFT);
				g
						.drawString(
								rankScores[rowIndex] + "",
								94,
								58
										+ (rankNumSprite.getFrameHeight() + 6)
										* rowIndex, Graphics.TOP
										| Graphics.LEFT);
				g
						.drawString(
								rankDates[rowIndex],
								133,
								58
										+ (rankNumSprite.getFrameHeight() + 6)
										* rowIndex, Graphics.TOP
										| Graphics.LEFT);
			}
		}
		if (consumeKey((byte) 18) || consumeKey((byte) 17)
				|| consumeKey((byte) 14)) {
			GameData.actionPending = true;
		}
		clearInputs();
		if (GameData.actionPending) {
			setSceneState(SCENE_TITLE);
			if (GameData.musicOn) {
				playSound(0);
			}
			GameData.actionPending = false;
		}
	}

	/**
	 * Draws text one character at a time from (x, y) and starts a new line when the next character
	 * would pass x + availableWidth times the width of text.charAt(4). availableWidth therefore
	 * counts in widths of the fifth character, and the text needs at least five characters.
	 * maxCharsOnLine caps the total number of characters drawn, not each line, and widths come
	 * from the default font whatever font g uses.
	 */
	public static void drawWrappedText(Graphics g, String text,
			int availableWidth, int x, int y, int maxCharsOnLine) {
		int charIdx = x;
		int lineIdx = y;
		for (int i = 0; i < text.length() && i != maxCharsOnLine; i++) {
			if (i != 0) {
				charIdx = charIdx
						+ Font.getDefaultFont().charWidth(text.charAt(i - 1));
			}
			if (charIdx
					+ Font.getDefaultFont().charWidth(text.charAt(i)) > x
					+ availableWidth
					* Font.getDefaultFont().charWidth(text.charAt(4))) {
				charIdx = x;
				lineIdx = lineIdx + Font.getDefaultFont().getHeight();
			}

			g.drawChar(text.charAt(i), charIdx, lineIdx, 0);
		}
	}

	/**
	 * While failCount is below GameData.level + 1, shows the SMS session's screen, creating the
	 * session on first use; otherwise starts the level and goes to SCENE_CONTINUE. While the
	 * session screen is current the canvas is not shown, so run skips repainting until it comes
	 * back.
	 */
	protected void handleOrderStep(Graphics g) {
		if (failCount < GameData.level + 1) {
			if (smsConn == null) {
				smsConn = new SmsSession("sms://:50000", this, true, Display
						.getDisplay(midlet));
			}
			Display.getDisplay(midlet).setCurrent(smsConn.screen);

		} else {
			dialogPage = 0;
			startNewGame();
			loadStageImages();
			setSceneState(SCENE_CONTINUE);
			dialogPage = 0;
		}
	}

	/**
	 * Jump driven by actionTick. Tick 1 crouches and tick 2 draws the player halfway to row
	 * playerRow + 1 at jumpCol. Tick 3 moves the player and scores the landing, and ticks 3 to 7
	 * show the standing pose before tick 8 returns to SCENE_TRAP.
	 */
	public void drawJumpAnimation(Graphics g) {
		actionTick++;
		if (actionTick == 1) {
			playerJumpSprite
					.drawFrame(
							0,
							g,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.playerDX - 1,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.playerDY - 7);
		} else if (actionTick == 2) {
			// Example: cells at x 60 and 84 put the mid-air frame at 60 + (84 - 60) / 2 = 72,
			// before scroll and offsets, and it is raised 18 px.
			playerJumpSprite
					.drawFrame(
							1,
							g,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset
									+ (GameData.cellPos[GameData.playerRow + 1][GameData.jumpCol][0] - GameData.cellPos[GameData.playerRow][GameData.playerCol][0])
									/ 2 + GameData.playerDX - 1,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset
									+ (GameData.cellPos[GameData.playerRow + 1][GameData.jumpCol][1] - GameData.cellPos[GameData.playerRow][GameData.playerCol][1])
									/ 2 + GameData.playerDY - 18);
		} else {
			// The cell just left gets item -1 before the move, so its item cannot be taken twice
			// and findFreeColumn can trace the player's path.
			if (actionTick == 3) {
				GameData.cells[GameData.playerRow][GameData.playerCol][1] = -1;
				GameData.playerRow++;
				GameData.playerCol = GameData.jumpCol;
			}
			if (actionTick > 7) {
				setSceneState(SCENE_TRAP);
			}
			g.drawImage(
					playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset
							+ GameData.playerDX,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY, Graphics.TOP
							| Graphics.LEFT);
			if (GameData.bodyState == 1) {
				ringSprite
						.drawFrame(
								0,
								g,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.playerDX + 3,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.playerDY - 5);
			}
			// From tick 4 a new jump can be asked for, since handleSoundKeys reads jump keys only
			// while actionPhase is 0.
			if (actionTick == 4) {
				actionPhase = 0;
			}
			// awardZoneBonus reads the weight before updatePlayerPosition applies this landing, so
			// the bonus uses the weight carried into the jump. updatePlayerPosition may switch to
			// an ending scene here. The landing cell is marked -1 only while the game is still
			// running.
			if (actionTick == 3) {
				awardZoneBonus();
				updatePlayerPosition();
				if (GameData.gameRunning) {
					GameData.steps++;
					if (GameData.soundOn) {
						playSound(5);
					}
					GameData.cells[GameData.playerRow][GameData.playerCol][1] = -1;
				}
			}
		}
	}

	/**
	 * Idle pose: two frames alternating with animFrame, plus the ring effect in body state 1 when
	 * its sprite is loaded.
	 */
	public void drawPlayerSprite(Graphics g) {
		playerStandSprite
				.drawFrame(
						animFrame % 2,
						g,
						GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
								+ scrollOffset + GameData.playerDX,
						GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
								+ scrollOffset + GameData.playerDY);
		if (GameData.bodyState == 1 && ringSprite != null) {
			ringSprite
					.drawFrame(
							drawTick % 2,
							g,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.playerDX + 3,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.playerDY - 5);
		}
	}

	/**
	 * Chaser hop, counted by moveTick, which updateGame resets when it sets SCENE_SIDE_BACK. The
	 * first call draws the crouch. The second draws the mid-air frame halfway to row prevCol + 1
	 * at landRow, moves the chaser there and sets SCENE_CATCH, so the hop lasts two frames.
	 */
	public void drawFallAnimation(Graphics g) {
		moveTick++;
		if (moveTick == 1) {
			tJumpSprite
					.drawFrame(
							0,
							g,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
									+ scrollOffset + GameData.markDX - 1,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
									+ scrollOffset + GameData.markDY - 4);
		} else {
			tJumpSprite
					.drawFrame(
							1,
							g,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
									+ scrollOffset
									+ (GameData.cellPos[GameData.prevCol + 1][GameData.landRow][0] - GameData.cellPos[GameData.prevCol][GameData.prevRow][0])
									/ 2 + GameData.markDX - 1,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
									+ scrollOffset
									+ (GameData.cellPos[GameData.prevCol + 1][GameData.landRow][1] - GameData.cellPos[GameData.prevCol][GameData.prevRow][1])
									/ 2 + GameData.markDY - 16);
			GameData.prevCol++;
			GameData.prevRow = GameData.landRow;
			setSubState(SCENE_CATCH);
		}
	}

	/**
	 * Draws the chaser's two idle frames on its cell, prevCol being the row and prevRow the
	 * column.
	 */
	public void drawTargetMarker(Graphics g) {
		tStandSprite
				.drawFrame(
						animFrame % 2,
						g,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
								+ scrollOffset + GameData.markDX,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
								+ scrollOffset + GameData.markDY);
	}

	/**
	 * Asks whether to play again. Bit 17 restarts story level 0 through the tip screen, a later
	 * story level through SCENE_CONTINUE, or endless mode through SCENE_MAIN_MENU; bit 18 goes to
	 * the title with the menu art.
	 */
	public void drawContinuePrompt(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		g.setFont(textFont);
		g.setColor(0x8e8e8e);
		g.drawString("继续游戏吗？", 55, 100, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("继续游戏吗？", 55 + 1, 100 + 1, Graphics.TOP
				| Graphics.LEFT);
		// 绘制软键提醒
		g.setColor(0x8e8e8e);
		g.drawString("是", 10, 178, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString("是", 10 + 1, 178 + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(0x8e8e8e);
		g.drawString("否", 166, 178, Graphics.RIGHT | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString("否", 166 + 1, 178 + 1, Graphics.RIGHT | Graphics.TOP);
		if (consumeKey((byte) 17)) {
			if (GameData.storyMode) {
				if (GameData.level == 0) {
					startNewGame();
					loadStageImages();
					setSceneState(SCENE_ROUND_END);

				} else {
					dialogPage = 0;
					startNewGame();
					loadStageImages();
					setSceneState(SCENE_CONTINUE);
				}
			} else {
				setSceneState(SCENE_MAIN_MENU);// 无尽模式
			}
		}
		if (consumeKey((byte) 18)) {
			setSceneState(SCENE_TITLE);
			loadMenuImages();

		}
		clearInputs();
	}

	/**
	 * The chaser catches the player. Clearing gameRunning stops updateGame from scrolling;
	 * moveTick 1 to 3 show catch frames 0 to 2, then frame 2 holds until tick 16 hands over to the
	 * result screen with deathType 23. The catch sound is requested every frame but restarts only
	 * after it has ended.
	 */
	public void drawCatchAnimation(Graphics g) {
		GameData.gameRunning = false;
		moveTick++;
		if (moveTick < 4) {
			g.drawImage(
					playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset
							+ GameData.standDX[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.standDY[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					Graphics.TOP | Graphics.LEFT);
			catchSprite
					.drawFrame(
							moveTick - 1,
							g,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
									+ scrollOffset
									+ GameData.catchDX[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1],
							GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
									+ scrollOffset
									+ GameData.catchDY[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1]);
		} else {
			g.drawImage(
					playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset
							+ GameData.standDX[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.standDY[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					Graphics.TOP | Graphics.LEFT);
			catchSprite
					.drawFrame(
							2,
							g,
							GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
									+ scrollOffset
									+ GameData.catchDX[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1],
							GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
									+ scrollOffset
									+ GameData.catchDY[GameData.cells[GameData.prevCol][GameData.prevRow][0] - 1]);
			if (moveTick > 15) {
				setSceneState(SCENE_LEVEL_RESULT);
				resultTimer = 0;
				GameData.deathType = 23;
			}
		}
		if (GameData.soundOn) {
			playSound(1);
		}
	}

	/**
	 * First audio prompt: bit 17 turns music on and effects off, bit 18 turns both off; either way
	 * the choice goes straight into GameData and the scene becomes SCENE_CHOOSE_FILE.
	 */
	protected final void drawMusicPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffffff);
		g.drawString("打开音乐吗?", 60, 100, Graphics.LEFT | Graphics.TOP);
		g.drawString("打开", 10, 178, Graphics.LEFT | Graphics.TOP);
		g.drawString("关闭", 166, 178, Graphics.RIGHT | Graphics.TOP);
		if (consumeKey((byte) 17)) {
			GameData.musicOn = true;
			GameData.soundOn = false;
			setSceneState(SCENE_CHOOSE_FILE);
			playSound(0);
		}
		if (consumeKey((byte) 18)) {
			GameData.musicOn = false;
			GameData.soundOn = false;
			setSceneState(SCENE_CHOOSE_FILE);
		}
	}

	/**
	 * Opening conversation of twelve steps, 0 to 11, loading its portraits on entry. Bit 17 skips
	 * it all and frees the art; bit 18 moves on one step, and on step 11 it starts. From there
	 * story mode goes to SCENE_LEVEL_START, and endless mode starts a game and goes to
	 * SCENE_ROUND_END.
	 */
	public void drawDialogScreen(Graphics g) {
		if (dialogImage == null) {
			dialogImage = loadPngImage("dialog.png");

		}
		if (teacherImage == null) {
			teacherImage = loadPngImage("teacher.png");

		}
		if (girlFaces[0] == null) {
			girlFaces[0] = loadPngImage("girl_nom.png");

		}
		if (girlFaces[1] == null) {
			girlFaces[1] = loadPngImage("girl_happy.png");

		}
		if (girlFaces[2] == null) {
			girlFaces[2] = loadPngImage("girl_sad.png");

		}
		if (consumeKey((byte) 17)) {
			if (GameData.storyMode) {
				setSceneState(SCENE_LEVEL_START);
			} else {
				startNewGame();
				loadStageImages();
				setSceneState(SCENE_ROUND_END);
				tipTimer = 0;
			}
			if (dialogImage != null) {
				dialogImage = null;

			}
			if (teacherImage != null) {
				teacherImage = null;
			}
			if (girlFaces[0] != null) {
				girlFaces[0] = null;
			}
			if (girlFaces[1] != null) {
				girlFaces[1] = null;

			}
			if (girlFaces[2] != null) {
				girlFaces[2] = null;
			}
			dialogStep = 0;
			dialogText = null;
			clearInputs();
		} else {
			if (consumeKey((byte) 18)) {
				if (dialogStep == 11) {
					if (GameData.storyMode) {
						setSceneState(SCENE_LEVEL_START);
					} else {

						startNewGame();
						loadStageImages();
						setSceneState(SCENE_ROUND_END);
						tipTimer = 0;
					}
				} else {
					dialogStep++;
				}
			}
			g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			Font f = this.textFont;
			this.textFont = Font.getFont(0, 0, 8);
			g.setFont(textFont);
			g.setColor(0xffffff);
			// Each step draws up to three lines with drawSubstring(start, length); step 2, for
			// example, draws characters 0 to 11 and then 12 to 19. start plus length must stay
			// inside the string, so changing a line's text means changing its lengths too.
			if (dialogStep == 0) {
				dialogText = "“五角星”是一个非常爱美的可爱少女，为了治好自己吃什么都胖的";
				g.drawImage(girlFaces[0], 50, 14,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 1) {
				dialogText = "特异体质，她报名参加了地狱减肥训练营。而她的魔鬼教练PIZSA为";
				g.drawImage(girlFaces[0], 50, 14,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 12, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 2) {
				dialogText = "她准备了----“充满爱的梅花桩特训”！";
				g.drawImage(girlFaces[0], 50, 14,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 12, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 12, 8, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 3) {
				dialogText = "欢迎来到梅花桩训练营！我们有很多训练等着你！";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 2, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 4) {
				dialogText = "。。。。。。。。";
				g.drawImage(girlFaces[2], 50, 15,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 6, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 5) {
				dialogText = "这里有单桩和双桩，跳的时候要看好前面还有没有桩子继续跳，不然";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 6) {
				dialogText = "你就会因走投无路而失败。很多梅花桩上都放着食物，如果你体重超";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 7) {
				dialogText = "标会压垮桩子。运动过了头或吃了太多减肥药你就会饿昏离开训练营。";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 11, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 8) {
				dialogText = "只要好好考虑就能过关了。。哈哈";
				g.drawImage(girlFaces[1], 13, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 5, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 9) {
				dialogText = "呵呵~记住！如果你太慢，尾随其后的我就会抓到你！到时你就惨了";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 10) {
				dialogText = "阿~？！";
				g.drawImage(girlFaces[2], 50, 15,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 11) {
				dialogText = "开始吧~";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			}

			clearInputs();
		}
	}

	/**
	 * Secret-file screen. The list view covers the files not yet earned: right (bit 12) and left
	 * (bit 10) move between the three files, bit 13 cycles five profile tabs and bit 18 opens a
	 * file. The detail view shows the file picture when unlockTier is above the cursor, otherwise
	 * the score needed, and any key closes it. Bit 17 leaves for the title and drops the file art.
	 */
	public void drawFileScreen(Graphics g) {
		if (fileBackImage == null) {
			fileBackImage = loadPngImage("fileback.png");
		}
		if (fileChooseImage == null) {
			fileChooseImage = loadPngImage("filechoose.png");
		}
		if (fileCoverImage == null) {
			fileCoverImage = loadPngImage("filecover.png");
		}
		if (fileImages[0] == null) {
			fileImages[0] = loadPngImage("file1.png");
		}
		if (fileImages[1] == null) {
			fileImages[1] = loadPngImage("file2.png");
		}
		if (fileImages[2] == null) {
			fileImages[2] = loadPngImage("file3.png");
		}
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (!fileDetailOpen) {
			g.drawImage(fileBackImage, 10, 7, Graphics.TOP | Graphics.LEFT);
			// unlockTier comes from the best score rankScores[0]: above unlockScores[2] opens all
			// three files, above [1] two and above [0] one, otherwise none, and covers go over the
			// closed files from the right. Example: with thresholds 100, 200 and 300, a best score
			// of 250 gives tier 2 and covers only the third file.
			if (rankScores[0] > GameData.unlockScores[2]) {
				unlockTier = 3;
			} else if (rankScores[0] <= GameData.unlockScores[2]
					&& rankScores[0] > GameData.unlockScores[1]) {
				g.drawImage(fileCoverImage, 114, 32, Graphics.TOP
						| Graphics.LEFT);
				unlockTier = 2;
			} else if (rankScores[0] <= GameData.unlockScores[1]
					&& rankScores[0] > GameData.unlockScores[0]) {
				g.drawImage(fileCoverImage, 114, 32, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(fileCoverImage, 64, 32, Graphics.TOP
						| Graphics.LEFT);
				unlockTier = 1;
			} else if (rankScores[0] <= GameData.unlockScores[0]) {
				g.drawImage(fileCoverImage, 114, 32, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(fileCoverImage, 64, 32, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(fileCoverImage, 14, 32, Graphics.TOP
						| Graphics.LEFT);
				unlockTier = 0;
			}
			if (animFrame % 2 == 0) {
				g.drawImage(fileChooseImage, 13 + fileCursor * 50, 31,
						Graphics.TOP | Graphics.LEFT);
			}

			Font f = this.textFont;
			this.textFont = Font.getFont(0, 0, 8);
			g.setFont(textFont);
			g.setColor(0xffffff);
			if (fileTab == 0) {
				g.drawString("姓名：不详", 15, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("绰号：五角星", 15, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("年龄：15岁", 15, 140, Graphics.TOP
						| Graphics.LEFT);
			}
			if (fileTab == 1) {
				g.drawString("体重：变化大且频繁", 15, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("三围：变化大且频繁", 15, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("身高：156", 15, 140, Graphics.TOP
						| Graphics.LEFT);
			}
			if (fileTab == 2) {
				g.drawString("最喜欢的食物：牛肉，鸡翅", 15, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("最讨厌的食物：香菜，花椒", 15, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("，肥肉等", 95, 140, Graphics.TOP | Graphics.LEFT);
			}
			if (fileTab == 3) {
				g.drawString("偶像：yama P", 15, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("口头禅：晕厥", 15, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("最喜欢的游戏：随身", 15, 140, Graphics.TOP
						| Graphics.LEFT);
			}
			if (fileTab == 4) {
				g.drawString("玩伴多罗猫", 80, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("最喜欢的动画：樱桃", 15, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("小丸子", 80, 140, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("返回", 15, 170, Graphics.TOP | Graphics.LEFT);
			arrowSprite.drawFrame(1, g, 80, 175);
			g.drawString("看图", 125, 170, Graphics.TOP | Graphics.LEFT);

			if (consumeKey((byte) 13)) {
				fileTab++;
				if (fileTab == 5) {
					fileTab = 0;
				}
			}
			if (consumeKey((byte) 17)) {
				setSceneState(SCENE_TITLE);
				if (fileBackImage != null) {
					fileBackImage = null;
				}
				if (fileCoverImage != null) {
					fileCoverImage = null;
				}
				if (fileImages[0] != null) {
					fileImages[0] = null;
				}
				if (fileImages[1] != null) {
					fileImages[1] = null;
				}
				if (fileImages[2] != null) {
					fileImages[2] = null;
				}
			}
			if (consumeKey((byte) 18)) {
				fileDetailOpen = true;
			}
			if (consumeKey((byte) 12)) {
				fileCursor++;
				if (fileCursor == 3) {
					fileCursor = 0;
				}
			}
			if (consumeKey((byte) 10)) {
				fileCursor--;
				if (fileCursor < 0) {
					fileCursor = 2;
				}
			}
			clearInputs();
		} else {
			// unlockTier was set on the list frames, and the detail view can only be opened from a
			// list frame.
			if (unlockTier > fileCursor) {
				g.drawImage(fileImages[fileCursor], 25, 16, Graphics.TOP
						| Graphics.LEFT);
			} else {
				g.setColor(0xffffff);
				textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_LARGE);
				g.setFont(textFont);
				g.setColor(0x8e8e8e);
				g.drawString("分数达到 " + GameData.unlockScores[fileCursor] + " 之", 15,
						80, Graphics.TOP | Graphics.LEFT);
				g.drawString("后才能开启秘密档案", 15, 100, Graphics.TOP
						| Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("分数达到 " + GameData.unlockScores[fileCursor]
						+ " 之", 15 + 1, 80 + 1, Graphics.TOP | Graphics.LEFT);
				g.drawString("后才能开启秘密档案", 15 + 1, 100 + 1, Graphics.TOP
						| Graphics.LEFT);
			}
			if (pressedKeys != 0) {
				fileDetailOpen = false;
				clearInputs();
			}
		}
		if (consumeKey((byte) 17)) {
			setSceneState(SCENE_TITLE);
			if (fileBackImage != null) {
				fileBackImage = null;
			}
			if (fileCoverImage != null) {
				fileCoverImage = null;
			}
			if (fileImages[0] != null) {
				fileImages[0] = null;
			}
			if (fileImages[1] != null) {
				fileImages[1] = null;
			}
			if (fileImages[2] != null) {
				fileImages[2] = null;
			}
			if (fileOrderSprite != null) {
				fileOrderSprite = null;
			}
			clearInputs();
		}
	}

	/**
	 * Level title card: drops the dialog art and shows gate<level>.png centred for up to 29 frames
	 * or until a key. It then goes to the tip screen for level 0 or to SCENE_LEVEL_INTRO for later
	 * levels, dropping the card.
	 */
	public void drawGateScreen(Graphics g) {
		if (dialogImage != null) {
			dialogImage = null;
		}
		if (teacherImage != null) {
			teacherImage = null;

		}
		if (girlFaces[0] != null) {
			girlFaces[0] = null;

		}
		if (girlFaces[1] != null) {
			girlFaces[1] = null;

		}
		if (girlFaces[2] != null) {
			girlFaces[2] = null;

		}
		dialogPage++;
		if (gateImage == null) {
			gateImage = loadPngImage("gate" + GameData.level + ".png");
		}
		if (dialogPage < 30) {
			g.drawImage(gateImage, (176 - gateImage.getWidth()) / 2,
					(208 - gateImage.getHeight()) / 2, Graphics.TOP
							| Graphics.LEFT);
			if (pressedKeys != 0) {
				clearInputs();
				if (GameData.level == 0) {
					setSceneState(SCENE_ROUND_END);
					tipTimer = 0;
				} else {
					setSceneState(SCENE_LEVEL_INTRO);
					sceneTimer = 0;
				}
				if (gateImage != null) {
					gateImage = null;
				}
			}
		} else {
			if (GameData.level == 0) {
				setSceneState(SCENE_ROUND_END);
				tipTimer = 0;
			} else {
				setSceneState(SCENE_LEVEL_INTRO);
				sceneTimer = 0;
			}
			if (gateImage != null) {
				gateImage = null;
			}
		}
	}

	/**
	 * Conversation between levels, chosen by GameData.level 1 to 4, whose last steps are 3, 4, 6
	 * and 3. Bit 18 past the last step starts the next level through SCENE_LEVEL_START, except at
	 * level 4, which ends the story on the title screen; bit 17 jumps to the same place at once.
	 */
	public void drawChapterDialog(Graphics g) {
		if (dialogImage == null) {
			dialogImage = loadPngImage("dialog.png");

		}
		if (teacherImage == null) {
			teacherImage = loadPngImage("teacher.png");

		}
		if (girlFaces[0] == null) {
			girlFaces[0] = loadPngImage("girl_nom.png");

		}
		if (girlFaces[1] == null) {
			girlFaces[1] = loadPngImage("girl_happy.png");

		}
		if (girlFaces[2] == null) {
			girlFaces[2] = loadPngImage("girl_sad.png");

		}
		if (consumeKey((byte) 17)) {
			if (GameData.level != 4) {
				setSceneState(SCENE_LEVEL_START);
				dialogStep = 0;
				dialogText = null;
				clearInputs();
				return;
			} else {
				setSceneState(SCENE_TITLE);
				releaseStageImages();
				loadMenuImages();
				menuAction = 0;
				GameData.gameRunning = false;
				if (GameData.musicOn) {
					playSound(0);
				}
				if (dialogImage != null) {
					dialogImage = null;

				}
				if (teacherImage != null) {
					teacherImage = null;
				}
				if (girlFaces[0] != null) {
					girlFaces[0] = null;
				}
				if (girlFaces[1] != null) {
					girlFaces[1] = null;

				}
				if (girlFaces[2] != null) {
					girlFaces[2] = null;
				}
				return;
			}
		}
		if (consumeKey((byte) 18)) {
			// These pairs mark each level's last step; lengthening a conversation means raising
			// its number here as well.
			if ((dialogStep == 3 && GameData.level == 1)
					|| (dialogStep == 4 && GameData.level == 2)
					|| (dialogStep == 6 && GameData.level == 3)
					|| (dialogStep == 3 && GameData.level == 4)) {
				if (dialogStep == 3 && GameData.level == 4) {
					setSceneState(SCENE_TITLE);
					releaseStageImages();
					loadMenuImages();
					menuAction = 0;
					GameData.gameRunning = false;
					if (GameData.musicOn) {
						playSound(0);
					}
				} else {
					setSceneState(SCENE_LEVEL_START);
				}
			} else {
				dialogStep++;
			}
		}
		g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		Font f = this.textFont;
		this.textFont = Font.getFont(0, 0, 8);
		g.setFont(textFont);
		g.setColor(0xffffff);
		if (GameData.level == 1) {
			if (dialogStep == 0) {
				dialogText = "你终于适应了第一次的训练，表现不错！";
				g.drawImage(teacherImage, 16, 12,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 8, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 1) {
				dialogText = "耶~~~";
				g.drawImage(girlFaces[1], 13, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 2) {
				dialogText = "恩？怎么突然好冷啊？";
				g.drawImage(girlFaces[0], 50, 14, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 3) {
				dialogText = "呵呵，下面就开始------“雪之地”的训练！";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 12, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 12, 11, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			}
		} else if (GameData.level == 2) {
			if (dialogStep == 0) {
				dialogText = "教练~前面是什么？~";
				g.drawImage(girlFaces[0], 50, 14, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 1) {
				dialogText = "前面就是石镇训练营。杂乱的地面会影响你的视线，而且我会越来越";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 2) {
				dialogText = "快的追赶你，你必须加快速度了！";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 5, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 3) {
				dialogText = "不要吧~";
				g.drawImage(girlFaces[2], 50, 15, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 4) {
				dialogText = "开始！！";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			}
		} else if (GameData.level == 3) {
			if (dialogStep == 0) {
				dialogText = "终于过关了~";
				g.drawImage(girlFaces[0], 50, 14, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 6, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 1) {
				dialogText = "还拍了很多杂志封面~呵呵真开心";
				g.drawImage(girlFaces[0], 50, 14, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 5, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 2) {
				dialogText = "的确不错~不过接下来可是最难的“沙之地”，通过的人到现在还屈";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 3) {
				dialogText = "指可数~";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 4, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 4) {
				dialogText = "。。。。。。啊~？！";
				g.drawImage(girlFaces[2], 50, 15, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 5) {
				dialogText = "好吧~我一定要坚持到底！";
				g.drawImage(girlFaces[0], 50, 14, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 2, 10, 140, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 6) {
				dialogText = "很好！~记住一定要快哦~不然我马上就能逮到你的！开始！";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 7, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			}
		} else if (GameData.level == 4) {
			if (dialogStep == 0) {
				dialogText = "恭喜你~你终于通关了~";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 11, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 1) {
				dialogText = "哦~~~~~~太好喽~";
				g.drawImage(girlFaces[1], 13, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 11, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 2) {
				dialogText = "如果你以后需要继续努力的话，还可以去生存模式里训练，那里可是";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 10, 10, 10, 140, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 20, 10, 10, 160, Graphics.TOP
						| Graphics.LEFT);
			} else if (dialogStep == 3) {
				dialogText = "没有尽头的哦，加油!";
				g.drawImage(teacherImage, 16, 12, Graphics.TOP
						| Graphics.LEFT);
				g.drawSubstring(dialogText, 0, 10, 10, 120, Graphics.TOP
						| Graphics.LEFT);
			}
		}

		clearInputs();
	}

	/**
	 * Level-cleared banner with two alternating frames. Tick 1 raises GameData.level and saves it,
	 * so the new level is kept even if the player quits now. After tick 30 a continued story
	 * (extraMode) below level 4 starts the next level at once; anything else goes to
	 * SCENE_GATE_CHECK.
	 */
	public void drawPassScreen(Graphics g) {
		smsTicks++;
		clearInputs();
		if (passSprite == null) {
			passSprite = new SpriteSheet("pass.png", 2, 1);
		}
		if (smsTicks % 2 == 0) {
			passSprite.drawFrame(0, g, 50, 85);
		} else {
			passSprite.drawFrame(1, g, 50, 85);
		}
		if (smsTicks == 1) {
			GameData.level++;
			saveProgress();// 存储游戏进度
		}
		if (smsTicks > 30) {
			GameData.gameRunning = false;
			if (GameData.extraMode && GameData.level != 4) {
				dialogPage = 0;
				startNewGame();
				loadStageImages();
				setSceneState(SCENE_CONTINUE);
			} else {
				setSceneState(SCENE_GATE_CHECK);
			}
			dialogStep = 0;
			passSprite = null;
		}
	}

	/**
	 * Ready pause before play: draws the field, player and chaser for up to 15 frames, then a key
	 * or the timeout starts play the same way the tip screen does.
	 */
	public void drawFallScene(Graphics g) {
		sceneTimer++;
		drawGameField(g);
		drawPlayerSprite(g);
		drawTargetMarker(g);
		if (pressedKeys != 0) {
			setSceneState(SCENE_TRAP);
			setSubState(SCENE_CATCH);
			GameData.updatePaused = false;
			GameData.gameRunning = true;
		}
		if (sceneTimer > 15) {
			setSceneState(SCENE_TRAP);
			setSubState(SCENE_CATCH);// 开始游戏
			GameData.updatePaused = false;
			GameData.gameRunning = true;
		}
	}

	/**
	 * Jump with no matching stake. It shows the jump frames of drawJumpAnimation, 12 px up at
	 * mid-air instead of 18, then moves the player to jumpCol in the next row with the fall sound
	 * and draws the down pose. Tick 16 goes to the result screen with deathType 25; no cell is
	 * marked and no score or weight change is applied.
	 */
	public void drawStepAnimation(Graphics g) {
		GameData.gameRunning = false;
		actionTick++;
		tStandSprite
				.drawFrame(
						animFrame % 2,
						g,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
								+ scrollOffset + GameData.markDX,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
								+ scrollOffset + GameData.markDY);
		if (actionTick == 1) {
			playerJumpSprite
					.drawFrame(
							0,
							g,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.playerDX - 1,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.playerDY - 7);
		} else if (actionTick == 2) {
			playerJumpSprite
					.drawFrame(
							1,
							g,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset
									+ (GameData.cellPos[GameData.playerRow + 1][GameData.jumpCol][0] - GameData.cellPos[GameData.playerRow][GameData.playerCol][0])
									/ 2 + GameData.playerDX - 1,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset
									+ (GameData.cellPos[GameData.playerRow + 1][GameData.jumpCol][1] - GameData.cellPos[GameData.playerRow][GameData.playerCol][1])
									/ 2 + GameData.playerDY - 12);
		} else {
			if (actionTick == 3) {
				GameData.playerRow++;
				GameData.playerCol = GameData.jumpCol;
				if (GameData.soundOn) {
					playSound(2);
				}
			}
			if (GameData.bodyState == 1) {
				if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
					g.drawImage(
							playerDownImage,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.kind1DX + 4,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.kind1DY + 14,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(
							playerDownImage,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.kind2DX + 4,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.kind2DY + 14,
							Graphics.TOP | Graphics.LEFT);
				}
			} else if (GameData.bodyState == 3) {
				if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
					g.drawImage(
							playerDownImage,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.kind1DX + 3,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.kind1DY + 10,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(
							playerDownImage,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
									+ scrollOffset + GameData.kind2DX + 3,
							GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
									+ scrollOffset + GameData.kind2DY + 10,
							Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// In body states other than 1 and 3, the down pose alternates with the parity of
				// actionTick.
				if (actionTick % 2 == 1) {
					if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
						playerDownSprite
								.drawFrame(
										0,
										g,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
												+ scrollOffset
												+ GameData.kind1DX + 4,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
												+ scrollOffset
												+ GameData.kind1DY + 10);
					} else {
						playerDownSprite
								.drawFrame(
										0,
										g,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
												+ scrollOffset
												+ GameData.kind2DX + 4,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
												+ scrollOffset
												+ GameData.kind2DY + 10);
					}
				} else {
					if (GameData.cells[GameData.playerRow][GameData.playerCol][0] == 1) {
						playerDownSprite
								.drawFrame(
										1,
										g,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
												+ scrollOffset
												+ GameData.kind1DX + 4,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
												+ scrollOffset
												+ GameData.kind1DY + 10);
					} else {
						playerDownSprite
								.drawFrame(
										1,
										g,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
												+ scrollOffset
												+ GameData.kind2DX + 4,
										GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
												+ scrollOffset
												+ GameData.kind2DY + 10);
					}
				}
			}
			if (actionTick > 15) {
				setSceneState(SCENE_LEVEL_RESULT);
				resultTimer = 0;
				GameData.deathType = 25;
			}
		}
	}

	/**
	 * Hint screen shown instead of endless mode; bit 17 returns to the title.
	 */
	public void drawUnlockHint(Graphics g) {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		g.drawImage(menuBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		g.setFont(textFont);
		g.setColor(0x8e8e8e);
		g.drawString("进入第三关才能开启生存模式", 15, 100, Graphics.TOP
				| Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("进入第三关才能开启生存模式", 15 + 1, 100 + 1, Graphics.TOP
				| Graphics.LEFT);
		if (consumeKey((byte) 17)) {
			setSceneState(SCENE_TITLE);
			clearInputs();
		}
	}

	/**
	 * Down-pose ending: the player stands on tick 1, drops with the fall sound on tick 2 and lies
	 * down from tick 3, while the chaser idles; tick 16 goes to the result screen with deathType
	 * 30.
	 */
	public void drawTrapAnimation(Graphics g) {
		actionTick++;
		GameData.gameRunning = false;
		tStandSprite
				.drawFrame(
						animFrame % 2,
						g,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
								+ scrollOffset + GameData.markDX,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
								+ scrollOffset + GameData.markDY);
		if (actionTick < 2) {
			g.drawImage(
					playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset
							+ GameData.playerDX,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY, Graphics.TOP
							| Graphics.LEFT);
		} else if (actionTick < 3) {
			playerDownSprite.drawFrame(0, g, GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
					+ scrollOffset + GameData.playerDX - 7,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY - 2);
			if (GameData.soundOn) {
				playSound(2);
			}
		} else {
			playerDownSprite.drawFrame(1, g, GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
					+ scrollOffset + GameData.playerDX - 7,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY - 2);
			if (actionTick > 15) {
				setSceneState(SCENE_LEVEL_RESULT);
				resultTimer = 0;
				GameData.deathType = 30;
			}
		}
	}

	/**
	 * Ending where the idle pose and ring show on tick 1 while the fall sound starts, down frame 0
	 * shows on ticks 2 to 4 and frame 1 after; tick 16 goes to the result screen with deathType
	 * 24.
	 */
	public void drawEatAnimation(Graphics g) {
		GameData.gameRunning = false;
		actionTick++;
		tStandSprite
				.drawFrame(
						animFrame % 2,
						g,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
								+ scrollOffset + GameData.markDX,
						GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
								+ scrollOffset + GameData.markDY);
		if (actionTick < 2) {
			g.drawImage(
					playerStandImages[GameData.cells[GameData.playerRow][GameData.playerCol][0] - 1],
					GameData.cellPos[GameData.playerRow][GameData.playerCol][0] + scrollOffset
							+ GameData.playerDX,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY, Graphics.TOP
							| Graphics.LEFT);
			if (GameData.bodyState == 1 && ringSprite != null) {
				ringSprite
						.drawFrame(
								actionTick % 2,
								g,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
										+ scrollOffset + GameData.playerDX
										+ 3,
								GameData.cellPos[GameData.playerRow][GameData.playerCol][1]
										+ scrollOffset + GameData.playerDY
										- 5);
			}
			if (GameData.soundOn) {
				playSound(2);
			}
		} else if (actionTick < 5) {
			playerDownSprite.drawFrame(0, g, GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
					+ scrollOffset + GameData.playerDX - 7,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY + 5);
		} else {
			playerDownSprite.drawFrame(1, g, GameData.cellPos[GameData.playerRow][GameData.playerCol][0]
					+ scrollOffset + GameData.playerDX - 7,
					GameData.cellPos[GameData.playerRow][GameData.playerCol][1] + scrollOffset
							+ GameData.playerDY + 5);
			if (actionTick > 15) {
				setSceneState(SCENE_LEVEL_RESULT);
				resultTimer = 0;
				GameData.deathType = 24;
			}
		}
	}

	/**
	 * Keeps five petals falling: each live petal updates and draws, and it is removed once its age
	 * reaches 20. An empty slot gets a new petal of type 1 or 2 and replaces the shared flower
	 * sprite with one of two images picked at random, so every petal changes picture whenever one
	 * is reborn. randomNext is never negative, so % 2 gives 0 or 1.
	 */
	public void drawBubbles(Graphics g) {

		for (int i = 0; i < petals.length; ++i) {
			if (petals[i] != null) {
				petals[i].update();
				if (flowerSprite != null) {
					petals[i].draw(g, flowerSprite);
				}
				if (petals[i].age == 20) {
					petals[i] = null;
				}
			} else {
				petals[i] = new Petal((byte) (randomNext() % 2 + 1));
				flowerSprite = new SpriteSheet("flower" + randomNext() % 2
						+ ".png", 4, 1);
			}
		}
	}

	/**
	 * Returns the first column of row prevCol + 1 whose item is -1, the mark of a cell the player
	 * has stood on, so the chaser follows the player's path; it returns 0 when the row has no such
	 * cell.
	 */
	public int findFreeColumn() {
		int v = 0;
		for (colIndex = 0; colIndex < 5; colIndex++) {
			if (GameData.cells[GameData.prevCol + 1][colIndex][1] == -1) {
				v = colIndex;
				break;
			}
		}
		return v;
	}

	/**
	 * Loads the help screen's art when missing.
	 */
	public void loadCommonImages() {
		if (menuBackImage == null) {
			menuBackImage = loadPngImage("menuback.png");
		}
		if (commonBackImage == null) {
			commonBackImage = loadPngImage("commonback.png");
		}
		if (buttonSprite == null) {
			buttonSprite = new SpriteSheet("button.png", 2, 1);
		}
		if (helpImage == null) {
			helpImage = loadPngImage("help.png");
		}
	}

	/**
	 * Loads the art for the current stage and body state. The background and the four stake
	 * pictures follow GameData.stageIndex (every value above 4 shares the last set), and the
	 * player's images follow GameData.bodyState; items, digits and chaser art load only when
	 * missing. It leaves playerDownImage and ringSprite null, the set body states 0, 2 and 4 use,
	 * which fits the state 2 that startNewGame sets.
	 */
	public void loadStageImages() {
		if (stageBackImage != null) {
			stageBackImage = null;
		}
		stageBackImage = loadPngImage("back" + GameData.stageIndex + ".png");
		if (stubImages[0] != null) {
			stubImages[0] = null;
		}
		if (stubImages[1] != null) {
			stubImages[1] = null;
		}
		if (stubImages[2] != null) {
			stubImages[2] = null;
		}
		if (stubImages[3] != null) {
			stubImages[3] = null;
		}
		if (GameData.stageIndex == 0) {
			stubImages[0] = loadPngImage("stub11.png");
			stubImages[1] = loadPngImage("stub12.png");
			stubImages[2] = loadPngImage("stub23.png");
			stubImages[3] = loadPngImage("stub22.png");

		} else if (GameData.stageIndex == 1) {
			stubImages[0] = loadPngImage("stub13.png");
			stubImages[1] = loadPngImage("stub10.png");
			stubImages[2] = loadPngImage("stub21.png");
			stubImages[3] = loadPngImage("stub20.png");
		} else if (GameData.stageIndex == 2) {
			stubImages[0] = loadPngImage("stub13.png");
			stubImages[1] = loadPngImage("stub12.png");
			stubImages[2] = loadPngImage("stub21.png");
			stubImages[3] = loadPngImage("stub22.png");
		} else if (GameData.stageIndex == 3) {
			stubImages[0] = loadPngImage("stub13.png");
			stubImages[1] = loadPngImage("stub10.png");
			stubImages[2] = loadPngImage("stub21.png");
			stubImages[3] = loadPngImage("stub23.png");
		} else if (GameData.stageIndex == 4) {
			stubImages[0] = loadPngImage("stub13.png");
			stubImages[1] = loadPngImage("stub12.png");
			stubImages[2] = loadPngImage("stub21.png");
			stubImages[3] = loadPngImage("stub22.png");
		} else {
			stubImages[0] = loadPngImage("stub10.png");
			stubImages[1] = loadPngImage("stub12.png");
			stubImages[2] = loadPngImage("stub20.png");
			stubImages[3] = loadPngImage("stub23.png");
		}

		if (itemImages[0] == null) {
			itemImages[0] = loadPngImage("baozi.png");
		}
		if (itemImages[1] == null) {
			itemImages[1] = loadPngImage("jitui.png");
		}
		if (itemImages[2] == null) {
			itemImages[2] = loadPngImage("hanbao.png");
		}
		if (edgeImages[0] == null) {
			edgeImages[0] = loadPngImage("leftdown.png");
		}
		if (edgeImages[1] == null) {
			edgeImages[1] = loadPngImage("rightup.png");
		}
		if (perfectSprite == null) {
			perfectSprite = new SpriteSheet("perfect.png", 2, 1);
		}
		if (pealSprite == null) {
			pealSprite = new SpriteSheet("peal.png", 2, 1);
		}
		if (numberSprites[0] == null) {
			numberSprites[0] = new SpriteSheet("weight.png", 10, 0);
		}
		if (numberSprites[1] == null) {
			numberSprites[1] = new SpriteSheet("score.png", 10, 0);
		}
		if (numberSprites[2] == null) {
			numberSprites[2] = new SpriteSheet("count.png", 10, 0);
		}
		if (playerStandImages[0] != null) {
			playerStandImages[0] = null;
		}
		playerStandImages[0] = loadPngImage("p_stand" + GameData.bodyState
				+ "1.png");
		if (playerStandImages[1] != null) {
			playerStandImages[1] = null;
		}
		playerStandImages[1] = loadPngImage("p_stand" + GameData.bodyState
				+ "2.png");
		if (teacherStandImages[0] == null) {
			teacherStandImages[0] = loadPngImage("t_stand1.png");
		}
		if (teacherStandImages[1] == null) {
			teacherStandImages[1] = loadPngImage("t_stand2.png");
		}
		if (playerJumpSprite != null) {
			playerJumpSprite = null;
		}
		playerJumpSprite = new SpriteSheet("p_jump" + GameData.bodyState
				+ ".png", 2, 1);
		if (playerStandSprite != null) {
			playerStandSprite = null;
		}
		playerStandSprite = new SpriteSheet("p_stand" + GameData.bodyState
				+ ".png", 2, 1);
		// The chaser's stand sprite is created together with its jump sprite, keyed on the jump
		// sprite alone; releaseStageImages clears only the jump sprite, so both are rebuilt here.
		if (tJumpSprite == null) {
			tJumpSprite = new SpriteSheet("t_jump.png", 2, 1);
			tStandSprite = new SpriteSheet("t_stand.png", 2, 1);
		}
		if (catchSprite == null) {
			catchSprite = new SpriteSheet("catch.png", 3, 1);
		}
		if (playerDownSprite != null) {
			playerDownSprite = null;
		}
		playerDownSprite = new SpriteSheet("p_down" + GameData.bodyState
				+ ".png", 2, 1);
		playerDownImage = null;
		ringSprite = null;
		if (gameOverImage == null) {
			gameOverImage = loadPngImage("gameover1.png");
		}
	}

	/**
	 * Loads every menu, settings, help and ranking image not already present and drops the cover;
	 * releaseMenuImages frees the same group.
	 */
	public void loadMenuImages() {
		if (coverImage != null) {
			coverImage = null;
		}
		if (arrowSprite== null) {
			arrowSprite = new SpriteSheet("arrow.png", 2, 1);
		}
		if (flowerSprite== null) {
			flowerSprite = new SpriteSheet("flower" + randomNext() % 2
					+ ".png", 4, 1);
		}
		if (menuBackImage== null) {
			menuBackImage = loadPngImage("menuback.png");

		}
		if (chooseMenuImage== null) {
			chooseMenuImage = loadPngImage("choose.png");
		}
		if (wordSprite== null) {
			wordSprite = new SpriteSheet("word.png", 9, 1);
		}
		if (selectSprite== null) {
			selectSprite = new SpriteSheet("select.png", 9, 1);
		}
		if (chooseBackImage== null) {
			chooseBackImage = loadPngImage("chooseback.png");
		}
		if (beginImage== null) {
			beginImage = loadPngImage("begin.png");
		}
		if (fileImage== null) {
			fileImage = loadPngImage("file.png");
		}
		if (setHelpImage== null) {
			setHelpImage = loadPngImage("sethelp.png");
		}
		if (exitImage== null) {
			exitImage = loadPngImage("exit.png");
		}
		if (musicChooseImage== null) {
			musicChooseImage = loadPngImage("musicchoose.png");
		}
		if (fileChooseImage== null) {
			fileChooseImage = loadPngImage("filechoose.png");
		}
		if (commonBackImage== null) {
			commonBackImage = loadPngImage("commonback.png");
		}
		if (boxImage== null) {
			boxImage = loadPngImage("box.png");
		}
		if (setImage== null) {
			setImage = loadPngImage("set.png");
		}
		if (musicSprite== null) {
			musicSprite = new SpriteSheet("music.png", 2, 1);
		}
		if (onOffSprite== null) {
			onOffSprite = new SpriteSheet("onoff.png", 2, 1);
		}
		if (buttonSprite== null) {
			buttonSprite = new SpriteSheet("button.png", 2, 1);
		}
		if (helpImage== null) {
			helpImage = loadPngImage("help.png");
		}
		if (rankImage== null) {
			rankImage = loadPngImage("rank.png");
		}
		if (rankNumSprite== null) {
			rankNumSprite = new SpriteSheet("rank_num.png", 8, 1);
		}
		if (titleSprite== null) {
			titleSprite = new SpriteSheet("title.png", 4, 0);
		}
	}

	public final byte getPendingCommand() {
		return pendingCommand;
	}

	/**
	 * Non-negative random int: shifting left and then logically right clears the sign bit, the
	 * same as masking with 0x7FFFFFFF; -1, for example, becomes 2147483647.
	 */
	public static int randomNext() {
		return random.nextInt() << 1 >>> 1;
	}

	/**
	 * Value from low to high inclusive; high - low + 1 must be positive. Example: randomRange(0,
	 * 5) is randomNext() % 6.
	 */
	public static int randomRange(int low, int high) {
		return randomNext() % (high - low + 1) + low;
	}

	public final byte getSceneState() {
		return sceneState;
	}

	public final byte getSubState() {
		return subState;
	}

	/**
	 * When the canvas is hidden during play, the game is paused and SCENE_PAUSED is set, once, so
	 * the player comes back to the pause menu.
	 */
	protected void hideNotify() {
		if (GameData.gameRunning) {
			if (this.getSceneState() != SCENE_PAUSED) {
				GameData.updatePaused = true;
				setSceneState(SCENE_PAUSED);
			}
		}
	}

	/**
	 * True when keyBit was pressed. A bit in pressedKeys is cleared on first read, but the same
	 * bit in heldKeys keeps returning true until clearInputs, so two reads in one frame both see
	 * the key unless clearInputs runs between them.
	 */
	public boolean consumeKey(byte keyBit) {
		if (((pressedKeys >>> keyBit) & 1) == 1) {
			pressedKeys &= ~(1 << keyBit);
			return true;
		}
		if (((heldKeys >>> keyBit) & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Maps each key to one bit: digits 0 to 9 to bits 0 to 9, star to 15, pound to 16, key codes
	 * 21, 22 and 20 to bits 17, 18 and 19, and the game actions left, up, right, down and fire to
	 * bits 10 to 14. A key that also has a game action sets both its key bit and its action bit.
	 */
	protected void keyPressed(int keyCode) {
		switch (keyCode) {// 按键码对应的位
		case 20:// 设备软键
			heldKeys |= 1 << 19;
			break;
		case 21:
			heldKeys |= 1 << 17;
			break;
		case 22:
			heldKeys |= 1 << 18;
			break;
		case KEY_POUND:
			heldKeys |= 1 << 16;
			break;
		case KEY_STAR:
			heldKeys |= 1 << 15;
			break;
		case KEY_NUM0:
			heldKeys |= 1 << 0;
			break;
		case KEY_NUM1:
			heldKeys |= 1 << 1;
			break;
		case KEY_NUM2:
			heldKeys |= 1 << 2;
			break;
		case KEY_NUM3:
			heldKeys |= 1 << 3;
			break;
		case KEY_NUM4:
			heldKeys |= 1 << 4;
			break;
		case KEY_NUM5:
			heldKeys |= 1 << 5;
			break;
		case KEY_NUM6:
			heldKeys |= 1 << 6;
			break;
		case KEY_NUM7:
			heldKeys |= 1 << 7;
			break;
		case KEY_NUM8:
			heldKeys |= 1 << 8;
			break;
		case KEY_NUM9:
			heldKeys |= 1 << 9;
			break;
		default:
			break;
		}
		switch (getGameAction(keyCode)) {// 游戏动作键
		case UP:
			heldKeys |= 1 << 11;
			break;
		case LEFT:
			heldKeys |= 1 << 10;
			break;
		case RIGHT:
			heldKeys |= 1 << 12;
			break;
		case DOWN:
			heldKeys |= 1 << 13;
			break;
		case FIRE:
			heldKeys |= 1 << 14;
			break;
		default:
			break;
		}
		// pressedKeys becomes a copy of heldKeys, so any bits consumed since the last clearInputs
		// come back on a new press.
		pressedKeys = heldKeys;
	}

	/**
	 * Reads the saved level as one int from the record named gate. It returns true whenever the
	 * record exists, even if reading fails, in which case GameData.level stays as it was.
	 */
	protected boolean loadProgress() {

		byte[] stage = GameData.storeData(true, null, "gate");
		if (stage != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(stage);
				DataInputStream dis = new DataInputStream(bais);
				GameData.level = dis.readInt();
				bais.close();
				dis.close();
				bais = null;
				dis = null;
			} catch (Exception e) {
			}

			return true;
		}
		return false;
	}

	/**
	 * Rebuilds a PNG from a resource. The first short is the body length L; the next four bytes,
	 * each XORed with one byte of the key string, become the low two bytes of the IHDR width and
	 * height; L more bytes are copied from offset 24. The method writes the signature, the IHDR
	 * length and type and a closing IEND chunk with its CRC itself, so widths or heights above
	 * 65535 cannot be stored. Any read or decode failure is logged with the path and returns null.
	 */
	public static Image loadPngImage(String path) {
		byte[] pass = ("baby").getBytes();
		Image cacheImage = null;
		InputStream inputImage = null;
		DataInputStream dataImage = null;
		byte[] data = null; // 存放解密后PNG数据
		short length = 0; // 加密后数据长度

		try {
			inputImage = new Object().getClass().getResourceAsStream("/" + path);

			dataImage = new DataInputStream(inputImage);
			length = dataImage.readShort(); // 读取加密PNG数据的长度
			// 24 header bytes, L body bytes and 12 IEND bytes make L + 36; for L = 1000 the buffer
			// is 1036 bytes, with the body at 24 to 1023 and IEND at 1024 to 1035.
			data = new byte[length + 36];

			// 首先确定PNG头的宽与高
			data[18] = (byte) (dataImage.readByte() ^ pass[0]);
			data[19] = (byte) (dataImage.readByte() ^ pass[1]);
			data[22] = (byte) (dataImage.readByte() ^ pass[2]);
			data[23] = (byte) (dataImage.readByte() ^ pass[3]);

			// PNG签名
			data[0] = (byte) 0x89;
			data[1] = 80;
			data[2] = 78;
			data[3] = 71;
			data[11] = 13; // IHDR长度
			data[4] = 13;
			data[7] = 10;
			data[5] = 10;
			data[6] = 26;
			data[13] = 72;
			data[15] = 82;
			data[12] = 73; // IHDR
			data[data.length - 8] = 73; // IEND
			data[data.length - 7] = 69;
			data[data.length - 6] = 78;
			data[14] = 68;
			data[data.length - 5] = 68;
			data[data.length - 4] = (byte) 0xAE; // IEND的CRC
			data[data.length - 3] = 66;
			data[data.length - 2] = 96;
			data[data.length - 1] = (byte) 0x82;

			dataImage.readFully(data, 24, length); // 读取加密PNG图的正片数据

			cacheImage = Image.createImage(data, 0, data.length);

		} catch (Exception e) {
			System.out
					.println("File :" + path + " Password or Path is false.");
		} finally {
			try {
				if (inputImage != null) {
					inputImage.close();
				}
			} catch (Exception e) {
			}
		}
		return cacheImage;
	}

	/**
	 * Replaces the three rank arrays with eight entries read as name, score and date from the
	 * record named rank. A record that ends early still returns true and leaves the unread entries
	 * null or 0.
	 */
	protected boolean loadRankTable() {
		byte[] stage = GameData.storeData(true, null, "rank");
		if (stage != null) {
			rankNames = new String[8];
			rankScores = new int[8];
			rankDates = new String[8];
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(stage);
				DataInputStream dis = new DataInputStream(bais);

				for (rowIndex = 0; rowIndex < rankNames.length; ++rowIndex) {
					rankNames[rowIndex] = dis.readUTF();
					rankScores[rowIndex] = dis.readInt();
					rankDates[rowIndex] = dis.readUTF();
				}
				bais.close();
				dis.close();
				bais = null;
				dis = null;
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves the 9-row window over the stage. dir > 0 shifts rows up by one and fills row 8 from
	 * stageCells[stageCursor], moving player and chaser with the view; dir < 0 shifts rows down
	 * and refills row 0; dir == 0 resets the window for a new level. Cell field [2] alternates
	 * between neighbouring rows, so the stake pictures alternate down the screen.
	 */
	public void shiftColumns(int dir) {
		if (dir > 0) {
			// On the stage's last row, its tail is kept in savedCells, the next stage is built and
			// filled, and the cursor restarts so the increment below reads row 0 of the new stage;
			// cacheLength 12 tells the backward refill that the cache holds rows.
			if (GameData.stageCursor == 99) {
				restoreStageCache();
				GameData.cacheLength = 12;
				generateStage();
				placeRandomItems();
				GameData.stageCursor = -1;
			}

			GameData.stageCursor++;
			// Player and chaser stay on their stage cells, so their window rows drop by one; the
			// player is clamped at row 0.
			GameData.playerRow--;
			GameData.prevCol--;
			if (GameData.playerRow < 0) {
				GameData.playerRow = 0;
			}
			// A chaser pushed off the top is put back on row 0 at the column of the player's trail
			// in row 1, unless a catch is under way (SCENE_TIMEOUT), when it stays at -1.
			if (GameData.prevCol < 0) {
				GameData.prevCol = -1;
				if (getSceneState() != SCENE_TIMEOUT) {
					GameData.prevCol++;
					GameData.prevRow = findFreeColumn();
				}
			}
			for (rowIndex = 1; rowIndex < 9; rowIndex++) {
				for (colIndex = 0; colIndex < 5; colIndex++) {
					GameData.cells[rowIndex - 1][colIndex][0] = GameData.cells[rowIndex][colIndex][0];
					GameData.cells[rowIndex - 1][colIndex][1] = GameData.cells[rowIndex][colIndex][1];
					GameData.cells[rowIndex - 1][colIndex][2] = GameData.cells[rowIndex][colIndex][2];
				}
			}
			for (colIndex = 0; colIndex < 5; colIndex++) {
				GameData.cells[8][colIndex][0] = GameData.stageCells[GameData.stageCursor][colIndex][0];
				GameData.cells[8][colIndex][1] = GameData.stageCells[GameData.stageCursor][colIndex][1];
				// The new row's picture variant is the opposite of the row above it.
				if (GameData.cells[7][colIndex][2] == 1) {
					GameData.cells[8][colIndex][2] = 0;
				} else {
					GameData.cells[8][colIndex][2] = 1;
				}
			}
		} else if (dir < 0) {
			// Reverse of a forward step: cursor, player and chaser move one row the other way with
			// no clamping, and row 0 takes the stage row eight behind the cursor.
			GameData.stageCursor--;
			GameData.playerRow++;
			GameData.prevCol++;

			for (rowIndex = 8; rowIndex > 0; rowIndex--) {
				for (colIndex = 0; colIndex < 5; colIndex++) {
					GameData.cells[rowIndex][colIndex][0] = GameData.cells[rowIndex - 1][colIndex][0];
					GameData.cells[rowIndex][colIndex][1] = GameData.cells[rowIndex - 1][colIndex][1];
					GameData.cells[rowIndex][colIndex][2] = GameData.cells[rowIndex - 1][colIndex][2];
				}
			}
			for (colIndex = 0; colIndex < 5; colIndex++) {
				if (GameData.cacheLength > 0) {
					// Backward refill of row 0. With a cache and a cursor of at most 7, the row
					// comes from savedCells[cacheLength + cursor - 7]; for example, cacheLength 12
					// and cursor 2 give savedCells[7]. Otherwise it is stageCells[cursor - 8],
					// eight rows behind the cursor, as a forward step lays it.
					if ((GameData.stageCursor - 7) <= 0) {
						GameData.cells[0][colIndex][0] = GameData.savedCells[GameData.cacheLength
								+ GameData.stageCursor - 7][colIndex][0];
						GameData.cells[0][colIndex][1] = GameData.savedCells[GameData.cacheLength
								+ GameData.stageCursor - 7][colIndex][1];
					} else {
						GameData.cells[0][colIndex][0] = GameData.stageCells[GameData.stageCursor - 8][colIndex][0];
						GameData.cells[0][colIndex][1] = GameData.stageCells[GameData.stageCursor - 8][colIndex][1];
					}
					if (GameData.cells[1][colIndex][2] == 0) {
						GameData.cells[0][colIndex][2] = 1;
					} else {
						GameData.cells[0][colIndex][2] = 0;
					}
				} else {
					// Without a cache, rows before the stage start come in empty.
					if ((GameData.stageCursor - 8) < 0) {
						GameData.cells[0][colIndex][0] = 0;
						GameData.cells[0][colIndex][1] = 0;
						GameData.cells[0][colIndex][2] = 0;
					} else {
						GameData.cells[0][colIndex][0] = GameData.stageCells[GameData.stageCursor - 8][colIndex][0];
						GameData.cells[0][colIndex][1] = GameData.stageCells[GameData.stageCursor - 8][colIndex][1];
						if (GameData.cells[1][colIndex][2] == 0) {
							GameData.cells[0][colIndex][2] = 1;
						} else {
							GameData.cells[0][colIndex][2] = 0;
						}
					}
				}
			}
		} else {
			// Reset: player on window row 3 and chaser on row 2, both in column 2. The cursor on
			// stage row 5 makes window rows 3 to 8 show stage rows 0 to 5, and rows 0 to 2 stay
			// empty.
			GameData.prevCol = 2;
			GameData.playerRow = 3;
			GameData.stageCursor = 5;
			GameData.playerCol = 2;
			GameData.prevRow = 2;

			int foundColumn = 0;
			// The start cell must stay bare, so an item already there moves to another stake with
			// no item in stage row 0, or, when none is free, further down the stage.
			if (GameData.stageCells[0][2][1] > 0) {
				for (colIndex = 0; colIndex < 5; colIndex++) {
					if (colIndex == 2) {
						continue;
					}
					if (GameData.stageCells[0][colIndex][1] == 0
							&& GameData.stageCells[0][colIndex][0] != 0) {
						GameData.stageCells[0][colIndex][1] = GameData.stageCells[0][2][1];
						foundColumn = 1;
						break;
					}
				}
				if (foundColumn == 0) {
					for (rowIndex = 1; rowIndex < 20; rowIndex++) {
						for (colIndex = 0; colIndex < 5; colIndex++) {
							if (GameData.stageCells[rowIndex][colIndex][0] != 0
									&& GameData.stageCells[rowIndex][colIndex][1] == 0) {
								GameData.stageCells[rowIndex][colIndex][1] = GameData.stageCells[0][2][1];
								break;
							}
						}
					}
				}
			}

			// -1 marks the start cell as visited, which findFreeColumn relies on to place the
			// chaser.
			GameData.stageCells[0][2][1] = (byte) (-1);

			for (rowIndex = 0; rowIndex < 3; rowIndex++) {
				for (colIndex = 0; colIndex < 5; colIndex++) {
					GameData.cells[rowIndex][colIndex][0] = 0;
					GameData.cells[rowIndex][colIndex][1] = 0;
					GameData.cells[rowIndex][colIndex][2] = 0;
				}
			}
			for (rowIndex = 3; rowIndex < 9; rowIndex++) {
				for (colIndex = 0; colIndex < 5; colIndex++) {
					GameData.cells[rowIndex][colIndex][0] = GameData.stageCells[rowIndex - 3][colIndex][0];
					GameData.cells[rowIndex][colIndex][1] = GameData.stageCells[rowIndex - 3][colIndex][1];
					// The picture variant alternates by window row: odd rows get 1, even rows 0.
					GameData.cells[rowIndex][colIndex][2] = (byte) (rowIndex % 2);
				}
			}
		}
	}

	/**
	 * Shifts the window one row toward keeping the player on window row 5: below 5 it shifts back,
	 * above 5 forward, and on 5 it does nothing.
	 */
	public void advanceColumn() {
		if (GameData.playerRow != 5) {
			if (GameData.playerRow < 5) {
				shiftColumns(-1);
			} else {
				shiftColumns(1);
			}
		}
	}

	/**
	 * Carries out main-menu entry menuAction. 0 starts the story from level 0 and 1 continues it
	 * in extraMode. 2 picks endless mode, going straight to SCENE_MAIN_MENU when failCount is 3 or
	 * more and through SCENE_STORY otherwise. 3 to 7 open other screens, and 8 stops the music and
	 * the frame loop and calls midlet.quitGame.
	 */
	private void handleMenuAction() {
		switch (menuAction) {
		case 0:
			releaseMenuImages();
			GameData.level = 0;
			GameData.storyMode = true;
			GameData.extraMode = false;
			setSceneState(SCENE_MAIN_MENU);
			break;
		case 1:
			releaseMenuImages();
			GameData.storyMode = true;
			GameData.extraMode = true;
			setSceneState(SCENE_MAIN_MENU);
			break;
		case 2:
			releaseMenuImages();
			GameData.storyMode = false;
			if (failCount >= 3) {
				setSceneState(SCENE_MAIN_MENU);
				break;
			}
			setSceneState(SCENE_STORY);
			break;
		case 3:
			setSceneState(SCENE_OPTIONS);
			break;
		case 4:
			setSceneState(SCENE_SETTINGS);

			menuCursor = 0;
			musicOn = GameData.musicOn;
			soundOn = GameData.soundOn;
			break;
		case 5:
			setSceneState(SCENE_NAME_SAVE);
			break;
		case 6:
			setSceneState(SCENE_TOWN);
			break;
		case 7:
			setSceneState(SCENE_STEP);
			break;
		case 8:// 退出
			releaseMenuImages();

			try {
				players[0].stop();
				players[0].deallocate();

			} catch (Exception e) {
			}
			stopThread();
			midlet.quitGame();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets weight, body state, score, steps and scroll, and picks the stage art index: the level
	 * in story mode, a random 0 to 5 in endless mode. The order matters: generateStage sets stake
	 * kinds and clears items, placeRandomItems adds items, and shiftColumns(0) clears the start
	 * cell and fills the window. loadStageImages must run afterwards for the new stageIndex and
	 * body state, as the callers here do.
	 */
	public void startNewGame() {
		GameData.weight = GameData.startWeight;
		GameData.bodyState = 2;
		setPendingCommand((byte) 0);
		GameData.steps = 0;
		actionPhase = 0;
		GameData.score = 0;
		scrollOffset = 0;
		if (GameData.storyMode) {
			GameData.stageIndex = GameData.level;
		} else {
			GameData.stageIndex = randomRange(0, 5);
		}
		generateStage();
		placeRandomItems();
		shiftColumns(0);
	}

	public void clearSmsConn() {
		smsConn = null;
	}

	/**
	 * In-play key handler: bit 18 pauses and returns true; while no jump runs, key 1 or 2 starts a
	 * jump toward a stake of that kind and returns false. clearInputs after the first jump key
	 * empties all bits, so pressing both keys in one frame jumps only once, toward a single stake.
	 */
	public boolean handleSoundKeys() {
		if (pressedKeys == 0) {
			return false;
		}

		boolean handled = false;

		if (consumeKey((byte) 18)) {
			setSceneState(SCENE_PAUSED);
			clearInputs();
			handled = true;
		}

		if (actionPhase == 0) {
			if (consumeKey((byte) 1)) {
				jumpKey = 1;
				checkJumpTarget((byte) 1);
				clearInputs();
				handled = false;
			}
			if (consumeKey((byte) 2)) {
				jumpKey = 2;
				checkJumpTarget((byte) 2);
				clearInputs();
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Main-menu keys: bit 14 or 17 confirms through actionPending and returns true; up and down
	 * cycle menuAction over 0 to 8. When GameData.level % 4 is 0 (level 0 or 4), entry 1 is
	 * skipped: down from 0 lands on 2 and up from 2 lands on 0.
	 */
	private boolean handleMenuNav() {
		if (pressedKeys == 0) {
			return false;
		}

		boolean handled = false;

		if (consumeKey((byte) 14) || consumeKey((byte) 17)) {
			GameData.actionPending = true;
			handled = true;
		} else if (consumeKey((byte) 11)) {
			menuAction--;
			if (menuAction < 0) {
				menuAction = 8;
			}
			if (GameData.level % 4 == 0 && menuAction == 1) {
				menuAction = 0;
			}
		} else if (consumeKey((byte) 13)) {
			menuAction++;
			if (menuAction > 8) {
				menuAction = 0;
			}
			if (GameData.level % 4 == 0 && menuAction == 1) {
				menuAction = 2;
			}
		}
		clearInputs();
		return handled;
	}

	/**
	 * Edits the rank name. Select (bits 17, 19 or key 5) types the key under the cursor into the
	 * current slot and moves right, wrapping after the third slot; back moves left without
	 * erasing. Bit 18 saves the entry, and the arrows move the cursor by 1 across or 7 up and
	 * down, wrapping over the 28 keys. Example: key 3 moved up becomes 3 - 7 + 28 = 24, the letter
	 * Y.
	 */
	protected boolean handleNameInput() {
		if (pressedKeys == 0) {
			return false;
		}
		Calendar cal = Calendar.getInstance();

		boolean handled = false;

		if (consumeKey((byte) 17) || consumeKey((byte) 19)
				|| consumeKey((byte) 5)) {
			switch (keyboardCursor) {
			case 26:// '_'
				if (nameChars == null) {
					nameChars = new char[3];
				}
				nameChars[nameIndex] = '_';
				if (nameIndex <= 2) {
					nameIndex++;
				}
				if (nameIndex == 3) {
					nameIndex = 0;
				}
				break;

			case 27:// 后退
				if (nameIndex > 0) {
					nameIndex--;
				}
				break;

			default:
				if (nameChars == null) {
					nameChars = new char[3];
				}
				nameChars[nameIndex] = (char) (65 + keyboardCursor);

				if (nameIndex <= 2) {
					nameIndex++;
				}
				if (nameIndex == 3) {
					nameIndex = 0;
				}
				break;
			}
		} else {
			if (consumeKey((byte) 18)) {
				setSceneState(SCENE_NAME_SAVE);
				if (nameChars == null) {
					nameChars = new char[3];
					nameChars[0] = 'A';
					nameChars[1] = 'A';
					nameChars[2] = 'A';
				}
				rankNames[7] = String.valueOf(nameChars);
				rankScores[7] = GameData.score;
				// The lowest entry, index 7, is overwritten and saveRanking re-sorts the table;
				// Calendar months count from 0, hence the + 1.
				rankDates[7] = (cal.get(Calendar.MONTH) + 1) + "/"
						+ cal.get(Calendar.DATE);
				saveRanking();
				// A score at or above the first unlock threshold goes to SCENE_WALK instead of the
				// table.
				if (GameData.score >= GameData.unlockScores[0]) {
					setSceneState(SCENE_WALK);
				} else {
					setSceneState(SCENE_RANK_TABLE);
				}
				nameChars = null;
				handled = true;
			}
			else if (consumeKey((byte) 10)) {
				keyboardCursor--;
				if (keyboardCursor < 0) {
					keyboardCursor = 27;
				}
			} else if (consumeKey((byte) 12)) {
				keyboardCursor++;
				if (keyboardCursor >= 28) {
					keyboardCursor = 0;
				}
			} else if (consumeKey((byte) 11)) {
				keyboardCursor -= 7;
				if (keyboardCursor < 0) {
					keyboardCursor += 28;
				}
			} else if (consumeKey((byte) 13)) {

				keyboardCursor += 7;
				if (keyboardCursor >= 28) {
					keyboardCursor -= 28;
				}
			}
		}
		clearInputs();
		return handled;
	}

	/**
	 * Bit 17 saves the working flags to GameData and bit 18 leaves without saving, both through
	 * actionPending. Up and down move between the music line (0) and the sound line (1), and left
	 * or right toggles the chosen line. Turning one on turns the other off, so this screen never
	 * leaves both on: with music on, toggling sound gives sound on and music off.
	 */
	private void handleSettingsInput() {
		if (consumeKey((byte) 17)) {
			GameData.actionPending = true;
			saveSettings();
			return;
		}
		if (consumeKey((byte) 18)) {
			GameData.actionPending = true;
			return;
		}
		if (consumeKey((byte) 11)) {
			menuCursor--;
			if (menuCursor < 0) {
				menuCursor = 1;
			}
		} else if (consumeKey((byte) 13)) {
			menuCursor++;
			if (menuCursor > 1) {
				menuCursor = 0;
			}
		}
		if (consumeKey((byte) 10) || consumeKey((byte) 12)) {
			if (menuCursor == 0) {
				if (musicOn) {
					musicOn = false;
				} else {
					musicOn = true;
					soundOn = false;
				}
			} else {
				if (soundOn) {
					soundOn = false;
				} else {
					soundOn = true;
					musicOn = false;
				}
			}
		}
		clearInputs();
	}

	/**
	 * Pause-menu keys: bit 14 or 17 confirms through actionPending and returns true; up and down
	 * cycle menuCursor over 0 to 3.
	 */
	private boolean handleStagePick() {
		if (pressedKeys == 0) {
			return false;
		}

		boolean handled = false;

		if (consumeKey((byte) 14) || consumeKey((byte) 17)) {
			GameData.actionPending = true;
			handled = true;
		} else if (consumeKey((byte) 11)) {
			menuCursor--;
			if (menuCursor < 0) {
				menuCursor = 3;
			}
		} else if (consumeKey((byte) 13)) {
			menuCursor++;
			if (menuCursor > 3) {
				menuCursor = 0;
			}
		}
		clearInputs();
		return handled;
	}

	private void saveSettings() {
		GameData.musicOn = musicOn;
		GameData.soundOn = soundOn;
	}

	/**
	 * Starts player index unless it is already playing: index 0 follows GameData.musicOn and the
	 * others GameData.soundOn. players[index] must exist, so loadSounds must have created it. A
	 * player freed by playerUpdate can start again, since start prefetches it anew.
	 */
	public void playSound(int index) {
		if (players[index].getState() != Player.STARTED) {
			try {
				if (index > 0) {
					if (GameData.soundOn) {
						players[index].start();
					}
				} else {
					if (GameData.musicOn) {
						players[index].start();
					}
				}
				System.out.println("play sound " + index);
			} catch (MediaException e) {
				System.out.println("sound " + index + " play fail");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frees a player when its clip ends; only the effect players 1 to 5 have this listener, so the
	 * looping music is not freed here.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		if (event == PlayerListener.END_OF_MEDIA) {// 结束状态
			try {
				System.out.println("shi fang ");
				player.stop();
				player.deallocate();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the menu background, button sprite and help image, then asks the collector to run.
	 */
	private void releaseImages() {
		if (menuBackImage != null) {
			menuBackImage = null;
		}
		if (buttonSprite != null) {
			buttonSprite = null;
		}
		if (helpImage != null) {
			helpImage = null;
		}
		System.gc();
	}

	/**
	 * Drops the in-game art loaded by loadStageImages; the teacher stand images, the chaser stand
	 * sprite and the player stand sprite stay loaded.
	 */
	public void releaseStageImages() {
		if (stageBackImage != null) {
			stageBackImage = null;
		}
		for (int i = 0; i < 4; i++) {
			if (stubImages[i] != null) {
				stubImages[i] = null;
			}
		}
		if (itemImages[0] != null) {
			itemImages[0] = null;
		}
		if (itemImages[1] != null) {
			itemImages[1] = null;
		}
		if (itemImages[2] != null) {
			itemImages[2] = null;
		}
		if (edgeImages[0] != null) {
			edgeImages[0] = null;
		}
		if (edgeImages[1] != null) {
			edgeImages[1] = null;
		}
		if (perfectSprite != null) {
			perfectSprite = null;
		}
		if (pealSprite != null) {
			pealSprite = null;
		}
		if (numberSprites[0] != null) {
			numberSprites[0] = null;
		}
		if (numberSprites[1] != null) {
			numberSprites[1] = null;
		}
		if (numberSprites[2] != null) {
			numberSprites[2] = null;
		}
		if (playerStandImages[0] != null) {
			playerStandImages[0] = null;
		}
		if (playerStandImages[1] != null) {
			playerStandImages[1] = null;
		}
		if (playerJumpSprite != null) {
			playerJumpSprite = null;
		}
		if (tJumpSprite != null) {
			tJumpSprite = null;
		}
		if (catchSprite != null) {
			catchSprite = null;
		}
		if (playerDownSprite != null) {
			playerDownSprite = null;
		}
		if (playerDownImage != null) {
			playerDownImage = null;
		}
		if (ringSprite != null) {
			ringSprite = null;
		}
		if (gameOverImage != null) {
			gameOverImage = null;
		}
	}

	/**
	 * Drops the group loaded by loadMenuImages, empties the petal slots and asks the collector to
	 * run; the cover is handled on its own.
	 */
	private void releaseMenuImages() {
		if (menuBackImage != null) {
			menuBackImage = null;
		}
		if (arrowSprite != null) {
			arrowSprite = null;
		}
		if (flowerSprite != null) {
			flowerSprite = null;
		}
		for (int i = 0; i < petals.length; i++) {
			if (petals[i] != null) {
				petals[i] = null;
			}
		}
		if (chooseMenuImage != null) {
			chooseMenuImage = null;
		}
		if (wordSprite != null) {
			wordSprite = null;
		}
		if (selectSprite != null) {
			selectSprite = null;
		}
		if (chooseBackImage != null) {
			chooseBackImage = null;
		}
		if (beginImage != null) {
			beginImage = null;
		}
		if (fileImage != null) {
			fileImage = null;
		}
		if (setHelpImage != null) {
			setHelpImage = null;
		}
		if (exitImage != null) {
			exitImage = null;
		}
		if (commonBackImage != null) {
			commonBackImage = null;
		}
		if (boxImage != null) {
			boxImage = null;
		}
		if (setImage != null) {
			setImage = null;
		}
		if (musicSprite != null) {
			musicSprite = null;
		}
		if (onOffSprite != null) {
			onOffSprite = null;
		}
		if (buttonSprite != null) {
			buttonSprite = null;
		}
		if (helpImage != null) {
			helpImage = null;
		}
		if (rankImage != null) {
			rankImage = null;
		}
		if (rankNumSprite != null) {
			rankNumSprite = null;
		}
		if (titleSprite != null) {
			titleSprite = null;
		}
		if (musicChooseImage != null) {
			musicChooseImage = null;
		}
		if (fileChooseImage != null) {
			fileChooseImage = null;
		}
		System.gc();
	}

	/**
	 * Forgets every key, held or pressed; screens call it once they have read input, so a key acts
	 * only once.
	 */
	public final void clearInputs() {
		pressedKeys = 0;
		heldKeys = 0;
	}

	/**
	 * Frame loop: update, then paint and wait so each frame takes about 100 ms. Only the paint is
	 * timed, since frameStartMs is read after updateGame: a 30 ms paint waits 70 ms, and a paint
	 * of 100 ms or more only yields. Painting is skipped while the canvas is not shown. An
	 * exception ends only that frame, and the loop stops once gameThread no longer refers to this
	 * thread.
	 */
	public void run() {
		Thread current;
		current = Thread.currentThread();
		while (current == gameThread) {
			try {
				updateGame();
				frameStartMs = System.currentTimeMillis();
				if (isShown()) {
					repaint();// 执行paint函数完成画面
					serviceRepaints();
				}
				frameStartMs = System.currentTimeMillis() - frameStartMs;
				if (frameStartMs < 100) {// 每帧100毫秒
					// wait needs this object's monitor and releases it while waiting, so the
					// synchronized startThread and stopThread are not held up.
					synchronized (this) {
						wait(100 - frameStartMs);
					}
				} else {
					Thread.yield();
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the level as one int to the record named gate. DataOutputStream writes straight
	 * through to the byte stream, so toByteArray already holds the four bytes before dos is
	 * closed.
	 */
	protected void saveProgress() {
		try {
			ByteArrayOutputStream stage = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(stage);
			dos.writeInt(GameData.level);// level
			GameData.storeData(false, stage.toByteArray(), "gate");
			dos.close();
			stage.close();
			stage = null;
			dos = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Sorts the table from high to low, then writes eight entries of name, score and date to the
	 * record named rank, in the order loadRankTable reads them. Every name and date must be
	 * non-null, since writeUTF throws on null and the save would then be skipped.
	 */
	protected void saveRanking() {
		sortRanking(0, 7);
		try {
			ByteArrayOutputStream stage = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(stage);
			for (int i = 0; i < 8; i++) {
				dos.writeUTF(rankNames[i]);
				dos.writeInt(rankScores[i]);
				dos.writeUTF(rankDates[i]);
			}
			GameData.storeData(false, stage.toByteArray(), "rank");
			dos.close();
			stage.close();
			stage = null;
			dos = null;
		} catch (Exception e) {
		}
	}

	public final void setPendingCommand(byte cmd) {
		pendingCommand = cmd;
	}

	/**
	 * Only stores the code; each caller resets the counters its target screen uses, such as
	 * tipTimer, resultTimer or actionTick.
	 */
	public final void setSceneState(byte state) {
		this.sceneState = state;
	}

	public final void setSubState(byte sub) {
		subState = sub;
	}

	/**
	 * Builds 100 stage rows. It clears kind and item in every cell, then advances layoutIndex
	 * (random 0 to 9 the first time, then the next layout, wrapping at 10). Each row's stake kinds
	 * come from patternTable[patternIndex[row + 100 * layoutIndex]], so patternIndex holds 100
	 * entries per layout; layout 3, row 7 reads patternIndex[307].
	 */
	public void generateStage() {
		for (pickCount = 0; pickCount < 100; pickCount++) {
			// Here rowIndex walks the five columns and colIndex the two fields, kind and item.
			for (rowIndex = 0; rowIndex < 5; rowIndex++) {
				for (colIndex = 0; colIndex < 2; colIndex++) {
					GameData.stageCells[pickCount][rowIndex][colIndex] = 0;
				}
			}
		}
		if (layoutIndex < 0) {
			layoutIndex = randomRange(0, 9);// 载入关卡的随机源
		} else {
			layoutIndex++;
			if (layoutIndex == 10) {
				layoutIndex = 0;
			}
		}

		for (rowIndex = 0; rowIndex < 100; rowIndex++) {
			for (colIndex = 0; colIndex < 5; colIndex++) {
				GameData.stageCells[rowIndex][colIndex][0] = GameData.patternTable[GameData.patternIndex[rowIndex
						+ (100 * layoutIndex)]][colIndex];
			}
		}
	}

	/**
	 * Puts items on the stage. A pick is a number step that means row step / 2 and the (step % 2 +
	 * 1)-th stake counted from the left, so step 37 is row 18, second stake; a row with fewer
	 * stakes gets nothing. It places one item 5 in rows 80 to 99 and two items 4 at pickTable's
	 * steps for this layout, the second 40 rows later. Then each 20-row band gets five items 1,
	 * four items 2 and one item 3, and no pick overwrites an item already placed.
	 */
	public void placeRandomItems() {
		int step, targetRow, targetCol;
		int col;
		step = randomRange(40 * 4, 40 * 5 - 1);
		targetRow = step / 2;
		int targetCol_ = step % 2;
		int cnt = 0;
		targetCol = targetCol_ + 1;
		cnt = 0;
		for (colIndex = 0; colIndex < 5; colIndex++) {
			if (GameData.stageCells[targetRow][colIndex][0] != 0) {
				cnt++;
			}
			if (cnt == targetCol) {
				GameData.stageCells[targetRow][colIndex][1] = 5;
				break;
			}
		}
		for (pickCount = 0; pickCount < 2; pickCount++) {
			step = GameData.pickTable[layoutIndex][pickCount];
			targetRow = step / 2;
			targetCol = step % 2 + 1;
			cnt = 0;
			for (colIndex = 0; colIndex < 5; colIndex++) {
				if (GameData.stageCells[pickCount * 40 + targetRow][colIndex][0] != 0) {
					cnt++;
				}
				if (cnt == targetCol) {
					GameData.stageCells[pickCount * 40 + targetRow][colIndex][1] = 4;
					break;
				}
			}
		}

		for (laneIndex = 0; laneIndex < 5; laneIndex++) {
			for (slotIndex = 0; slotIndex < 5; slotIndex++) {
				// Item 1 uses step 0 to 39 - slotIndex, which covers rows 0 to 19 of the band. If
				// the chosen stake already has an item, the first free stake from that row to the
				// band's end is used, then from the band's first row up to that row; a full band
				// gets nothing.
				step = randomRange(0, (40 - 1) - slotIndex);
				targetRow = step / 2;
				targetCol = step % 2 + 1;
				cnt = 0;
				for (colIndex = 0; colIndex < 5; colIndex++) {
					if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][0] != 0) {
						cnt++;
					}
					if (cnt == targetCol) {
						if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] == 0) {
							GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] = 1;
						} else {
							savedRow = targetRow;
							boolean placed = false;
							for (targetRow = savedRow; targetRow < 20
									&& !placed; targetRow++) {
								for (col = 0; col < 5 && !placed; col++) {
									if (GameData.stageCells[laneIndex * 20
											+ targetRow][col][1] == 0
											&& GameData.stageCells[laneIndex
													* 20 + targetRow][col][0] != 0) {
										GameData.stageCells[laneIndex * 20
												+ targetRow][col][1] = 1;
										placed = true;
									}
								}
							}

							if (!placed) {
								for (targetRow = 0; targetRow < savedRow
										&& !placed; targetRow++) {
									for (col = 0; col < 5 && !placed; col++) {
										if (GameData.stageCells[laneIndex * 20
												+ targetRow][col][1] == 0
												&& GameData.stageCells[laneIndex
														* 20 + targetRow][col][0] != 0) {
											GameData.stageCells[laneIndex * 20
													+ targetRow][col][1] = 1;
											placed = true;
										}
									}
								}
							}
						}

						break;
					}
				}
			}

			// Item 2 uses step up to 34 - slotIndex, which covers rows 0 to 17, and its
			// wrap-around search starts at band row 1.
			for (slotIndex = 0; slotIndex < 4; slotIndex++) {
				step = randomRange(0, ((40 - 5) - 1) - slotIndex);
				targetRow = step / 2;
				targetCol = step % 2 + 1;
				cnt = 0;
				for (colIndex = 0; colIndex < 5; colIndex++) {
					if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][0] != 0) {
						cnt++;
					}
					if (cnt == targetCol) {
						if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] != 0
								|| GameData.stageCells[laneIndex * 20
										+ targetRow][colIndex][0] == 0) {
							savedRow = targetRow;
							boolean placed = false;
							for (targetRow = savedRow; targetRow < 20
									&& !placed; targetRow++) {
								for (col = 0; col < 5 && !placed; col++) {
									if (GameData.stageCells[laneIndex * 20
											+ targetRow][col][1] == 0
											&& GameData.stageCells[laneIndex
													* 20 + targetRow][col][0] != 0) {
										GameData.stageCells[laneIndex * 20
												+ targetRow][col][1] = 2;
										placed = true;
									}
								}
							}

							if (!placed) {
								for (targetRow = 1; targetRow < savedRow
										&& !placed; targetRow++) {
									for (col = 0; col < 5 && !placed; col++) {
										if (GameData.stageCells[laneIndex * 20
												+ targetRow][col][1] == 0
												&& GameData.stageCells[laneIndex
														* 20 + targetRow][col][0] != 0) {
											GameData.stageCells[laneIndex * 20
													+ targetRow][col][1] = 2;
											placed = true;
										}
									}
								}
							}
						} else {
							GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] = 2;
						}
						break;
					}
				}
			}

			// Item 3 uses step 0 to 30, which covers rows 0 to 15, with the same fallback from
			// band row 1.
			step = randomRange(0, 30);
			targetRow = step / 2;
			targetCol = step % 2 + 1;
			cnt = 0;
			for (colIndex = 0; colIndex < 5; colIndex++) {
				if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][0] != 0) {
					cnt++;
				}
				if (cnt == targetCol) {
					if (GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] == 0
							&& GameData.stageCells[laneIndex * 20 + targetRow][colIndex][0] != 0) {
						GameData.stageCells[laneIndex * 20 + targetRow][colIndex][1] = 3;
					} else {
						savedRow = targetRow;
						boolean placed = false;
						for (targetRow = savedRow; targetRow < 20 && !placed; targetRow++) {
							for (col = 0; col < 5 && !placed; col++) {
								if (GameData.stageCells[laneIndex * 20
										+ targetRow][col][1] == 0
										&& GameData.stageCells[laneIndex * 20
												+ targetRow][col][0] != 0) {
									GameData.stageCells[laneIndex * 20
											+ targetRow][col][1] = 3;
									placed = true;
								}
							}
						}

						if (!placed) {
							for (targetRow = 1; targetRow < savedRow
									&& !placed; targetRow++) {
								for (col = 0; col < 5 && !placed; col++) {
									if (GameData.stageCells[laneIndex * 20
											+ targetRow][col][1] == 0
											&& GameData.stageCells[laneIndex
													* 20 + targetRow][col][0] != 0) {
										GameData.stageCells[laneIndex * 20
												+ targetRow][col][1] = 3;
										placed = true;
									}
								}
							}
						}
					}

					break;
				}
			}
		}

	}

	// 按分数从高到低快速排序排行榜
	protected void sortRanking(int leftIdx, int rightIdx) {
		// Quicksort of rankScores[leftIdx..rightIdx] with the first score as pivot; names and
		// dates are swapped with each score so the three arrays stay aligned, and higher scores
		// gather on the left. Example: {5, 50, 40} becomes {50, 40, 5}.
		int j = leftIdx;
		int k = rightIdx;
		int i = rankScores[j];
		int temp;
		String str;
		while (j < k) {
			while (rankScores[j] > i) {
				j++;
			}
			while (rankScores[k] < i) {
				k--;
			}
			if (j <= k) {
				temp = rankScores[j];
				rankScores[j] = rankScores[k];
				rankScores[k] = temp;
				str = rankNames[j];
				rankNames[j] = rankNames[k];
				rankNames[k] = str;
				str = rankDates[j];
				rankDates[j] = rankDates[k];
				rankDates[k] = str;
				j++;
				k--;
			}
		}
		// Recurses into the two parts left once j and k have crossed.
		if (k > leftIdx)
			sortRanking(leftIdx, k);
		if (j < rightIdx)
			sortRanking(j, rightIdx);
	}

	// 逐位求整数平方根
	public static int isqrt(int a) {
		// Builds the root one bit at a time from bit 15 down. trial is (root + bit) squared
		// written as square + 2 * root * bit + bit * bit, where root << (shift + 1) is 2 * root *
		// bit (+ binds tighter than <<) and bit << shift is bit * bit, since bit is 1 << shift.
		// Example: a = 10 keeps bit 2 (4 <= 10), then bit 1 (9 <= 10), and returns 3.
		int bit = 32768;
		int root = 0;
		int square = 0;
		for (int shift = 15; shift >= 0; shift--) {
			int trial = square + (root << shift + 1) + (bit << shift);
			if (trial <= a) {
				root |= bit;
				square = trial;
			}
			bit >>= 1;
		}
		return root;
	}

	/**
	 * Ends the frame loop after its current frame, which may include the rest of a wait of up to
	 * 100 ms.
	 */
	public synchronized void stopThread() {
		gameThread = null;
	}

	/**
	 * One game step, run before each paint. It advances animFrame, and while a game runs unpaused
	 * it scrolls the grid, shifts one row every 25 px, tests the player's and chaser's positions
	 * and reloads player art after a body-state change. In story mode it stops for the
	 * level-passed banner once the score reaches the level's pass score.
	 */
	public void updateGame() {
		animFrame = (++animFrame >= 120) ? (byte) 0 : animFrame;
		if (!GameData.gameRunning || GameData.updatePaused) {
			return;
		}

		// Scroll speed follows steps taken: the highest threshold reached picks the step. Example:
		// thresholds 0, 20, 50, 100 and 200 with 60 steps pick index 2; story mode uses three
		// thresholds and steps per level.
		if (!GameData.storyMode) {
			for (rowIndex = 4; rowIndex >= 0; rowIndex--) {
				if (GameData.steps >= GameData.stepThresholds[rowIndex]) {
					break;
				}
			}
			scrollOffset += GameData.scrollSteps[rowIndex];
		} else {
			for (rowIndex = 2; rowIndex >= 0; rowIndex--) {
				if (GameData.steps >= GameData.levelThresholds[GameData.level][rowIndex]) {
					break;
				}
			}
			scrollOffset += GameData.levelScrollSteps[GameData.level][rowIndex];
		}
		// Any excess over 25 is dropped: 23 + 4 gives 0, not 2, plus one row shift.
		if (scrollOffset >= 25) {
			scrollOffset = 0;
			shiftColumns(1);
		}

		// 落下判定
		if (!checkFall()) {
			// The same edge test as checkFall, applied to the chaser's cell. When it passes, the
			// chaser starts a hop: sub-state SCENE_SIDE_BACK, landing column from findFreeColumn
			// and moveTick reset, done only once until the sub-state changes.
			if (((GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
					+ scrollOffset + (GameData.cellPos[0][0][0] - GameData.cellPos[1][0][0]))
					* GameData.fallBounds[0] + GameData.fallBounds[1]) < (GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
					+ scrollOffset + (GameData.cellPos[0][0][1] - GameData.cellPos[1][0][1]))
					&& ((GameData.cellPos[GameData.prevCol][GameData.prevRow][0]
							+ scrollOffset
							+ (GameData.cellPos[0][0][0] - GameData.cellPos[1][0][0]) - GameData.fallBounds[2]) > (GameData.fallBounds[3] - (GameData.cellPos[GameData.prevCol][GameData.prevRow][1]
							+ scrollOffset + (GameData.cellPos[0][0][1] - GameData.cellPos[1][0][1]))))) {
				if (this.getSubState() != SCENE_SIDE_BACK) {

					this.setSubState(SCENE_SIDE_BACK);
					GameData.landRow = findFreeColumn();
					moveTick = 0;
				}
			}
		}
		// Art for the new body state is loaded here on the game thread before painting. States 0
		// and 4 reuse state 1's and state 3's stand images and drop the jump and stand sprites;
		// states 1 to 3 load all four for their own number.
		if (stateDirty) {
			stateDirty = false;
			if (GameData.bodyState == 0) {
				playerStandImages[0] = loadPngImage("p_stand11.png");
				playerStandImages[1] = loadPngImage("p_stand12.png");
				if (playerJumpSprite != null) {
					playerJumpSprite = null;
				}
				if (playerStandSprite != null) {
					playerStandSprite = null;
				}
			} else if (GameData.bodyState == 4) {
				playerStandImages[0] = loadPngImage("p_stand31.png");
				playerStandImages[1] = loadPngImage("p_stand32.png");
				if (playerJumpSprite != null) {
					playerJumpSprite = null;
				}
				if (playerStandSprite != null) {
					playerStandSprite = null;
				}
			} else {
				playerStandImages[0] = loadPngImage("p_stand" + GameData.bodyState
						+ "1.png");
				playerStandImages[1] = loadPngImage("p_stand" + GameData.bodyState
						+ "2.png");
				playerJumpSprite = new SpriteSheet("p_jump" + GameData.bodyState
						+ ".png", 2, 1);
				playerStandSprite = new SpriteSheet("p_stand" + GameData.bodyState
						+ ".png", 2, 1);
			}
			// States 0, 2 and 4 use a two-frame down sprite; states 1 and 3 use a single down
			// image plus the ring sprite.
			if (GameData.bodyState == 2 || GameData.bodyState == 0 || GameData.bodyState == 4) {
				playerDownSprite = new SpriteSheet("p_down" + GameData.bodyState
						+ ".png", 2, 1);
				if (playerDownImage != null) {
					playerDownImage = null;
				}
				if (ringSprite != null) {
					ringSprite = null;
				}
			} else {
				if (playerDownSprite != null) {
					playerDownSprite = null;
				}
				playerDownImage = loadPngImage("p_down" + GameData.bodyState + ".png");
				ringSprite = new SpriteSheet("ring.png", 2, 1);
			}
		}

		if (GameData.storyMode) {
			if (!GameData.updatePaused) {
				// Waiting for actionPhase 0 keeps the pass banner from starting in the middle of a
				// jump; updatePaused then stops further updates until a screen resumes play.
				if (GameData.score >= GameData.passScores[GameData.level]
						&& actionPhase == 0) {// 达到过关分数
					setSceneState(SCENE_SPLASH);
					GameData.updatePaused = true;
					smsTicks = 0;

				}
			}
		}

	}
}
