/*
 * Drives the menu and its sub-screens with stepped frames. Each test relaunches the game through
 * Phone, which stops the game's own loop, presses keys, and then reads canvas fields, GameConfig
 * statics, player states and pixels. Record stores are cleared before each test, so a test that
 * needs a saved counter or ranking writes it before startAtMenu relaunches the game.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class MenuTest
{
	@BeforeEach
	void freshRecords() throws Exception
	{
		Phone.start();
		Phone.clearRecords();
	}

	private static int selection() throws Exception
	{
		return ((Number) Phone.get("menuSelection")).intValue();
	}

	/** Moves down to the entry (counted from 0, "continue" skipped) and opens it. */
	private static void open(int downPresses, int screen) throws Exception
	{
		Phone.openEntry(downPresses);
		Phone.untilScreen(screen, 2);
		// One more frame lets the opened screen paint before its fields or pixels are checked.
		Phone.frame();
	}

	private static int player(int id) throws Exception
	{
		// The index is a player slot; the tests below use 0 for the menu music, 3 for the food
		// sound and 5 for the jump sound.
		return ((Player[]) Phone.get("soundPlayers"))[id].getState();
	}

	/**
	 * Builds the rank record as five rows of name, score and date, best first and each score one
	 * lower, so best 420 leaves 416 and "12/5" in the last row.
	 */
	private static void saveRanking(int best) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String[] names = { "ZOE", "YAN", "XIA", "WEI", "VAL" };
		for (int i = 0; i < 5; i++)
		{
			out.writeUTF(names[i]);
			out.writeInt(best - i);
			out.writeUTF("12/" + (i + 1));
		}
		// On a cleared store this record gets ID 1, the one Phone.record reads.
		RecordStore rs = RecordStore.openRecordStore("rank", true);
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}

	@Test
	void theMenuMovesWithWrapAroundAndSkipsContinue() throws Exception
	{
		Phone.startAtMenu();
		// From entry 0, up wraps to the last entry, 8.
		Phone.key(Phone.UP);
		Phone.frame();
		assertEquals(8, selection());
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(0, selection());
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(2, selection(), "level 0 saved: no continue");
		Phone.key(Phone.UP);
		Phone.frame();
		assertEquals(0, selection());

		// A saved level of 1 is not a multiple of 4, so the continue entry shows and one press
		// down reaches it.
		Phone.saveInt("gate", 1);
		Phone.startAtMenu();
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(1, selection());
	}

	@Test
	void settingsSwitchMusicAndEffects() throws Exception
	{
		Phone.startAtMenu();
		assertEquals(Player.STARTED, player(0), "the menu music plays");
		// Three presses from 0 land on settings (9) because the first press skips entry 1.
		open(3, 9);
		// music row: off
		Phone.key(Phone.LEFT);
		Phone.frame();
		// effects row: off
		Phone.key(Phone.DOWN);
		Phone.frame();
		Phone.key(Phone.RIGHT);
		Phone.frame();
		// After the left soft key returns to the menu (4), both switches read false in GameConfig.
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(4, 2);
		assertEquals(false, Phone.config("musicOn"));
		assertEquals(false, Phone.config("effectsOn"));
		// One more menu frame passes before the music player's state is checked.
		Phone.frame();
		assertNotEquals(Player.STARTED, player(0), "the music stops");

		// Settings opens with no presses, so the cursor stayed on that entry after returning.
		open(0, 9);
		Phone.key(Phone.RIGHT);
		Phone.frame();
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(4, 2);
		Phone.frame();
		assertEquals(Player.STARTED, player(0), "the music plays again");
		assertEquals(false, Phone.config("effectsOn"));
	}

	@Test
	void helpTurnsItsPagesAndReturns() throws Exception
	{
		Phone.startAtMenu();
		open(5, 8);
		// Five right soft-key presses step pages 1 to 4 and then wrap to 0, as page % 5 expects.
		for (int page = 1; page <= 5; page++)
		{
			Phone.key(Phone.SOFT_RIGHT);
			Phone.frame();
			assertEquals(page % 5, ((Number) Phone.get("helpPage")).intValue());
		}
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(4, 2);
	}

	@Test
	void theRankingShowsTheRecordOrTheDefault() throws Exception
	{
		Phone.startAtMenu();
		// With no rank record the table shows default rows, the first named "AAA"; the count of
		// non-background pixels shows the rows were painted.
		open(4, 14);
		assertEquals("AAA", ((String[]) Phone.get("rankNames"))[0]);
		assertTrue(Phone.drawn(0x2ab401) > 500, "the table is drawn");
		Phone.key(Phone.FIRE);
		Phone.untilScreen(4, 2);

		// Phone keeps record stores in memory across relaunches, so the next start sees this
		// ranking.
		saveRanking(420);
		Phone.startAtMenu();
		open(4, 14);
		assertEquals("ZOE", ((String[]) Phone.get("rankNames"))[0]);
		assertEquals(416, ((int[]) Phone.get("rankScores"))[4]);
		assertEquals("12/5", ((String[]) Phone.get("rankDates"))[4]);
	}

	@Test
	void aFileOpensWhenTheBestScoreReachesItsThreshold() throws Exception
	{
		// A best score of 200 in the rank record sets unlockedFiles to 1 on the files screen (19).
		saveRanking(200);
		Phone.startAtMenu();
		open(2, 19);
		assertEquals(1, ((Number) Phone.get("unlockedFiles")).intValue(), "200 opens the first file");
		// Two frames after the right soft key let the view change and paint before its pixel is
		// sampled.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.frame();
		Phone.frame();
		assertEquals(0xe6b478, Phone.pixel(64, 64), "the first file's picture");
		Phone.key(Phone.FIRE);
		Phone.frame();
		Phone.key(Phone.RIGHT);
		Phone.frame();
		Phone.key(Phone.SOFT_RIGHT);
		Phone.frame();
		Phone.frame();
		assertTrue(Phone.drawn(0x2ab401) > 100, "the second file shows the score it needs");
		Phone.key(Phone.FIRE);
		Phone.frame();
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(4, 2);
	}

	@Test
	void aboutReturnsOnAnyKey() throws Exception
	{
		Phone.startAtMenu();
		open(6, 22);
		assertTrue(Phone.drawn(0x2ab401) > 500, "the publisher's page");
		// Key 1 is a plain number key, so any key leaves this page, not only fire or the soft
		// keys.
		Phone.key(Phone.KEY_1);
		Phone.untilScreen(4, 2);
	}

	@Test
	void exitEndsTheGame() throws Exception
	{
		Phone.startAtMenu();
		// Kept to compare with the MIDlet that is current after exit.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		// Up from entry 0 wraps to entry 8, the exit entry.
		Phone.key(Phone.UP);
		Phone.frame();
		Phone.key(Phone.FIRE);
		Phone.frame();
		assertNull(Phone.get("thread"), "the game thread stops");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet(), "the MIDlet has ended");
	}

	@Test
	void thePauseComesFromTheKeyAndFromHiding() throws Exception
	{
		Phone.playLevelZero();
		// The right soft key pauses play (17); three stepped frames then leave scrollOffset
		// unchanged.
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(17, 2);
		int scroll = ((Number) Phone.get("scrollOffset")).intValue();
		Phone.frames(3);
		assertEquals(scroll, ((Number) Phone.get("scrollOffset")).intValue(), "the stage stands still");
		Phone.key(Phone.FIRE);
		Phone.untilScreen(28, 2);

		// Showing a Form hides the canvas; the pause screen then appears with no frame stepped,
		// since the loop is stopped.
		Phone.show(new Form("call"));
		Phone.waitForScreen(17, 2000);
		// Back on the canvas, the pause list is driven with openEntry like the main menu.
		Phone.show(Phone.canvas);

		// help and back
		Phone.openEntry(2);
		Phone.untilScreen(8, 2);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(17, 2);
		// settings and back
		Phone.openEntry(1);
		Phone.untilScreen(9, 2);
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(17, 2);
		// the menu
		Phone.openEntry(1);
		Phone.untilScreen(4, 2);
		assertEquals(false, Phone.config("inPlay"));
	}

	@Test
	void effectsPlayOnTheirEventsOnlyWhenOn() throws Exception
	{
		Phone.playLevelZero();
		assertNotEquals(Player.STARTED, player(0), "no menu music in play");
		// Item 1 in the pile ahead gives the jump something to eat, so both the jump and the food
		// sound can start.
		Phone.singleAhead(1);
		Phone.jump(Phone.KEY_1);
		assertEquals(Player.STARTED, player(5), "the jump sound");
		assertEquals(Player.STARTED, player(3), "the food sound");

		// The right soft key at the sound prompt turns sound off; the same jump then starts
		// neither effect.
		Phone.startAtMenu(Phone.SOFT_RIGHT);
		assertNotEquals(Player.STARTED, player(0), "sound off: no music");
		Phone.playFromMenu(0);
		Phone.singleAhead(1);
		Phone.jump(Phone.KEY_1);
		assertNotEquals(Player.STARTED, player(5));
		assertNotEquals(Player.STARTED, player(3));
	}
}
