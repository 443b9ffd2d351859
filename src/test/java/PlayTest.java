/*
 * Plays levels and survival with stepped frames, laying piles and items in the row ahead with
 * Phone.nextRow and forcing weight, score and map position through GameConfig. It then checks the
 * game's arithmetic and screen sequence: jumps, each kind of failure, level passes with their
 * saved counter and purchase prompt, the survival speed-up and the ranking record.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayTest
{
	@BeforeEach
	void freshRecords() throws Exception
	{
		Phone.start();
		Phone.clearRecords();
	}

	@Test
	void aLevelIsPlayedToItsPassAndTheNextPurchase() throws Exception
	{
		Phone.playLevelZero();
		assertEquals(100, Phone.num("weight"));
		// key 2 takes the double pile, on the right; the one on the left is single
		int column = Phone.num("girlColumn"), row = Phone.num("girlRow");
		// Kinds 0,1,0,2,0 put a single pile in column 1 and a double in column 3, each holding
		// item 3; the girl ends one row on and one column right.
		Phone.nextRow(3, 0, 1, 0, 2, 0);
		Phone.jump(Phone.KEY_2);
		assertEquals(row + 1, Phone.num("girlRow"));
		assertEquals(column + 1, Phone.num("girlColumn"));
		assertEquals(6, Phone.num("score"), "weight 100 lands in the zone worth 6");
		assertEquals(1, Phone.num("jumpCount"));
		assertEquals(100 - 2 + 20, Phone.num("weight"), "a jump costs 2, item 3 adds 20");
		assertEquals(-1, Phone.view()[Phone.num("girlRow")][Phone.num("girlColumn")][1], "the item is eaten");

		// Score 194 is set just before a jump over item 0 that leads through 13 to the pass screen
		// 32.
		Phone.setConfig("score", 194);
		Phone.singleAhead(0);
		Phone.key(Phone.KEY_1);
		Phone.untilScreen(13, 12);
		Phone.untilScreen(32, 40);
		assertEquals(1, Phone.readInt("gate"), "the level counter is saved");
		// Four left soft-key presses page through the pass screens to the purchase step (1) for
		// level 1.
		for (int page = 0; page < 4; page++)
		{
			Phone.key(Phone.SOFT_LEFT);
			Phone.frame();
		}
		Phone.untilScreen(1, 2);
		Phone.frame();
		assertTrue(Phone.waitFor((Displayable) Phone.sms("sendForm"), 2000), "level 1 must be bought");

		// after the last level the menu
		Phone.clearRecords();
		// Level 3 saved with four bought: the continue entry, one press down, resumes level 3.
		Phone.saveInt("gate", 3);
		Phone.saveInt("life", 4);
		Phone.startAtMenu();
		Phone.playFromMenu(1);
		// Passing this level saves 4, and three pages later the game returns to the menu instead
		// of asking for a purchase.
		Phone.setConfig("score", 499);
		Phone.singleAhead(0);
		Phone.key(Phone.KEY_1);
		Phone.untilScreen(13, 12);
		Phone.untilScreen(32, 40);
		assertEquals(4, Phone.readInt("gate"));
		for (int page = 0; page < 3; page++)
		{
			Phone.key(Phone.SOFT_LEFT);
			Phone.frame();
		}
		Phone.untilScreen(4, 2);
	}

	/** Steps through a failure's animation to the result and then the continue prompt. */
	private static void failsThroughResult(int failure) throws Exception
	{
		// Up to 300 frames for the failure itself, then 16 and the continue prompt 10.
		Phone.untilScreen(failure, 300);
		Phone.untilScreen(16, 20);
		Phone.untilScreen(10, 45);
		// failState keeps the failure's screen number through to the prompt.
		assertEquals(failure, Phone.num("failState"));
	}

	/** Yes at the continue prompt: level 0 again, through its tip and ready screens. */
	private static void replayLevelZero() throws Exception
	{
		// The left soft key answers yes; 20 and 33 each need a fire before play resumes at 28.
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(20, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(33, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);
	}

	@Test
	void eachFailureEndsOnTheResultAndTheContinuePrompt() throws Exception
	{
		Phone.playLevelZero();
		// waiting, the girl is caught
		failsThroughResult(23);
		replayLevelZero();

		// too light
		Phone.setConfig("weight", 72);
		Phone.singleAhead(0);
		Phone.key(Phone.KEY_1);
		failsThroughResult(24);
		replayLevelZero();

		// too heavy
		Phone.setConfig("weight", 193);
		Phone.singleAhead(1);
		Phone.key(Phone.KEY_1);
		failsThroughResult(30);
		replayLevelZero();

		// a jump with no pile of that kind
		Phone.nextRow(0, 1, 1, 1, 1, 1);
		Phone.key(Phone.KEY_2);
		failsThroughResult(25);
		// The right soft key answers no and returns to the menu.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(4, 2);
	}

	@Test
	void survivalSpeedsUpAndEndsInTheRanking() throws Exception
	{
		// With three levels bought, entry 1 starts survival; with two it shows a hint instead, as
		// PurchaseTest checks.
		Phone.saveInt("life", 3);
		Phone.startAtMenu();
		Phone.playFromMenu(1);
		assertEquals(false, Phone.config("levelMode"), "survival mode");
		assertEquals(1, scrollStep());
		for (int i = 0; i < 5; i++)
		{
			Phone.singleAhead(0);
			Phone.jump(Phone.KEY_1);
		}
		assertEquals(2, scrollStep(), "five jumps reach the second speed");
		int score = Phone.num("score");
		assertTrue(score > 10);

		// Without further jumps the girl is caught (23), then 16 and the name entry 15.
		Phone.untilScreen(23, 300);
		Phone.untilScreen(16, 20);
		Phone.untilScreen(15, 45);
		// Three rounds of left soft key and right build the name "ABC" that the ranking check
		// below looks for.
		for (int letter = 0; letter < 3; letter++)
		{
			Phone.key(Phone.SOFT_LEFT);
			Phone.frame();
			Phone.key(Phone.RIGHT);
			Phone.frame();
		}
		Phone.key(Phone.SOFT_RIGHT);
		Phone.frame();
		assertEquals(10, Phone.screen(), "under 200 the continue prompt follows");
		// Five rows of name, score and date, read in the layout MenuTest.saveRanking writes.
		java.io.DataInputStream rank = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Phone.record("rank")));
		int previous = Integer.MAX_VALUE;
		boolean found = false;
		for (int row = 0; row < 5; row++)
		{
			String name = rank.readUTF();
			int rowScore = rank.readInt();
			rank.readUTF();
			assertTrue(rowScore <= previous, "sorted");
			previous = rowScore;
			found |= name.equals("ABC") && rowScore == score;
		}
		assertTrue(found, "ABC with its score is ranked");

		// yes replays survival; a score of 200 opens the files
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(2, 2);
		Phone.frame();
		Phone.key(Phone.FIRE);
		Phone.untilScreen(33, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);
		// At score 200 the name entry leads to 21 instead of straight to the continue prompt.
		Phone.setConfig("score", 200);
		Phone.untilScreen(23, 300);
		Phone.untilScreen(16, 20);
		Phone.untilScreen(15, 45);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.frame();
		assertEquals(21, Phone.screen());
		Phone.key(Phone.FIRE);
		Phone.untilScreen(10, 2);
	}

	/** The scroll of the next frame, in pixels. */
	private static int scrollStep() throws Exception
	{
		int before = ((Number) Phone.get("scrollOffset")).intValue();
		Phone.frame();
		// Adding 18 before % 18 keeps the step positive across a wrap, e.g. 17 to 1 gives (1 - 17
		// + 18) % 18 = 2.
		return (((Number) Phone.get("scrollOffset")).intValue() - before + 18) % 18;
	}

	@Test
	void aLandingAtWeight200FinishesTheJump() throws Exception
	{
		Phone.playLevelZero();
		// At weight 200 the jump still completes: its cost of 2 leaves 198 and it scores nothing.
		Phone.setConfig("weight", 200);
		Phone.singleAhead(0);
		Phone.jump(Phone.KEY_1);
		assertEquals(198, Phone.num("weight"));
		assertEquals(1, Phone.num("jumpCount"));
		assertEquals(0, Phone.num("score"), "weight 200 is in no zone");
		// A second jump, from 198, must complete as well.
		Phone.singleAhead(0);
		Phone.jump(Phone.KEY_1);
	}

	@Test
	void theTeacherStandsOnHisPile() throws Exception
	{
		Phone.playLevelZero();
		// offsetTable gives the pile's x and y for the teacher's row and column; the scroll offset
		// is added to both.
		int[] pile = ((int[][][]) Phone.config("offsetTable"))[Phone.num("teacherRow")][Phone.num("teacherColumn")];
		int offset = ((Number) Phone.get("scrollOffset")).intValue();
		// t_stand is 14x26 in the teacher's colour, drawn 8 right of and 21 above the pile
		assertEquals(0x282878, Phone.pixel(pile[0] + offset + 8 + 7, pile[1] + offset - 21 + 2));
	}

	@Test
	void settingsFromThePauseKeepTheRingOfALightGirl() throws Exception
	{
		Phone.playLevelZero();
		// weight band 1, as updateWeight leaves it
		Phone.setConfig("weight", 79);
		Phone.setConfig("weightBand", (byte) 1);
		Phone.set("needsRefresh", true);
		Phone.frame();
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(17, 2);
		// Three presses down the pause list open settings (9); leaving returns to the pause and
		// fire resumes play.
		Phone.openEntry(3);
		Phone.untilScreen(9, 2);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(17, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);
		Phone.singleAhead(0);
		Phone.jump(Phone.KEY_1);
		// 79 less 2 for the jump; the second jump checks that play goes on.
		assertEquals(77, Phone.num("weight"));
		Phone.singleAhead(0);
		Phone.jump(Phone.KEY_1);
	}

	@Test
	void aCatchNineRowsIntoANewMapStepsBackOverItsStart() throws Exception
	{
		// the stage runs into a new map, nine rows on; the teacher's catch then steps it back twice
		Phone.playLevelZero();
		// mapRow 99 makes scrollStage(1) start a new map; 9 is then set as if nine rows had passed
		// since.
		Phone.setConfig("mapRow", 99);
		Phone.call("scrollStage", 1);
		Phone.setConfig("mapRow", 9);
		Phone.untilScreen(23, 30);
		Phone.untilScreen(16, 20);
		// The catch steps back twice, from 9 to 7.
		assertEquals(7, Phone.num("mapRow"));
		byte[][][] map = (byte[][][]) Phone.config("tileMap"), kept = (byte[][][]) Phone.config("keptRows");
		for (int column = 0; column < 5; column++)
		{
			// keptRows holds the old map, whose row 12 comes just before the new map's row 0.
			assertEquals(kept[12][column][0], Phone.view()[0][column][0], "row 0 shows the old map's last row");
			assertEquals(map[0][column][0], Phone.view()[1][column][0], "row 1 shows the new map's first row");
		}
	}
}
