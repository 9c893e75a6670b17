import static org.junit.Assert.*;

import org.junit.Test;

public class LoadGameTest {
	static Object menu() throws Exception {
		return Phone.get(Phone.canvas(), "menu");
	}

	/**
	 * LOAD GAME says there are no saved games until a stage was started. The level cheat starts
	 * the stage it names; afterwards LOAD GAME lists the stages started, and choosing one starts it.
	 */
	@Test
	public void listsStartedStagesAndLevelCheat() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		Phone.keys("DOWN", "SELECT");
		Phone.waitState(24, 2000);
		assertEquals(0, Phone.get(menu(), "itemCount"));
		assertEquals(Texts.noSavesText, ((String[]) Phone.get(Phone.canvas(), "lines"))[0]);
		Phone.keys("SOFT1", "UP", "SELECT", "SELECT");
		Phone.waitState(17, 15000);
		Phone.returnToMenu(2);

		Phone.keys("POUND", "6", "1", "6", "3", "ASTERISK", "2", "SELECT", "SELECT");
		Phone.waitState(17, 15000);
		assertEquals(2, Phone.get(Phone.versus(), "stageNumber"));
		Phone.returnToMenu(2);

		Phone.keys("DOWN", "SELECT");
		Phone.waitState(24, 2000);
		assertEquals(2, Phone.get(menu(), "itemCount"));
		Phone.keys("DOWN", "SELECT");
		Phone.waitState(17, 15000);
		assertEquals(2, Phone.get(Phone.versus(), "stageNumber"));
	}
}
