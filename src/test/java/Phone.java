import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts SpaceA in MicroEmulator's Headless phone, in this JVM with the system class
 * loader so the game's state can be read, and presses the phone's keys as
 * shared/tools/HeadlessDriver does. Records are kept in files under target/home.
 */
final class Phone {
	static final File HOME = new File("target/home" + System.getProperty("forkNumber", ""));

	/** A fresh phone: the record stores are wiped, then SpaceA starts with the given I18N. */
	static void startFresh(String i18n) throws Exception {
		wipe(new File(HOME, ".microemulator"));
		start(i18n);
	}

	/** Starts SpaceA again on the same phone, keeping its record stores. */
	static void start(String i18n) throws Exception {
		System.setProperty("user.home", HOME.getAbsolutePath());
		File jad = new File(HOME, i18n + ".jad");
		HOME.mkdirs();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: SpaceA, , SpaceA\nMIDlet-Name: SpaceA\nMIDlet-Vendor: Nova\n"
				+ "MIDlet-Version: 1.0.0\nI18N: " + i18n + "\nSound: On\nVibration: On\n");
		w.close();
		Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "SpaceA",
				"--propertiesjad", jad.getPath() });
		waitFor(new Check() {
			public boolean ok() {
				return canvas() != null;
			}
		}, 10000);
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static GameCanvas canvas() {
		MIDlet m = midlet();
		// A MIDlet that has just ended has no context left to get its Display from.
		if (!(m instanceof SpaceA) || MIDletBridge.getMIDletContext(m) == null)
			return null;
		Object c = Display.getDisplay(m).getCurrent();
		return c instanceof GameCanvas ? (GameCanvas) c : null;
	}

	/** Presses and releases a phone button: SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, SELECT, 0-9, ASTERISK, POUND. */
	static void tap(String name) throws Exception {
		// A menu takes SELECT only once its highlight has come to rest.
		Object menu = get(canvas(), "menu");
		for (int i = 0; i < 40 && name.equals("SELECT") && menu != null && !((Boolean) get(menu, "atRest")).booleanValue(); i++)
			Thread.sleep(50);
		input().buttonPressed(button(name), '\0');
		Thread.sleep(150);
		input().buttonReleased(button(name), '\0');
		frames();
	}

	/** Three frames, so the game has handled a frame without keys before the next press. */
	static void frames() throws Exception {
		GameCanvas c = canvas();
		if (c == null)
			return;
		int t = ((Integer) get(c, "animTick")).intValue();
		for (int n = 0, i = 0; n < 3 && i < 50; i++) {
			Thread.sleep(20);
			int a = ((Integer) get(c, "animTick")).intValue();
			if (a != t) {
				n++;
				t = a;
			}
		}
	}

	static void keys(String... names) throws Exception {
		for (int i = 0; i < names.length; i++)
			tap(names[i]);
	}

	private static J2SEInputMethod input() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	private static J2SEButton button(String name) {
		Vector v = DeviceFactory.getDevice().getButtons();
		for (int i = 0; i < v.size(); i++)
			if (((J2SEButton) v.elementAt(i)).getName().equalsIgnoreCase(name))
				return (J2SEButton) v.elementAt(i);
		throw new IllegalArgumentException(name);
	}

	/** A private field of the running GameCanvas (or of obj when given). */
	static Object get(Object obj, String field) throws Exception {
		Field f = obj.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(obj);
	}

	static int state() throws Exception {
		return ((Integer) get(canvas(), "screenState")).intValue();
	}

	static String title() throws Exception {
		return (String) get(canvas(), "title");
	}

	static Object versus() throws Exception {
		return get(canvas(), "versus");
	}

	static int player(String field) throws Exception {
		return ((Integer) get(get(versus(), "player1"), field)).intValue();
	}

	/**
	 * In play: OPTIONS, RETURN TO MENU, then YES or NO, and waits for the screen that follows: 2
	 * the main menu or 15 name entry for a qualifying score after YES, 28 the options menu after NO.
	 */
	static void returnToMenu(int then) throws Exception {
		tap("SOFT2");
		waitState(28, 2000);
		keys("DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
		waitState(30, 2000);
		tap(then == 28 ? "SOFT2" : "SOFT1");
		waitState(then, 10000);
	}

	/** Waits until the canvas shows the given screen state. */
	static void waitState(final int s, long millis) throws Exception {
		waitFor(new Check() {
			public boolean ok() throws Exception {
				return canvas() != null && state() == s;
			}
		}, millis);
		frames();
	}

	/** From a fresh start: waits for PRESS ANY KEY, presses a key and waits for the main menu. */
	static void toMainMenu() throws Exception {
		waitFor(new Check() {
			public boolean ok() throws Exception {
				return state() == 1 && ((Boolean) get(canvas(), "loadingDone")).booleanValue();
			}
		}, 20000);
		tap("5");
		waitState(2, 5000);
	}

	/** Moves the cursor of the menu shown in the given state to entry i and selects it. */
	static void choose(int menuState, int i) throws Exception {
		waitState(menuState, 5000);
		ScrollMenu menu = (ScrollMenu) get(canvas(), "menu");
		for (int n = 0; n < 30 && menu.cursor != i; n++)
			tap(menu.cursor < i ? "DOWN" : "UP");
		tap("SELECT");
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out" + (canvas() != null ? " in state " + state() : ""));
			Thread.sleep(50);
		}
	}

	private static void wipe(File f) {
		File[] list = f.listFiles();
		if (list != null)
			for (int i = 0; i < list.length; i++)
				wipe(list[i]);
		f.delete();
	}
}
