/*
 * Holds one class of static state for the program: a console logger, a helper that saves or loads
 * one byte array in a named MIDP record store, and many public tables and fields that other code
 * reads and changes directly. The record helper works on record 1 of each store and writes by
 * deleting and rebuilding the store. Its failures are only printed. The rest are plain arrays and
 * counters with no methods around them, so any code can change them at any time in any order.
 */
import javax.microedition.rms.RecordStore;

public class GameConfig {
	/**
	 * A compile-time constant, so code guarded by it can be dropped by the compiler.
	 */
	public static final boolean debugMode = false;

	/**
	 * Writes to standard output whatever the value of debugMode.
	 */
	public static void log(String logMessage) {
		System.out.println(logMessage);
	}

	// Reads record 1 of the store when readFromStore is set; otherwise
	// recreates the store and writes saveData into it.
	public final static byte[] transferRecord(boolean readFromStore,
			byte[] saveData, String storeName) {
		// Stays null on every write path, so writes always return null; only a successful read
		// fills it.
		byte[] outByteBuffer = null;
		// A write with no data is refused before the store is touched, so an existing save
		// survives.
		if (saveData == null && !readFromStore) {
			return null;
		} else {
			// A write first deletes the whole store; if the store does not exist, the exception is
			// ignored.
			if (!readFromStore) {
				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (Exception e2) {
				}
			}
			RecordStore rs = null;
			try {
				// Passing true creates the store if needed, so even a read of a missing store
				// leaves an empty store behind.
				rs = RecordStore.openRecordStore(storeName, true);
				// After the delete above, a write normally lands here. A new store gives its first
				// record the ID 1, which is the ID the read path asks for.
				if (rs.getNumRecords() == 0) {
					if (!readFromStore) {
						rs.addRecord(saveData, 0, saveData.length);
					}
				} else {
					if (readFromStore) {
						// Reading an empty store skips this and returns null; the caller must
						// treat null as no saved data.
						outByteBuffer = rs.getRecord(1);
					} else {
						// Reached on a write only if the delete failed and the old store kept its
						// records.
						rs.setRecord(1, saveData, 0, saveData.length);
					}
				}
				// The store is closed on success here and on failure in the catch, so no open
				// handle leaks.
				rs.closeRecordStore();

			} catch (Exception e) {
				// Every store error is printed and swallowed, and an opened store is closed. The
				// caller gets null unless getRecord already succeeded before the failure.
				System.out.println("rwDOC " + e.toString());
				// A second failure while closing is ignored so that the method still returns.
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (Exception e2) {
				}
			}
		}
		// Example: transferRecord(true, null, name) on a store holding one record returns that
		// record's bytes; transferRecord(false, data, name) returns null even when it succeeds.
		return outByteBuffer;
	}

	public static final boolean showHelp = false;
	public static int menuIndex = 0;
	/**
	 * Four distinct byte codes: 1, 2, 10 and 20.
	 */
	public static final byte kindLong = 1;
	public static final byte kindGoto = 2;
	public static final byte kindElse = 10;
	public static final byte kindIf = 20;

	public static int artSet = 1;
	/**
	 * Three ascending limits.
	 */
	public static final int[] fileThresholds = new int[] { 200, 500, 800 };
	public static final int bufferSize = 128;
	public static final int mapLength = 100;
	public static final int cellSize = 128;
	/**
	 * weight has no initializer, so it starts at 0 until set.
	 */
	public static int hitCount = 0 ,startWeight = 100,perfectWeight = 88
			,minWeight = 70,safeLowWeight = 80,safeHighWeight = 130,lightWeight = 80,normalWeight = 130,maxWeight = 200,weight
	;
	/**
	 * Each row is a low bound, a high bound and a third value. Together the rows cover 70 to 199
	 * with no gap or overlap, listed out of order, and the third value falls from 10 to 1 as the
	 * rows move away from 80–99.
	 */
	public static int[][] zoneTable = new int[][] { { 80, 99, 10 }, { 100, 139, 6 }, { 70, 79, 5 },
		{ 140, 169, 3 }, { 170, 199, 1 } };		
	/**
	 * inPlay has no initializer, so it starts false.
	 */
	public static boolean confirmed = false, frozen = true, inPlay, musicOn = true,effectsOn = true;
	
	/**
	 * Ten rows of five x,y pairs. In rows 2 to 9, x rises by 18 and y falls by 18 along a row, and
	 * each entry is the one above minus 18 in both coordinates. Row 0 steps by 25 instead.
	 */
	public static final int[][][] offsetTable = new int[][][] {
			{ { 117, 233 }, { 142, 208 }, { 167, 183 }, { 192, 158 }, { 217, 133 } },
			{ { 73, 247 }, { 91, 129 }, { 109, 111 }, { 127, 93 }, { 145, 75 } },
			{ { 55, 129 }, { 73, 111 }, { 91, 93 }, { 109, 75 }, { 127, 57 } },
			{ { 37, 111 }, { 55, 93 }, { 73, 75 }, { 91, 57 }, { 109, 39 } },
			{ { 19, 93 }, { 37, 75 }, { 55, 57 }, { 73, 39 }, { 91, 21 } },
			{ { 1, 75 }, { 19, 57 }, { 37, 39 }, { 55, 21 }, { 73, 3 } },
			{ { -17, 57 }, { 1, 39 }, { 19, 21 }, { 37, 3 }, { 55, -15 } },
			{ { -35, 39 }, { -17, 21 }, { 1, 3 }, { 19, -15 }, { 37, -33 } },
			{ { -53, 21 }, { -35, 3 }, { -17, -15 }, { 1, -33 }, { 19, -51 } },
			{ { -71, 3 }, { -53, -15 }, { -35, -33 }, { -17, -51 }, { 1, -69 } } };

	/**
	 * Four rows of three ascending values, the same shape as levelSpeedSteps.
	 */
	public static final int[][] levelSpeedThresholds = new int[][] {
			{ 0, 20, 30 }, 
			{ 0, 10, 30 }, { 0, 10, 30 },
			{ 0, 10, 30 } };
	
	/**
	 * Byte fields, so each value must stay within -128 to 127.
	 */
	public static byte singlePileX = 5, weightBand = 2, singlePileY = 7,doublePileX = 3,maxBonus = 9,doublePileY = 5;
	public static byte[] itemOffsetX = new byte[] { 6, 6 }, itemOffsetY = new byte[] { 3, 6 };
	public static byte girlOffsetX = 6,girlOffsetY = -15,teacherOffsetX = 8,teacherOffsetY = -21;
	public static byte standOffsetX[] = new byte[] { 8, 10 };
	public static byte[] standOffsetY = new byte[] { -13, -5 }, catchOffsetX = new byte[] { 5, 1 };
	/**
	 * itemWeights holds four positive entries and one negative one, -40, at its last index.
	 */
	public static byte[] catchOffsetY = new byte[] { -17, -10 }, itemWeights = new byte[] { 0, 10, 14, 20, -40 };
	/**
	 * tileMap has mapLength rows of five cells with two bytes each. keptRows and viewRows hold 13
	 * and 9 rows of five cells with three bytes each.
	 */
	public static byte[][][] tileMap = new byte[mapLength][5][2],
			keptRows = new byte[13][5][3],
			viewRows = new byte[9][5][3]; 

	/**
	 * Twenty rows, each five entries wide to match the five cells of a tileMap row, with every
	 * entry 0, 1 or 2.
	 */
	public static final byte[][] patternTable = new byte[][] { 
			/* 0 */ { 0, 0, 0, 2, 1 }, /* 1 */ { 0, 0, 0, 1, 2 }, /* 2 */ { 0, 0, 2, 1, 0 }, 
			/* 3 */ { 0, 0, 1, 2, 0 }, /* 4 */ { 0, 2, 1, 0, 0 },	/* 5 */ { 0, 1, 2, 0, 0 }, 
			/* 6 */ { 2, 1, 0, 0, 0 }, /* 7 */ { 1, 2, 0, 0, 0 },	
			/* 8 */ { 2, 0, 1, 0, 2 }, /* 9 */ { 1, 0, 2, 0, 1 }, /* 10 */ { 1, 0, 0, 0, 1 }, 
			/* 11 */ { 2, 0, 0, 0, 2 }, /* 12 */ { 2, 0, 0, 0, 1 }, /* 13 */ { 1, 0, 0, 0, 2 }, 
			/* 14 */ { 0, 0, 2, 0, 1 }, /* 15 */ { 0, 0, 1, 0, 2 }, /* 16 */ { 0, 2, 0, 1, 0 }, 
			/* 17 */ { 0, 1, 0, 2, 0 }, 
			/* 18 */ { 2, 0, 1, 0, 0 }, /* 19 */ { 1, 0, 2, 0, 0 } 
	};

	public static int _timeElapsed = 0, girlRow = 0, _bonusMultiplier = 0, girlColumn = 0,
			_removalCount = 0, teacherRow = 0, teacherColumn = 0, frameCounter = 0;
	/**
	 * Starts at -1 rather than 0, a value that is no array index.
	 */
	public static int lastKeptRow = -1;
	/**
	 * These fields have no initializer, so each starts at 0.
	 */
	public static int tickCount, score, jumpCount, jumpColumn, teacherNextColumn, mapRow, failState;
	/**
	 * Parallel arrays of five. The thresholds ascend, so a value at or above speedThresholds[i]
	 * pairs with speedSteps[i]; for example, 80 falls between 70 and 100 and pairs with 3.
	 */
	public static final int[] speedSteps = new int[] { 1, 2, 3, 4, 5 },
			speedThresholds = new int[] { 0, 5, 70, 100, 155 };
	public static final int[][] levelSpeedSteps = new int[][] { { 1, 2, 2 }, { 1, 2, 3 }, { 2, 3, 4 },
			{ 3, 4, 5 } };

	/**
	 * Four entries, matching the four rows of the level tables; entry 0 is -1 where the others are
	 * positive.
	 */
	public static final int[] catchLine = new int[] { -1, 240, 120, 120 };
	
	/**
	 * Its values lie in 0 to 19, the row range of patternTable.
	 */
	public static int[] patternOrder = new int[]{
		9, 16, 0, 8, 11, 0, 18, 16, 3, 5, 4, 0, 8, 19, 5, 19, 1, 13, 12, 0, 8, 13, 2, 5, 7, 19, 1, 2, 11,
		17, 12, 0, 3, 19, 14, 1, 8, 2, 0, 12, 14, 17, 18, 14, 18, 3, 6, 8, 19, 18, 19, 16, 15, 4, 2, 19, 14, 8,
		0, 18, 6, 16, 10, 13, 9, 5, 7, 16, 11, 17, 15, 4, 13, 9, 17, 6, 2, 6, 10, 16, 18, 7, 5, 7, 12, 5, 14, 0,
		18, 17, 10, 12, 13, 11, 9, 6, 11, 11, 7, 19, 2, 5, 15, 0, 5, 14, 2, 16, 18, 19, 19, 4, 18, 0, 14, 6, 12,
		11, 6, 11, 6, 6, 16, 12, 16, 14, 17, 14, 15, 1, 3, 14, 16, 5, 7, 4, 17, 4, 0, 9, 6, 3, 0, 18, 3, 5, 7,
		8, 12, 4, 16, 1, 3, 8, 4, 15, 5, 11, 9, 12, 11, 10, 16, 15, 14, 1, 8, 10, 13, 3, 8, 14, 4, 10, 11, 12,
		7, 18, 0, 17, 16, 11, 10, 1, 19, 8, 5, 12, 18, 18, 8, 6, 14, 0, 14, 14, 9, 5, 13, 6, 3, 5, 9, 14, 19, 1,
		18, 2, 12, 13, 0, 18, 17, 10, 1, 18, 16, 11, 9, 5, 2, 1, 2, 4, 18, 13, 13, 10, 10, 4, 15, 16, 16, 13, 4,
		9, 0, 13, 10, 2, 13, 17, 15, 7, 2, 19, 0, 17, 11, 17, 9, 5, 13, 17, 4, 15, 4, 18, 4, 14, 5, 0, 9, 2, 0,
		18, 17, 10, 6, 2, 3, 12, 14, 11, 13, 14, 12, 12, 3, 18, 16, 10, 9, 4, 19, 14, 4, 8, 13, 6, 14, 19, 3,
		13, 12, 9, 16, 9, 3, 15, 15, 5, 13, 10, 16, 14, 19, 1, 10, 13, 16, 4, 5, 3, 0, 19, 7, 12, 5, 4, 6, 8, 3,
		4, 11, 6, 12, 17, 18, 18, 10, 17, 7, 6, 9, 16, 16, 18, 16, 13, 19, 9, 5, 8, 1, 14, 9, 4, 15, 3, 19, 7,
		13, 4, 8, 6, 16, 14, 16, 6, 16, 13, 4, 14, 7, 14, 3, 2, 4, 18, 17, 15, 0, 13, 2, 14, 5, 8, 8, 3, 14, 5,
		13, 12, 17, 2, 9, 16, 3, 4, 12, 4, 13, 5, 2, 4, 17, 12, 17, 8, 2, 15, 4, 7, 13, 17, 15, 0, 4, 17, 12, 8,
		2, 2, 15, 8, 7, 13, 17, 6, 6, 7, 2, 4, 0, 12, 16, 18, 4, 12, 10, 16, 5, 19, 0, 18, 17, 11, 10, 7, 2, 19,
		15, 16, 9, 10, 9, 13, 1, 17, 1, 16, 18, 8, 4, 11, 18, 19, 13, 18, 4, 14, 2, 13, 16, 8, 6, 14, 17, 6, 18,
		0, 19, 3, 6, 2, 0, 5, 14, 4, 5, 17, 17, 8, 17, 3, 14, 16, 1, 8, 13, 0, 14, 8, 7, 13, 17, 11, 6, 15, 9,
		1, 10, 12, 3, 1, 14, 16, 12, 16, 17, 1, 10, 3, 18, 3, 18, 16, 17, 7, 4, 6, 12, 9, 16, 5, 11, 19, 4, 10,
		6, 17, 18, 18, 10, 12, 8, 16, 14, 0, 11, 1, 9, 6, 3, 4, 15, 19, 1, 11, 17, 14, 6, 18, 15, 3, 13, 0, 1,
		16, 9, 7, 5, 0, 10, 13, 9, 13, 1, 17, 14, 7, 2, 7, 11, 16, 9, 13, 12, 17, 3, 6, 2, 14, 1, 14, 4, 10, 13,
		16, 12, 13, 11, 18, 7, 2, 1, 9, 4, 15, 8, 0, 1, 0, 2, 11, 12, 3, 4, 15, 19, 2, 12, 14, 13, 0, 18, 5, 8,
		15, 7, 9, 12, 4, 13, 6, 17, 3, 0, 16, 19, 1, 18, 4, 5, 19, 5, 17, 11, 7, 2, 1, 8, 15, 8, 13, 8, 8, 0,
		16, 19, 6, 9, 9, 9, 10, 4, 16, 15, 1, 12, 14, 0, 14, 15, 9, 19, 4, 10, 4, 6, 15, 18, 15, 4, 17, 0, 11,
		13, 17, 1, 16, 13, 1, 11, 2, 8, 18, 19, 1, 12, 0, 15, 7, 2, 19, 4, 13, 5, 14, 15, 19, 0, 10, 1, 15, 9,
		14, 9, 4, 13, 9, 12, 16, 9, 0, 9, 10, 3, 12, 16, 19, 4, 10, 16, 11, 12, 7, 15, 3, 8, 5, 3, 17, 4, 8, 11,
		10, 4, 4, 2, 15, 7, 4, 11, 19, 8, 10, 17, 19, 5, 8, 15, 18, 9, 2, 6, 12, 11, 17, 4, 14, 8, 0, 19, 2, 6,
		16, 18, 3, 10, 8, 3, 2, 0, 8, 13, 0, 8, 1, 3, 2, 5, 17, 0, 3, 14, 11, 8, 3, 4, 5, 0, 1, 14, 3, 12, 11,
		2, 5, 9, 6, 8, 3, 0, 19, 18, 2, 12, 13, 16, 8, 2, 8, 16, 8, 5, 8, 13, 17, 19, 12, 10, 5, 7, 12, 4, 6, 5,
		9, 0, 19, 1, 17, 11, 1, 19, 4, 11, 10, 6, 15, 1, 18, 0, 19, 16, 19, 5, 16, 17, 11, 1, 16, 17, 16, 15, 8,
		1, 3, 18, 14, 9, 8, 3, 18, 17, 18, 19, 11, 8, 7, 15, 1, 0, 11, 17, 14, 17, 7, 3, 19, 15, 7, 5, 10, 19,
		18, 5, 5, 6, 2, 3, 6, 19, 6, 18, 13, 4, 3, 2, 0, 8, 1, 10, 3, 15, 4, 5, 2, 4, 18, 0, 15, 6, 18, 11, 9,
		5, 8, 15, 1, 3, 6, 3, 0, 4, 5, 1, 0, 12, 10, 2, 9, 15, 1, 3, 15, 9, 18, 15, 14, 2, 7, 5, 9, 6, 11, 8,
		11, 10, 11, 4, 5, 9, 0, 5, 1, 13, 0, 16, 2, 5, 8, 1, 15, 16, 5, 17, 11, 1, 12, 3, 18, 8, 6, 3, 15, 4, 3,
		7, 15, 7, 2, 6, 16, 15, 7, 12, 18, 13, 19, 18, 7, 2, 3, 8, 14, 6, 8
	};
	
	/**
	 * Four ascending targets, one for each row of the level tables.
	 */
	public static int[] levelTargets = new int[] { 200, 300, 400, 500 };
      /**
       * Ten x,y pairs.
       */
      public static int[][] spawnPoints = 
        new int[][] {  {75, 52},{61,29},{45,47},{65,53},{65,17},{39,57}
                       ,{67,63},{79,66},{55,68},{59,76}};
	 
	public static boolean levelMode = true;

	public static boolean continueMode = false;
}
