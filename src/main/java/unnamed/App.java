package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game's canvas and runs its loop, and holds the player's settings. */
public final class App extends MIDlet {

  /** Milliseconds of play since the start. */
  public static int ticks;

  public static boolean soundOn = true;

  public static boolean vibrationOn = true;

  /** Control scheme 0..3. */
  public static int controlScheme;

  private Game game;

  protected void startApp()
  {
    if (game == null) {
      game = new Game();
      Display.getDisplay(this).setCurrent(game);
      new Thread(game).start();
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    game.running = false;
  }
}
