package unnamed;

import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that writes down what is drawn: the characters of the placeholder font (one glyph
 * frame per character from 32, runs split by '|'), and every other image, line and shape.
 */
final class Recorder extends Graphics {

  final StringBuilder text = new StringBuilder();

  final List<String> calls = new ArrayList<String>();

  private int colour;

  private int lastX;

  private int lastY = Integer.MIN_VALUE;

  public void setColor(int rgb)
  {
    colour = rgb;
  }

  public void setClip(int x, int y, int w, int h)
  {
  }

  public void fillRoundRect(int x, int y, int w, int h, int aw, int ah)
  {
  }

  public void drawRoundRect(int x, int y, int w, int h, int aw, int ah)
  {
  }

  public int getClipWidth()
  {
    return 240;
  }

  public int getClipHeight()
  {
    return 320;
  }

  public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor)
  {
    if (img.getWidth() == 768) {
      if ((y != lastY) || ((x - lastX != 9) && (x - lastX != 10))) {
        text.append('|');
      }
      text.append((char) (sx / w + 32));
      lastX = x;
      lastY = y;
    } else {
      calls.add("region " + img.getWidth() + "x" + img.getHeight() + " f" + (sx / w + sy / h * (img.getWidth() / w))
        + " t" + t + " @" + x + "," + y);
    }
  }

  public void drawImage(Image img, int x, int y, int anchor)
  {
    calls.add("image " + img.getWidth() + "x" + img.getHeight() + " @" + x + "," + y);
  }

  public void drawLine(int x1, int y1, int x2, int y2)
  {
    calls.add("line " + colour + " @" + x1 + "," + y1);
  }

  public void fillRect(int x, int y, int w, int h)
  {
    calls.add("rect " + colour + " @" + x + "," + y);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
  {
    calls.add("triangle " + colour);
  }

  /** Whether some call starts with the prefix. */
  boolean drew(String prefix)
  {
    return drew(calls, prefix);
  }

  static boolean drew(List<String> calls, String prefix)
  {
    for (String c : calls) {
      if (c.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  /** Draws the screen three times into new recorders, so the camera settles; returns the last. */
  static Recorder frame(GameScreen s)
  {
    Recorder r = null;
    for (int i = 0; i < 3; i++) {
      r = new Recorder();
      s.draw(r);
    }
    return r;
  }
}
