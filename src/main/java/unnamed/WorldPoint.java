package unnamed;

/** A point of the world in fixed point (12 fraction bits). */
public final class WorldPoint {

  public int x;

  public int y;

  public WorldPoint(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
}
