import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
	/**
	 * NEW GAME on each difficulty loads stage 1 with 5, 4 or 3 lives and starts track 2. PAUSE
	 * stops play until RESUME; the in-game menu's RETURN TO MENU asks first, NO goes back to that
	 * menu and YES to the main menu.
	 */
	@Test
	public void difficultiesPauseAndReturnToMenu() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		for (int d = 0; d < 3; d++) {
			Phone.tap("SELECT");
			Phone.waitState(22, 3000);
			assertEquals("SELECT LEVEL", Phone.title());
			for (int i = 0; i < d; i++)
				Phone.tap("DOWN");
			Phone.tap("SELECT");
			Phone.waitState(17, 15000);
			assertEquals(1, Phone.get(Phone.versus(), "mode"));
			assertEquals(5 - d, Phone.player("lives"));
			assertEquals(1, Phone.get(SoundManager.getInstance(), "currentTrack"));
			if (d == 0) {
				Phone.tap("SOFT1");
				Phone.waitState(27, 2000);
				Object tick = Phone.get(Phone.versus(), "tick");
				Thread.sleep(500);
				assertEquals(tick, Phone.get(Phone.versus(), "tick"));
				Phone.tap("SOFT2");
				Phone.waitState(17, 2000);

				Phone.returnToMenu(28);
				Phone.keys("UP", "UP", "UP", "UP", "UP", "SELECT");
				Phone.waitState(17, 2000);
			}
			Phone.returnToMenu(2);
		}
	}
}
