import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void startReachesMainMenu() throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		assertEquals("NEW GAME", Texts.menuLabels[0]);
	}
}
