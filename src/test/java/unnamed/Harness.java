package unnamed;

import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless device, then lets tests drive the screen themselves. */
final class Harness {

  static Game game;

  /** The game as the MIDlet started it, once it has loaded; its loop is stopped so tests own the state. */
  static synchronized Game game() throws Exception
  {
    if (game == null) {
      Headless.main(new String[] { "--device", "org/microemu/device/resizable/device.xml",
        "--resizableDevice", "240", "320", "--appclassloader", "system", "unnamed.App" });
      for (int i = 0; (i < 200) && (game == null || game.screen == null || Race.phase != 1); i++) {
        Thread.sleep(50);
        if (MIDletBridge.getCurrentMIDlet() != null) {
          game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
      }
      game.running = false;
      Thread.sleep(200);
    }
    return game;
  }

  /** A loaded race screen of 240 by 320 on a new race of level 0, in the given state. */
  static GameScreen screen(int phase) throws Exception
  {
    game();
    GameScreen s = new GameScreen();
    s.screenWidth = 240;
    s.screenHeight = 320;
    s.effects = new Effects();
    s.race = new Race(0);
    s.load();
    s.fillChain();
    Race.phase = phase;
    Game.results = new int[1][6];
    return s;
  }

}
