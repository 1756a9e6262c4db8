package unnamed;

import javax.microedition.lcdui.Graphics;

/** A bitmap font: one glyph frame per character from 32 on, text given as zero-ended bytes. */
public final class Font {

  /** 0 left, 1 centre, 2 right of the x given. */
  public int align;

  public int lineHeight;

  private Sprite glyphs;

  private int advance;

  /** gap: pixels between glyphs and between lines; leading: further pixels between lines. */
  public void init(Sprite glyphs, int gap, int leading)
  {
    this.glyphs = glyphs;
    advance = glyphs.frameW + gap;
    lineHeight = glyphs.frameH + gap + leading;
  }

  public int drawText(Graphics g, int x, int y, int textId)
  {
    return drawString(g, x, y, Strings.texts[textId].chars);
  }

  public int drawString(Graphics g, int x, int y, byte[] s)
  {
    return drawRun(g, x, y, s, 0, end(s, 0));
  }

  /** value zero-padded to digits places, with a leading minus when negative. */
  public int drawNumber(Graphics g, int x, int y, int value, int digits)
  {
    String s = Integer.toString(Math.abs(value));
    while (s.length() < digits) {
      s = "0" + s;
    }
    if (value < 0) {
      s = "-" + s;
    }
    byte[] b = s.getBytes();
    return drawRun(g, x, y, b, 0, b.length);
  }

  public void drawChar(Graphics g, int x, int y, byte c)
  {
    glyphs.drawFrame(g, x + glyphs.anchorX, y + glyphs.anchorY, c - 32);
  }

  /**
   * Lays s out from start in lines of width w, breaking at spaces, as many lines as fit in height
   * h, each aligned inside w. With g null it only measures. Returns the index of the last character
   * laid out (start - 1 when none fits).
   */
  public int drawWrapped(Graphics g, int x, int y, int w, int h, byte[] s, int start)
  {
    int end = end(s, start);
    int perLine = Math.max(1, (w + advance - glyphs.frameW) / advance);
    int lineX = align == 0 ? x : align == 1 ? x + w / 2 : x + w;
    int last = start - 1;
    int i = start;
    for (int line = 0; (line < h / lineHeight) && (i < end); line++) {
      int stop = Math.min(end, i + perLine);
      if (stop < end) {
        int space = stop;
        while ((space > i) && (s[space] != 32)) {
          space--;
        }
        if (space > i) {
          stop = space;
        }
      }
      drawRun(g, lineX, y + line * lineHeight, s, i, stop);
      for (i = stop; (i < end) && (s[i] == 32); i++);
      last = i - 1;
    }
    return last;
  }

  /** The index of the zero that ends s from from on, or s.length. */
  static int end(byte[] s, int from)
  {
    while ((from < s.length) && (s[from] != 0)) {
      from++;
    }
    return from;
  }

  private int drawRun(Graphics g, int x, int y, byte[] s, int from, int to)
  {
    if (g != null) {
      int width = (to - from) * advance - advance + glyphs.frameW;
      if (align == 1) {
        x -= width / 2;
      } else if (align == 2) {
        x -= width;
      }
      for (int i = from; i < to; i++) {
        drawChar(g, x + (i - from) * advance, y, s[i]);
      }
    }
    return y + lineHeight;
  }
}
