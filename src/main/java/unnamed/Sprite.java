package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Frames of equal size cut from one image, row by row, each drawn around its anchor. */
public final class Sprite {

  public Image image;

  int frameW;

  int frameH;

  int anchorX;

  int anchorY;

  private int columns;

  private int count;

  public void setFrames(Image img, int fw, int fh, int ax, int ay)
  {
    image = img;
    frameW = fw;
    frameH = fh;
    anchorX = ax;
    anchorY = ay;
    columns = Math.max(1, img.getWidth() / fw);
    count = Math.max(1, columns * (img.getHeight() / fh));
  }

  /** One row of count frames, anchored at their centre. */
  public void setStrip(Image img, int count)
  {
    int fw = img.getWidth() / count;
    setFrames(img, fw, img.getHeight(), fw / 2, img.getHeight() / 2);
  }

  public void drawFrame(Graphics g, int x, int y, int n)
  {
    drawFrameTransformed(g, x, y, n, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
  }

  /** n wraps over the frames; transform is a MIDP Sprite transform. */
  public void drawFrameTransformed(Graphics g, int x, int y, int n, int transform)
  {
    n %= count;
    if (n < 0) {
      n += count;
    }
    g.drawRegion(image, n % columns * frameW, n / columns * frameH, frameW, frameH, transform,
      x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
  }

  public int frameWidth(int n)
  {
    return frameW;
  }

  public int frameHeight(int n)
  {
    return frameH;
  }
}
