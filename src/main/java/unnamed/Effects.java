package unnamed;

import javax.microedition.lcdui.Graphics;

/** Short animations in the world: each runs through its type's frames once, then frees its slot. */
public final class Effects {

  /** Frames of each effect type in the sprite, type t owning frames t * FRAMES on. */
  public static final int FRAMES = 4;

  public static final int FRAME_TICKS = 100;

  public Sprite sprite;

  public boolean[] active = new boolean[16];

  private final int[] x = new int[16];

  private final int[] y = new int[16];

  private final int[] type = new int[16];

  private final int[] age = new int[16];

  /** Starts an effect with its top left at x, y (world units). Returns its slot, -1 when all are busy. */
  public int spawn(int x, int y, int type)
  {
    for (int i = 0; i < active.length; i++) {
      if (!active[i]) {
        active[i] = true;
        this.type[i] = type;
        age[i] = 0;
        moveTo(i, x, y);
        return i;
      }
    }
    return -1;
  }

  public void moveTo(int slot, int x, int y)
  {
    this.x[slot] = x;
    this.y[slot] = y;
  }

  public void update(int delta)
  {
    for (int i = 0; i < active.length; i++) {
      age[i] += delta;
      if (age[i] >= FRAMES * FRAME_TICKS) {
        active[i] = false;
      }
    }
  }

  /** Draws in world coordinates: g is translated by the camera. */
  public void draw(Graphics g)
  {
    for (int i = 0; i < active.length; i++) {
      if (active[i]) {
        int[] size = EffectSizes.sizes[type[i]];
        sprite.drawFrame(g, Screen.toPixels(x[i]) + size[0] / 2, Screen.toPixels(y[i]) + size[1] / 2,
          type[i] * FRAMES + age[i] / FRAME_TICKS);
      }
    }
  }
}
