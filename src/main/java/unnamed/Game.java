package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The full screen canvas and the game loop that drives the race screen. */
public final class Game extends Canvas implements Runnable {

  /** Per player: [1] total score, [5] time. */
  public static int[][] results = new int[1][6];

  /** Resource id of the glyph sprite of the game's fonts. */
  private static final long FONT_SPRITE = 199288643397878L;

  volatile boolean running = true;

  GameScreen screen;

  final Play play = new Play();

  public Game()
  {
    setFullScreenMode(true);
  }

  /** The screen state: one value under two names with Race.phase. */
  public static int screenState()
  {
    return Race.phase;
  }

  public static int inputMode()
  {
    return App.controlScheme;
  }

  public void run()
  {
    long last = System.currentTimeMillis();
    while (running) {
      long now = System.currentTimeMillis();
      step((int) (now - last));
      last = now;
      repaint();
      serviceRepaints();
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** One frame: loads while in phase 0, then advances time, the race and the screen by delta. */
  synchronized void step(int delta)
  {
    if (Race.phase == 0) {
      load();
    }
    App.ticks += delta;
    play.update(delta);
    screen.update(delta);
  }

  private void load()
  {
    if (Strings.texts == null) {
      Strings.load();
      Sprite glyphs = Resources.loader.loadSprite(FONT_SPRITE);
      Screen.bigFont = new Font();
      Screen.bigFont.init(glyphs, 2, 2);
      Screen.smallFont = new Font();
      Screen.smallFont.init(glyphs, 1, 0);
    }
    if (screen == null) {
      screen = new GameScreen();
      screen.screenWidth = getWidth();
      screen.screenHeight = getHeight();
      screen.effects = new Effects();
    }
    screen.race = new Race(0);
    play.start(screen.race, screen);
    screen.load();
    screen.fillChain();
    Race.phase = 1;
  }

  protected synchronized void paint(Graphics g)
  {
    if (screen != null) {
      screen.draw(g);
    }
  }

  protected synchronized void keyPressed(int keyCode)
  {
    if (screen != null) {
      play.key(keyCode, getGameAction(keyCode));
    }
  }

  /** A held key repeats; MicroEmulator also reports a character key pressed again as repeated. */
  protected void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }

  protected synchronized void pointerPressed(int x, int y)
  {
    if (screen != null) {
      play.pointer(x, y);
    }
  }
}
