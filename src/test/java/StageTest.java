import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	 * The lives cheat and the level cheat start stage 3 with 9999 lives; the enemy of code 132 that
	 * comes at tick 720 stays in play. Its leader dies, and STAGE CLEAR leads to stage 4 with score
	 * and lives carried over, where the last of the 23 fragments moves.
	 */
	@Test
	public void stageClearCarriesOverToTheNextStage() throws Exception {
		startStage("3");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return tick() > 730;
			}
		}, 60000);
		Enemy[] enemies = ((VersusScreen) Phone.versus()).stage.enemies;
		int alive = 0;
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i].mode == 132 && enemies[i].placed && enemies[i].health > 0)
				alive++;
		assertEquals(1, alive);
		bombLeaders();
		int score = Phone.player("score");
		int lives = Phone.player("lives");
		Phone.tap("SOFT2");
		Phone.waitState(17, 15000);
		assertEquals(4, Phone.get(Phone.versus(), "stageNumber"));
		assertEquals(score, Phone.player("score"));
		assertEquals(lives, Phone.player("lives"));
		Popup last = ((VersusScreen) Phone.versus()).fragments[22];
		int y = last.drawY;
		Phone.frames();
		assertTrue(last.drawY != y);
	}

	/**
	 * A map of four 16-pixel rows (red, empty, blue, red) painted at rest, scrolled to its bottom
	 * and moved 32 pixels down draws each row in its place and leaves empty cells unpainted.
	 */
	@Test
	public void tileMapDrawsRowsInPlace() throws Exception {
		Phone.startFresh("US");
		Image sheet = Image.createImage(16, 32);
		Graphics g = sheet.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 16, 16);
		g.setColor(0x0000ff);
		g.fillRect(0, 16, 16, 16);
		TileMap map = new TileMap(1, 4, sheet, 16, 16);
		map.setCell(0, 0, 1);
		map.setCell(0, 2, 2);
		map.setCell(0, 3, 1);
		Image view = Image.createImage(16, 96);
		g = view.getGraphics();
		int[] posY = { 0, -32, 32 };
		String[] rows = { "RWBRWW", "BRWWWW", "WWRWBR" };
		int[] px = new int[96];
		for (int i = 0; i < 3; i++) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 16, 96);
			map.setPosition(0, posY[i]);
			map.paint(g, 16, 96);
			view.getRGB(px, 0, 1, 8, 0, 1, 96);
			String seen = "";
			for (int k = 0; k < 96; k += 16)
				seen += "RBW".charAt((px[k] & 0xffffff) == 0xff0000 ? 0 : (px[k] & 0xffffff) == 0xff ? 1 : 2);
			assertEquals("posY " + posY[i], rows[i], seen);
		}
	}

	/** The lives cheat, then the level cheat's stage with 9999 lives. */
	static void startStage(String stage) throws Exception {
		Phone.startFresh("US");
		Phone.toMainMenu();
		Phone.keys("POUND", "1", "1", "1", "1", "ASTERISK", "1");
		Phone.keys("POUND", "6", "1", "6", "3", "ASTERISK", stage, "SELECT", "SELECT");
		Phone.waitState(17, 15000);
		assertEquals(Integer.parseInt(stage), Phone.get(Phone.versus(), "stageNumber"));
		assertEquals(9999, Phone.player("lives"));
	}
}
