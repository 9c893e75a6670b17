import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest {
	/** Stage 4 ends when both its leaders die, then THE END and name entry. */
	@Test
	public void stage4EndsTheGame() throws Exception {
		StageTest.startStage("4");
		StageTest.bombLeaders();
		Phone.tap("SOFT2");
		Phone.waitState(23, 10000);
		assertEquals(Texts.theEndText, ((String[]) Phone.get(Phone.canvas(), "lines"))[0]);
		Phone.tap("SOFT2");
		Phone.waitState(15, 2000);
	}
}
