import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest {
	static int tick() throws Exception {
		return ((Integer) Phone.get(Phone.versus(), "tick")).intValue();
	}

	/** Waits for the leaders (tick 2145 and their descent), then bombs until the stage is clear. */
	static void bombLeaders() throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return tick() > 2240;
			}
		}, 180000);
		for (int i = 0; i < 60 && Phone.state() == 17; i++) {
			Phone.tap("7");
			Thread.sleep(200);
		}
		Phone.waitState(35, 5000);
	}

	/**
	 * The lives cheat and the level cheat start stage 3 with 9999 lives. Its leader dies, STAGE
	 * CLEAR leads to stage 4 with score and lives carried over; stage 4 ends when both its leaders
	 * die, then THE END and name entry.
	 */
	@Test
	public void stageClearCarriesOverAndStage4EndsTheGame() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		Phone.keys("POUND", "1", "1", "1", "1", "ASTERISK", "1");
		Phone.keys("POUND", "6", "1", "6", "3", "ASTERISK", "3", "SELECT", "SELECT");
		Phone.waitState(17, 15000);
		assertEquals(3, Phone.get(Phone.versus(), "mode"));
		assertEquals(9999, Phone.player("lives"));

		bombLeaders();
		int score = Phone.player("shotCount");
		int lives = Phone.player("lives");
		Phone.tap("SOFT2");
		Phone.waitState(17, 15000);
		assertEquals(4, Phone.get(Phone.versus(), "mode"));
		assertEquals(score, Phone.player("shotCount"));
		assertEquals(lives, Phone.player("lives"));

		bombLeaders();
		Phone.tap("SOFT2");
		Phone.waitState(23, 10000);
		assertEquals(Texts.buttonYes, ((String[]) Phone.get(Phone.canvas(), "lines"))[0]);
		Phone.tap("SOFT2");
		Phone.waitState(15, 2000);
	}
}
