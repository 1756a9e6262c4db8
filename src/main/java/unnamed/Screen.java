package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base of the game's screens: the view's size, the race it shows and the drawing helpers. */
public abstract class Screen {

  /** Unit vectors of the eight arrow directions, clockwise from right. */
  private static final int[][] ARROWS = new int[][] {
    { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };

  public static Font bigFont;

  public static Font smallFont;

  /** Ticks without input; a screen that waits for the player resets it. */
  public static int idleTicks;

  public int screenWidth;

  public int screenHeight;

  public Race race;

  public Effects effects;

  public Background background;

  /** Sets the view to w by h and makes its background when there is none or newBackground asks. */
  public void initView(int w, int h, int mode, boolean newBackground)
  {
    screenWidth = w;
    screenHeight = h;
    if ((background == null) || newBackground) {
      background = new Background(w, h);
    }
  }

  /** World fixed point (12 fraction bits) to pixels: one world unit is one pixel. */
  public static int toScreen(int fixed)
  {
    return fixed >> 12;
  }

  /** Whole world units to pixels. */
  public static int toPixels(int units)
  {
    return toScreen(units << 12);
  }

  public int wave(int min, int max, int period)
  {
    return waveAt(min, max, period, App.ticks);
  }

  /** A sine between min and max at tick t, one cycle every period tenths of a second. */
  public int waveAt(int min, int max, int period, int t)
  {
    int cycle = period * 100;
    int s = FixedMath.sin((int) ((long) (t % cycle) * FixedMath.TWO_PI / cycle));
    return min + ((max - min) * (s + FixedMath.ONE) + FixedMath.ONE) / (2 * FixedMath.ONE);
  }

  /** Mixes two RGB colours channel by channel, weight 0 (from) to 255 (to), clamped. */
  public int blend(int from, int to, int weight)
  {
    weight = Math.max(0, Math.min(255, weight));
    int result = 0;
    for (int shift = 0; shift < 24; shift += 8) {
      int a = from >> shift & 255;
      int b = to >> shift & 255;
      result |= (a + (b - a) * weight / 255) << shift;
    }
    return result;
  }

  /** A time with its sign, + or -, as m:ss.cc. Returns the y below it. */
  public int drawTime(Font font, Graphics g, int x, int y, int ms)
  {
    return font.drawString(g, x, y, ((ms < 0 ? "-" : "+") + timeText(Math.abs(ms))).getBytes());
  }

  /** A time as m:ss.cc. Returns the y below it. */
  public int drawTimeValue(Font font, Graphics g, int x, int y, int ms)
  {
    return font.drawString(g, x, y, timeText(ms).getBytes());
  }

  private static String timeText(int ms)
  {
    int s = ms / 1000 % 60;
    int c = ms / 10 % 100;
    return ms / 60000 + (s < 10 ? ":0" : ":") + s + (c < 10 ? ".0" : ".") + c;
  }

  /**
   * A filled triangle pointing in dir, centred on x, y: 0..7 clockwise from right in 45 degree
   * steps, 8 right, 9 left, 10 up, 11 down.
   */
  public void drawArrowIcon(Graphics g, int x, int y, int colour, int dir)
  {
    if (dir >= 8) {
      dir = new int[] { 0, 4, 6, 2 }[dir - 8];
    }
    int dx = ARROWS[dir][0] * 6;
    int dy = ARROWS[dir][1] * 6;
    g.setColor(colour);
    g.fillTriangle(x + dx, y + dy, x - dx - dy, y - dy + dx, x - dx + dy, y - dy - dx);
  }

  /** A line in the light colour with a dark copy one pixel below it. */
  public static void drawShadedLine(Graphics g, int x1, int y1, int x2, int y2, int light, int dark)
  {
    g.setColor(dark);
    g.drawLine(x1, y1 + 1, x2, y2 + 1);
    g.setColor(light);
    g.drawLine(x1, y1, x2, y2);
  }

  /** A row of eight dots with one lit, moving with App.ticks; blank first clears the screen. */
  public static void drawLoading(Graphics g, boolean blank)
  {
    int w = g.getClipWidth();
    int h = g.getClipHeight();
    if (blank) {
      g.setColor(0);
      g.fillRect(0, 0, w, h);
    }
    for (int i = 0; i < 8; i++) {
      g.setColor(i == App.ticks / 100 % 8 ? 16777215 : 4210752);
      g.fillRect(w / 2 - 40 + i * 10, h - 40, 6, 6);
    }
  }
}
