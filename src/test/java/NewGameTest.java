import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
			assertEquals(1, Phone.get(Phone.versus(), "stageNumber"));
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

	/**
	 * In stage 1's objects: a laser shot placed twice on the same pose starts at the same height;
	 * an effect drawn after a background car cell is not clipped to that cell; an effect put next
	 * to a sprite lies just above it and under the sprite that was above it.
	 */
	@Test
	public void shotsEffectsAndLayerOrder() throws Exception {
		StageTest.startStage("1");
		VersusScreen v = (VersusScreen) Phone.versus();

		PoseAnimator shot = new PoseAnimator(v);
		shot.setPose(2, 7, 50, 100);
		int y = shot.getHitY();
		shot.setPose(2, 7, 50, 100);
		assertEquals(y, shot.getHitY());

		v.carImageA = Image.createImage(162, 45);
		Popup car = new Popup(v, v.viewX, v.viewTop), effect = new Popup(v, v.viewX, v.viewTop);
		car.spawn(0, 0, 10, 10, 0);
		effect.spawn(3, 0, 120, 120, 0);
		Image screen = Image.createImage(176, 220);
		Graphics g = screen.getGraphics();
		g.setClip(v.viewX, v.viewTop, v.panelWidth, v.panelHeight);
		car.render(g, 0, 0);
		effect.render(g, 0, 0);
		int[] want = new int[1], got = new int[1];
		v.carImageC.getRGB(want, 0, 1, 0, 0, 1, 1);
		screen.getRGB(got, 0, 1, v.viewX + 120, v.viewTop + 120, 1, 1);
		assertEquals(want[0], got[0]);

		AnimatedSprite[] s = new AnimatedSprite[3];
		for (int i = 0; i < 3; i++) {
			int[] px = new int[16];
			java.util.Arrays.fill(px, 0xff000000 | 0xff << 8 * i);
			s[i] = new AnimatedSprite(Image.createRGBImage(px, 4, 4, false), 4, 4);
		}
		SpriteLayer layer = new SpriteLayer();
		s[0].setPosition(2, 0);
		layer.add(s[0]);
		layer.add(s[1]);
		layer.insertAfter(s[2], s[1]);
		layer.paint(g, 0, 0);
		screen.getRGB(got, 0, 1, 0, 0, 1, 1);
		assertEquals(0xffff0000, got[0]);
		screen.getRGB(got, 0, 1, 2, 0, 1, 1);
		assertEquals(0xff0000ff, got[0]);
	}
}
