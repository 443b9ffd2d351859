/*
 * Drives one headless MicroEmulator for all tests: start builds it once and relaunches GameMIDlet
 * on each call, after which tests stop the game's thread and step frames themselves by calling
 * update and then repaint and serviceRepaints. Key presses and display changes go through
 * DisplayAccess and are awaited with settle, so the next frame sees them. Screens are compared by
 * the int from getScreen, and state is read or written through canvas fields and GameConfig
 * statics looked up by name along the class chain.
 */
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game in MicroEmulator without a window, set up the way org.microemu.app.Headless does it,
 * with the 128x128 device and record stores in memory. The game's classes come from the
 * emulator's MIDlet class loader, so they are reached by reflection. Each start loads them anew;
 * the record stores stay.
 */
final class Phone
{
	/**
	 * Raw codes as the emulated device delivers them: negative numbers for the soft and navigation
	 * keys.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * Number keys use the character codes of '1' and '2'.
	 */
	static final int KEY_1 = 49, KEY_2 = 50;

	/**
	 * Built on the first start and reused, so all tests in one JVM share the emulator and its
	 * in-memory record stores.
	 */
	private static Common emulator;
	/**
	 * The headless display whose image pixel and drawn read.
	 */
	private static NoUiDisplayComponent display;
	/**
	 * The game's current canvas, set at the end of start; call, get and set all act on it.
	 */
	static Canvas canvas;

	private Phone()
	{
	}

	/** Starts GameMIDlet anew and waits for its canvas. */
	static void start() throws Exception
	{
		if (emulator == null)
		{
			display = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final EmulatorContext context = new EmulatorContext()
			{
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent()
				{
					return display;
				}

				public InputMethod getDeviceInputMethod()
				{
					return input;
				}

				public DeviceDisplay getDeviceDisplay()
				{
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager()
				{
					return fonts;
				}

				public java.io.InputStream getResourceAsStream(String name)
				{
					// Resources resolve through the running MIDlet's class, so its class loader
					// finds the game's files.
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url)
				{
					// Platform requests are always refused.
					return false;
				}
			};
			emulator = new Common(context);
			// "--rms memory" keeps record stores in memory, and the last argument names the MIDlet
			// class to launch.
			List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "phone128/device.xml", "GameMIDlet"));
			emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		}
		else if (canvas != null)
		{
			// The previous game's thread is stopped before a relaunch, so its loop does not keep
			// running beside the new one.
			call("stopGameThread");
		}
		canvas = null;
		emulator.initMIDlet(true);
		// Polls up to 100 times 20 ms, about 2 s, for a Canvas to become current; if none does,
		// the cast below throws or leaves canvas null.
		for (int i = 0; i < 100 && !(displayAccess().getCurrent() instanceof Canvas); i++)
		{
			Thread.sleep(20);
		}
		canvas = (Canvas) displayAccess().getCurrent();
	}

	/** Starts the game, stops its own loop so that frames are stepped, and goes on to the menu. */
	static void startAtMenu() throws Exception
	{
		startAtMenu(SOFT_LEFT);
	}

	/** The same, answering the sound prompt with the left (on) or right (off) soft key. */
	static void startAtMenu(int soundKey) throws Exception
	{
		start();
		// From here only stepped frames advance the game.
		stopLoop();
		// The logo may take up to 60 stepped frames before the sound prompt.
		untilScreen(5, 60);
		key(soundKey);
		untilScreen(11, 3);
		key(FIRE);
		untilScreen(4, 3);
		// One extra frame paints the menu before the caller looks at it.
		frames(1);
	}

	static int num(String configName) throws Exception
	{
		return ((Number) config(configName)).intValue();
	}

	static byte[][][] view() throws Exception
	{
		// viewRows is indexed [row][column][slot], slot 0 holding the pile kind and slot 1 the
		// item, as nextRow writes them.
		return (byte[][][]) config("viewRows");
	}

	/**
	 * Lays the row after the girl's: a pile of the given kind (0 for none) in each column, each
	 * pile holding the item.
	 */
	static void nextRow(int item, int... kinds) throws Exception
	{
		// Writes into the game's own array, so the next frames see the new row; kinds must hold
		// five values.
		byte[][] next = view()[num("girlRow") + 1];
		for (int column = 0; column < 5; column++)
		{
			next[column][0] = (byte) kinds[column];
			// A column with no pile also gets no item.
			next[column][1] = (byte) (kinds[column] == 0 ? 0 : item);
		}
	}

	/** A single pile holding the item straight ahead, and nothing else in the next row. */
	static void singleAhead(int item) throws Exception
	{
		int[] kinds = new int[5];
		// Kind 1 in the girl's column and 0 elsewhere; girl in column 2 gives kinds 0,0,1,0,0.
		kinds[num("girlColumn")] = 1;
		nextRow(item, kinds);
	}

	/** Jumps with the key and steps frames until the girl stands again. */
	static void jump(int key) throws Exception
	{
		key(key);
		// One frame after the key must show screen 26; anything else fails at once rather than
		// after a timeout.
		frame();
		if (screen() != 26)
		{
			throw new AssertionError("no jump started, screen " + screen());
		}
		// Then up to 10 frames for the landing back at 28.
		untilScreen(28, 10);
	}

	/** Moves down the menu (or another list) by key presses and opens the entry with fire. */
	static void openEntry(int downPresses) throws Exception
	{
		for (int i = 0; i < downPresses; i++)
		{
			key(DOWN);
			frame();
		}
		key(FIRE);
	}

	/** With level 0 bought, starts the game and plays a new game from the menu. */
	static void playLevelZero() throws Exception
	{
		// A count of 1 in the life store makes level 0 count as bought.
		saveInt("life", 1);
		startAtMenu();
		playFromMenu(0);
	}

	/** From the menu, down to an entry and into its play; the level is bought. */
	static void playFromMenu(int downPresses) throws Exception
	{
		openEntry(downPresses);
		untilScreen(2, 2);
		frame();
		// Optional screens on the way are handled in order: 7 is skipped with the right soft key,
		// 1 moves on to 12 by itself, fire leaves 12, fire on 20 leads to 33, and a last fire
		// reaches play at 28.
		if (screen() == 7)
		{
			key(SOFT_RIGHT);
			untilScreen(12, 3);
		}
		if (screen() == 1)
		{
			untilScreen(12, 2);
		}
		if (screen() == 12)
		{
			key(FIRE);
			frame();
		}
		if (screen() == 20)
		{
			key(FIRE);
			untilScreen(33, 2);
		}
		key(FIRE);
		untilScreen(28, 2);
		frame();
	}

	static DisplayAccess displayAccess()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return displayAccess().getCurrent();
	}

	static void stopLoop() throws Exception
	{
		call("stopGameThread");
		// The sleep gives the game thread time to see the stop and end its current pass.
		Thread.sleep(250);
	}

	/** One pass of MainCanvas.run: update, then a repaint that is served at once. */
	static void frame() throws Exception
	{
		call("update");
		// A hidden canvas is not repainted, so while another Displayable is current only update
		// runs; serviceRepaints blocks until the paint is done, so pixel reads right after a frame
		// see it.
		if (canvas.isShown())
		{
			displayAccess().repaint();
			displayAccess().serviceRepaints();
		}
	}

	static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			frame();
		}
	}

	/** Steps frames until the screen is reached; fails after max frames. */
	static void untilScreen(int wanted, int max) throws Exception
	{
		// The screen is checked before each frame, so a screen already reached costs no frame; max
		// bounds the frames stepped.
		for (int i = 0; i < max && screen() != wanted; i++)
		{
			frame();
		}
		if (screen() != wanted)
		{
			throw new AssertionError("screen " + screen() + " after " + max + " frames, wanted " + wanted);
		}
	}

	/** Waits up to millis, without stepping frames, until the screen is reached. */
	static void waitForScreen(int wanted, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// Real-time counterpart of untilScreen, for when the game's own thread or the display
		// changes the screen.
		while (screen() != wanted && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		if (screen() != wanted)
		{
			throw new AssertionError("screen " + screen() + ", wanted " + wanted);
		}
	}

	/** Presses and releases a key, and waits until the phone's event thread has delivered it. */
	static void key(int code) throws Exception
	{
		displayAccess().keyPressed(code);
		displayAccess().keyReleased(code);
		settle();
	}

	/** Shows another screen over the game, as the phone does for a call, and waits for it. */
	static void show(Displayable d) throws Exception
	{
		displayAccess().getDisplay().setCurrent(d);
		settle();
	}

	/** Waits until the phone's event thread has handled what was queued before. */
	static void settle() throws Exception
	{
		final java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
		// callSerially runs the Runnable on the event thread after what was queued before it, so
		// the countdown marks delivery; the wait is capped at 2 s and its result is not checked.
		displayAccess().getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				delivered.countDown();
			}
		});
		delivered.await(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	static int screen() throws Exception
	{
		return ((Number) call("getScreen")).intValue();
	}

	static Object call(String name, Object... args) throws Exception
	{
		// Searches the canvas class and its superclasses and takes the first method with the name
		// and argument count, without checking argument types; int arguments arrive boxed and
		// invoke unboxes them.
		for (Class<?> c = canvas.getClass(); c != null; c = c.getSuperclass())
		{
			for (Method m : c.getDeclaredMethods())
			{
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				{
					m.setAccessible(true);
					return m.invoke(canvas, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> c, String name) throws Exception
	{
		// Walks up the chain so fields declared in a superclass of the canvas are found; a miss in
		// one class just moves to the next.
		for (; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of the canvas. */
	static Object get(String name) throws Exception
	{
		return field(canvas.getClass(), name).get(canvas);
	}

	static void set(String name, Object value) throws Exception
	{
		field(canvas.getClass(), name).set(canvas, value);
	}

	/** A static field of GameConfig, as the running game sees it. */
	static Object config(String name) throws Exception
	{
		// GameConfig is loaded through the canvas's class loader, since the test's own loader
		// would give a separate class with separate statics.
		return field(gameClass("GameConfig"), name).get(null);
	}

	static void setConfig(String name, Object value) throws Exception
	{
		field(gameClass("GameConfig"), name).set(null, value);
	}

	static Class<?> gameClass(String name) throws Exception
	{
		// Initialization is requested, so the class's static setup runs if the game has not yet
		// loaded it.
		return Class.forName(name, true, canvas.getClass().getClassLoader());
	}

	/** Presses a command of the current form or alert, as its soft key does. */
	static void command(Command c)
	{
		// Goes to the current screen's command listener as the soft key would.
		displayAccess().commandAction(c, current());
	}

	/** A field of the game's SmsSender. */
	static Object sms(String name) throws Exception
	{
		Object sender = get("smsConnection");
		return field(sender.getClass(), name).get(sender);
	}

	/** The commands of a form or alert. */
	static List<?> commands(Displayable d) throws Exception
	{
		// Displayable's commands are reached through its non-public getCommands and copied into a
		// new list.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return new ArrayList<Object>((java.util.Vector<?>) m.invoke(d));
	}

	/** Waits up to millis for the phone to show d. */
	static boolean waitFor(Displayable d, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (current() != d && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		// Returns whether d is current at the end, so the caller's assertTrue reports a timeout.
		return current() == d;
	}

	/** Writes one int as record 1 of a store, the layout the game keeps its counters in. */
	static void saveInt(String store, int value) throws Exception
	{
		// Record IDs start at 1 in a new store, so this is record 1 only when the store held none,
		// as after clearRecords.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Big-endian, the order DataInputStream and readInt below use.
		byte[] data = java.nio.ByteBuffer.allocate(4).putInt(value).array();
		rs.addRecord(data, 0, 4);
		rs.closeRecordStore();
	}

	static int readInt(String store) throws Exception
	{
		return java.nio.ByteBuffer.wrap(record(store)).getInt();
	}

	/** Deletes the game's record stores. */
	static void clearRecords() throws Exception
	{
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null when there are no stores.
		for (int i = 0; names != null && i < names.length; i++)
		{
			RecordStore.deleteRecordStore(names[i]);
		}
	}

	/** The RGB colour of a pixel of the phone's screen. */
	static int pixel(int x, int y)
	{
		BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
		// The mask drops the alpha byte, so results compare with 0xRRGGBB constants.
		return image.getRGB(x, y) & 0xffffff;
	}

	/** Pixels of the screen that differ from the background colour. */
	static int drawn(int background)
	{
		int count = 0;
		// Scans the whole 128x128 screen, 16384 pixels.
		for (int y = 0; y < 128; y++)
		{
			for (int x = 0; x < 128; x++)
			{
				count += pixel(x, y) != background ? 1 : 0;
			}
		}
		return count;
	}

	/** Record 1 of a record store, or null when there is none. */
	static byte[] record(String store) throws Exception
	{
		String[] names = RecordStore.listRecordStores();
		// Checked first because opening a missing store without create throws.
		if (names == null || !Arrays.asList(names).contains(store))
		{
			return null;
		}
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			// The store is closed even when getRecord throws.
			return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
}
