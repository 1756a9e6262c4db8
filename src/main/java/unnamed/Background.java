package unnamed;

import javax.microedition.lcdui.Graphics;

/** The sky behind the world: a fill and a grid that drifts with time and scrolls at half the camera's pace. */
public final class Background {

  private static final int CELL = 40;

  private final int width;

  private final int height;

  private int drift;

  public Background(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public void update(int delta)
  {
    drift += delta;
  }

  public void draw(Graphics g, int cameraX, int cameraY)
  {
    g.setColor(1055808);
    g.fillRect(0, 0, width, height);
    g.setColor(2113632);
    int ox = -((cameraX / 2 + drift / 50) % CELL + CELL) % CELL;
    int oy = -(cameraY / 2 % CELL + CELL) % CELL;
    for (int x = ox; x < width; x += CELL) {
      g.drawLine(x, 0, x, height);
    }
    for (int y = oy; y < height; y += CELL) {
      g.drawLine(0, y, width, y);
    }
  }
}
