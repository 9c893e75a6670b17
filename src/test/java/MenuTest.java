/*
 * Drives the main menu of one phone, started fresh once before all tests: high scores, help and
 * about texts, settings and exit. Each test starts from the main menu (state 2) and waits for
 * screen states by number, such as 12 high scores, 10 help, 9 about, 3 settings and 32 the exit
 * prompt.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs on one phone: start, high scores, help, about, settings kept, exit. */
public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
	}

	@Test
	public void highScoresShowEightDefaultRows() throws Exception {
		// Entry 3 of the main menu, chosen once state 2 is shown.
		Phone.choose(2, 3);
		Phone.waitState(12, 3000);
		assertEquals("HIGH SCORES", Phone.title());
		GameCanvas c = Phone.canvas();
		for (int i = 0; i < 8; i++) {
			assertEquals(1000, c.scoreValues[i]);
			assertEquals("AAA", c.scoreNames[i]);
		}
		Phone.tap("SOFT1");
		Phone.waitState(2, 3000);
	}

	@Test
	public void helpAndAboutOpen() throws Exception {
		Phone.choose(2, 4);
		Phone.waitState(10, 3000);
		String help = join((String[]) Phone.get(Phone.canvas(), "lines"));
		assertTrue(help, help.contains("MOVEMENTS") && help.contains("CREATE GAME"));
		Phone.tap("SOFT1");
		Phone.choose(2, 6);
		Phone.waitState(9, 3000);
		String[] lines = (String[]) Phone.get(Phone.canvas(), "lines");
		String about = join(lines);
		assertTrue(about, about.contains("VERSION 1.0.0"));
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], GameCanvas.menuFont.stringWidth(lines[i]) <= 176);
		Phone.tap("SOFT1");
		Phone.waitState(2, 3000);
	}

	@Test
	public void settingsToggleAndSurviveExitAndRestart() throws Exception {
		Phone.choose(2, 5);
		Phone.waitState(3, 3000);
		assertTrue(Phone.canvas().soundOn);
		Phone.tap("SELECT");
		assertFalse(Phone.canvas().soundOn);
		Object menu = Phone.get(Phone.canvas(), "menu");
		assertEquals("SOUND OFF", ((String[]) Phone.get(menu, "items"))[0]);
		Phone.tap("SOFT1");
		// EXIT, then NO returns to the menu and YES ends the MIDlet
		Phone.choose(2, 7);
		Phone.waitState(32, 3000);
		Phone.tap("SOFT2");
		Phone.waitState(2, 3000);
		Phone.choose(2, 7);
		Phone.waitState(32, 3000);
		Phone.tap("SOFT1");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !(Phone.midlet() instanceof SpaceA);
			}
		}, 5000);
		// Plain start keeps the record stores, so sound still off proves the setting was saved;
		// vibration was never toggled and stays on.
		Phone.start("US");
		Phone.toMainMenu();
		assertFalse(Phone.canvas().soundOn);
		assertTrue(Phone.canvas().vibrationOn);
	}

	/**
	 * A newline ends each line, so a phrase found by contains lies on one line.
	 */
	static String join(String[] lines) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
			b.append(lines[i]).append('\n');
		return b.toString();
	}
}
