/*
 * Runs the full Game from Harness.game: one test paints a frame into an Image and counts the
 * alert's pixels. The other steers the ship with keys, then presses '#' once per Play.FLOW entry
 * to visit every screen state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {

  @Test
  public void theMidletLoadsTheLevelAndDrawsTheRaceScreen() throws Exception
  {
    Game game = Harness.game();
    assertTrue(game.screen.race.ready);
    assertEquals(240, game.screen.screenWidth);
    Race.phase = 1;
    Image img = Image.createImage(240, 320);
    game.paint(img.getGraphics());
    int[] px = new int[240 * 320];
    img.getRGB(px, 0, 240, 0, 0, 240, 320);
    int alert = 0;
    for (int p : px) {
      // Alpha is masked off; 256 pixels is exactly one 16x16 alert.
      alert += (p & 0xffffff) == 0xff2828 ? 1 : 0;
    }
    assertEquals("the alert over the ship", 16 * 16, alert);
  }

  @Test
  public void keysDriveTheShipAndStepThroughEveryScreenState() throws Exception
  {
    Game game = Harness.game();
    Race.phase = 1;
    // '#' moves phase 1 on to 2, a racing phase, so UP and FIRE then steer the ship and spawn
    // effects.
    game.keyPressed(Canvas.KEY_POUND);
    Race race = game.screen.race;
    int y = race.posY;
    game.keyPressed(game.getKeyCode(Canvas.UP));
    game.keyPressed(game.getKeyCode(Canvas.FIRE));
    game.step(200);
    assertTrue(race.posY > y);
    assertTrue(game.screen.effects.active[0]);

    Set<Integer> seen = new HashSet<Integer>();
    Image img = Image.createImage(240, 320);
    // Each pass records the phase before and after a step, and every FLOW state must turn up once.
    for (int i = 0; i < Play.FLOW.length; i++) {
      game.keyPressed(Canvas.KEY_POUND);
      seen.add(Race.phase);
      game.step(40);
      seen.add(Race.phase);
      game.paint(img.getGraphics());
    }
    assertEquals(Play.FLOW.length, seen.size());
    assertNotSame("entering 0 started a new race", race, game.screen.race);
  }
}
