/*
 * Follows the SMS purchase of a level through the game's sender: the send form, the error alert
 * when the send is unpaid, the success form when paid, and what lives and the life store hold
 * afterwards. The menu's continue and survival entries are checked for when they call for a
 * purchase or a hint.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PurchaseTest
{
	@BeforeEach
	void freshRecords() throws Exception
	{
		Phone.start();
		Phone.clearRecords();
		// Each test starts with sends failing until it calls setPaid(true).
		org.microemu.cldc.sms.Connection.setPaid(false);
	}

	/** From the menu, a new game through its intro to the purchase. */
	private static Displayable newGameToSendForm() throws Exception
	{
		Phone.startAtMenu();
		// Fire on entry 0 starts a new game; its intro (7) is skipped to the purchase screen 1.
		Phone.key(Phone.FIRE);
		Phone.untilScreen(7, 3);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.untilScreen(1, 2);
		Phone.frame();
		Displayable form = (Displayable) Phone.sms("sendForm");
		assertTrue(Phone.waitFor(form, 2000), "the send form shows");
		assertEquals("发送", form.getTitle());
		return form;
	}

	@Test
	void unpaidSendShowsTheErrorAndTheFormAgain() throws Exception
	{
		Displayable form = newGameToSendForm();
		// Acts as pressing the send soft key on the form.
		Phone.command((Command) Phone.sms("sendCommand"));
		Alert error = (Alert) Phone.sms("errorAlert");
		assertTrue(Phone.waitFor(error, 3000), "the error alert shows");
		assertEquals("不能发送", error.getString());
		Phone.command(Alert.DISMISS_COMMAND);
		// the alert gives way to the game, whose buy screen brings the form back
		assertTrue(Phone.waitFor(form, 10000), "the send form comes back");
		// The failed send leaves lives at 0 and creates no life store.
		assertEquals(0, ((Number) Phone.get("lives")).intValue());
		assertNull(Phone.record("life"));

		// Back from the form returns to the menu (4) and the canvas.
		Phone.command((Command) Phone.sms("backCommand"));
		assertEquals(4, Phone.screen());
		assertTrue(Phone.waitFor(Phone.canvas, 2000));
	}

	@Test
	void paidSendIsCountedKeptAndStartsTheLevel() throws Exception
	{
		newGameToSendForm();
		// With sends paid, the same command shows the success form, raises lives to 1 and saves it
		// in the life store.
		org.microemu.cldc.sms.Connection.setPaid(true);
		Phone.command((Command) Phone.sms("sendCommand"));
		Displayable success = (Displayable) Phone.sms("successForm");
		assertTrue(Phone.waitFor(success, 3000), "the success form shows");
		assertEquals(1, ((Number) Phone.get("lives")).intValue());
		assertEquals(1, Phone.readInt("life"));
		assertTrue(Phone.commands(success).contains(Phone.sms("backCommand")));
		assertTrue(Phone.commands(success).contains(Phone.sms("exitCommand")));

		Phone.command((Command) Phone.sms("backCommand"));
		assertTrue(Phone.waitFor(Phone.canvas, 2000));
		// Back from success returns to the canvas at screen 12 rather than the menu.
		assertEquals(12, Phone.screen());

		// The relaunch reads lives back from the life store.
		Phone.start();
		assertEquals(1, ((Number) Phone.get("lives")).intValue(), "a restart restores the count");
	}

	@Test
	void continueAtASavedLevelAsksForItsPurchase() throws Exception
	{
		// Saved level 1 with no life store: continue asks for the purchase.
		Phone.saveInt("gate", 1);
		Phone.startAtMenu();
		Phone.key(Phone.DOWN);
		Phone.frame();
		assertEquals(1, ((Number) Phone.get("menuSelection")).intValue());
		Phone.key(Phone.FIRE);
		Phone.untilScreen(1, 3);
		Phone.frame();
		assertTrue(Phone.waitFor((Displayable) Phone.sms("sendForm"), 2000), "level 1 is not bought");

		Phone.clearRecords();
		Phone.saveInt("gate", 1);
		// With two bought, the same continue goes past the purchase to 12.
		Phone.saveInt("life", 2);
		Phone.startAtMenu();
		Phone.openEntry(1);
		Phone.untilScreen(12, 4);
	}

	@Test
	void survivalShowsItsHintUntilThreeLevelsAreBought() throws Exception
	{
		// Two bought levels: entry 1 shows the survival hint (0); three go on to 20.
		Phone.saveInt("life", 2);
		Phone.startAtMenu();
		Phone.openEntry(1);
		Phone.untilScreen(0, 2);
		Phone.frame();
		assertTrue(Phone.drawn(0x2ab401) > 100, "the hint is drawn on the green screen");
		Phone.key(Phone.SOFT_LEFT);
		Phone.untilScreen(4, 2);

		Phone.clearRecords();
		Phone.saveInt("life", 3);
		Phone.startAtMenu();
		Phone.openEntry(1);
		Phone.untilScreen(20, 3);
	}
}
