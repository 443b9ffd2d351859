import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayTest
{
	private static final int KEY_1 = 49, KEY_2 = 50;

	@BeforeEach
	void freshRecords() throws Exception
	{
		Phone.start();
		Phone.clearRecords();
	}

	private static int num(String configName) throws Exception
	{
		return ((Number) Phone.config(configName)).intValue();
	}

	private static byte[][][] view() throws Exception
	{
		return (byte[][][]) Phone.config("stateTable");
	}

	/**
	 * Lays the row after the girl's: a pile of the given kind (0 for none) in each column, each
	 * pile holding the item.
	 */
	private static void nextRow(int item, int... kinds) throws Exception
	{
		byte[][] next = view()[num("bestScore") + 1];
		for (int column = 0; column < 5; column++)
		{
			next[column][0] = (byte) kinds[column];
			next[column][1] = (byte) (kinds[column] == 0 ? 0 : item);
		}
	}

	/** A single pile holding the item straight ahead, and nothing else in the next row. */
	private static void singleAhead(int item) throws Exception
	{
		int[] kinds = new int[5];
		kinds[num("scoreTotal")] = 1;
		nextRow(item, kinds);
	}

	/** Jumps with the key and steps frames until the girl stands again. */
	private static void jump(int key) throws Exception
	{
		Phone.key(key);
		Phone.frame();
		assertEquals(26, Phone.screen(), "a jump starts");
		Phone.untilScreen(28, 10);
	}

	/** From the menu, down to an entry and into its play; the level is bought. */
	private static void playFromMenu(int downPresses) throws Exception
	{
		for (int i = 0; i < downPresses; i++)
		{
			Phone.key(Phone.DOWN);
			Phone.frame();
		}
		Phone.key(Phone.FIRE);
		Phone.untilScreen(2, 2);
		Phone.frame();
		if (Phone.screen() == 7)
		{
			Phone.key(Phone.SOFT_RIGHT);
			Phone.untilScreen(12, 3);
		}
		if (Phone.screen() == 1)
		{
			Phone.untilScreen(12, 2);
		}
		if (Phone.screen() == 12)
		{
			Phone.key(Phone.FIRE);
			Phone.frame();
		}
		if (Phone.screen() == 20)
		{
			Phone.key(Phone.FIRE);
			Phone.untilScreen(33, 2);
		}
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);
		Phone.frame();
	}

	@Test
	void aLevelIsPlayedToItsPassAndTheNextPurchase() throws Exception
	{
		Phone.saveInt("life", 1);
		Phone.startAtMenu();
		playFromMenu(0);
		assertEquals(100, num("scoreBase"));
		// key 2 takes the double pile, on the right; the one on the left is single
		int column = num("scoreTotal"), row = num("bestScore");
		nextRow(3, 0, 1, 0, 2, 0);
		jump(KEY_2);
		assertEquals(row + 1, num("bestScore"));
		assertEquals(column + 1, num("scoreTotal"));
		assertEquals(6, num("score"), "weight 100 lands in the zone worth 6");
		assertEquals(1, num("jumpCount"));
		assertEquals(100 - 2 + 20, num("scoreBase"), "a jump costs 2, item 3 adds 20");
		assertEquals(-1, view()[num("bestScore")][num("scoreTotal")][1], "the item is eaten");

		Phone.setConfig("score", 194);
		singleAhead(0);
		Phone.key(KEY_1);
		Phone.untilScreen(13, 12);
		Phone.untilScreen(32, 40);
		assertEquals(1, Phone.readInt("gate"), "the level counter is saved");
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
		Phone.saveInt("gate", 3);
		Phone.saveInt("life", 4);
		Phone.startAtMenu();
		playFromMenu(1);
		Phone.setConfig("score", 499);
		singleAhead(0);
		Phone.key(KEY_1);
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
		Phone.untilScreen(failure, 300);
		Phone.untilScreen(16, 20);
		Phone.untilScreen(10, 45);
		assertEquals(failure, num("failState"));
	}

	@Test
	void eachFailureEndsOnTheResultAndTheContinuePrompt() throws Exception
	{
		Phone.saveInt("life", 1);
		Phone.startAtMenu();
		playFromMenu(0);
		// waiting, the girl is caught
		failsThroughResult(23);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(20, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(33, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);

		// too light
		Phone.setConfig("scoreBase", 72);
		singleAhead(0);
		Phone.key(KEY_1);
		failsThroughResult(24);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(20, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(33, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);

		// too heavy
		Phone.setConfig("scoreBase", 193);
		singleAhead(1);
		Phone.key(KEY_1);
		failsThroughResult(30);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(20, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(33, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);

		// a jump with no pile of that kind
		nextRow(0, 1, 1, 1, 1, 1);
		Phone.key(KEY_2);
		failsThroughResult(25);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(4, 2);
	}

	@Test
	void survivalSpeedsUpAndEndsInTheRanking() throws Exception
	{
		Phone.saveInt("life", 3);
		Phone.startAtMenu();
		playFromMenu(1);
		assertEquals(false, Phone.config("soundOn"), "survival mode");
		assertEquals(1, scrollStep());
		for (int i = 0; i < 5; i++)
		{
			singleAhead(0);
			jump(KEY_1);
		}
		assertEquals(2, scrollStep(), "five jumps reach the second speed");
		int score = num("score");
		assertTrue(score > 10);

		Phone.untilScreen(23, 300);
		Phone.untilScreen(16, 20);
		Phone.untilScreen(15, 45);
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
		return (((Number) Phone.get("scrollOffset")).intValue() - before + 18) % 18;
	}

	@Test
	void aLandingAtWeight200FinishesTheJump() throws Exception
	{
		Phone.saveInt("life", 1);
		Phone.startAtMenu();
		playFromMenu(0);
		Phone.setConfig("scoreBase", 200);
		singleAhead(0);
		jump(KEY_1);
		assertEquals(198, num("scoreBase"));
		assertEquals(1, num("jumpCount"));
		assertEquals(0, num("score"), "weight 200 is in no zone");
		singleAhead(0);
		jump(KEY_1);
	}

	@Test
	void theTeacherStandsOnHisPile() throws Exception
	{
		Phone.saveInt("life", 1);
		Phone.startAtMenu();
		playFromMenu(0);
		int[] pile = ((int[][][]) Phone.config("offsetTable"))[num("startTick")][num("resultCode")];
		int offset = ((Number) Phone.get("scrollOffset")).intValue();
		// t_stand is 14x26 in the teacher's colour, drawn 8 right of and 21 above the pile
		assertEquals(0x282878, Phone.pixel(pile[0] + offset + 8 + 7, pile[1] + offset - 21 + 2));
	}

	@Test
	void settingsFromThePauseKeepTheRingOfALightGirl() throws Exception
	{
		Phone.saveInt("life", 1);
		Phone.startAtMenu();
		playFromMenu(0);
		// weight band 1, as updateHeight leaves it
		Phone.setConfig("scoreBase", 79);
		Phone.setConfig("layerCount", (byte) 1);
		Phone.set("needsRefresh", true);
		Phone.frame();
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(17, 2);
		for (int i = 0; i < 3; i++)
		{
			Phone.key(Phone.DOWN);
			Phone.frame();
		}
		Phone.key(Phone.FIRE);
		Phone.untilScreen(9, 2);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(17, 2);
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);
		singleAhead(0);
		jump(KEY_1);
		assertEquals(77, num("scoreBase"));
		singleAhead(0);
		jump(KEY_1);
	}
}
