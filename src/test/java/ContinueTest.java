import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
	/** NEW GAME on HARD; the idle ship loses its three lives and CONTINUE? shows. */
	static void loseAllLives() throws Exception {
		Phone.keys("SELECT", "DOWN", "DOWN", "SELECT");
		Phone.waitState(17, 15000);
		Phone.waitState(45, 120000);
		assertEquals(0, Phone.player("lives"));
		assertEquals(3, Phone.player("continues"));
	}

	/**
	 * CONTINUE? YES plays on with three lives and one continue fewer. NO gives GAME OVER, then
	 * name entry for a qualifying score, and the high-score table holds the new row. Each name
	 * entry starts from A.
	 */
	@Test
	public void continueYesOrNoGameOverAndNameEntry() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		loseAllLives();
		Phone.tap("SOFT1");
		Phone.waitState(17, 2000);
		assertEquals(3, Phone.player("lives"));
		assertEquals(2, Phone.player("continues"));
		// RETURN TO MENU with a qualifying score opens name entry; this name ends on a B
		((VersusScreen) Phone.versus()).player1.score = 1500;
		Phone.returnToMenu(15);
		Phone.keys("SELECT", "SELECT", "DOWN", "SELECT");
		Phone.waitState(25, 2000);
		Phone.tap("SOFT2");
		Phone.waitState(2, 2000);

		loseAllLives();
		int score = Phone.player("score");
		assertTrue("score " + score, score > 1000);
		Phone.tap("SOFT2");
		Phone.waitState(34, 2000);
		Phone.tap("SOFT2");
		Phone.waitState(15, 10000);
		Phone.keys("DOWN", "SELECT", "SELECT", "SELECT");
		Phone.waitState(25, 2000);
		int row = ((Integer) Phone.get(Phone.canvas(), "highlight")).intValue();
		assertEquals(score, ((int[]) Phone.get(Phone.canvas(), "scoreValues"))[row]);
		assertEquals("BAA", ((String[]) Phone.get(Phone.canvas(), "scoreNames"))[row]);
	}
}
