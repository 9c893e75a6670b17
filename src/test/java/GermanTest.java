import static org.junit.Assert.*;

import org.junit.Test;

/** The descriptor's I18N property GE gives the German texts. */
public class GermanTest {
	@Test
	public void germanTitlePromptAndMenu() throws Exception {
		Phone.startFresh("GE");
		Phone.waitState(1, 10000);
		assertEquals("BELIEBIGE TASTE DRÜCKEN", ((String[]) Phone.get(Phone.canvas(), "lines"))[0]);
		Phone.toMainMenu();
		assertEquals("NEUES SPIEL", ((String[]) Phone.get(Phone.get(Phone.canvas(), "menu"), "items"))[0]);
	}
}
