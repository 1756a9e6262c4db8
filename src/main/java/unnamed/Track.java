package unnamed;

/** The track's points and switches, filled when a Race loads its level. */
public final class Track {

  /** Race time at which each node was switched, 0 when not switched. */
  public static int[] switchTimes;

  public static int activeSwitch;

  /** Every node's points in order, each node's run ended by a null. */
  public static WorldPoint[] points;

  static int[] firstPoints;

  /** Index in points of the node's first point. */
  public static int firstPoint(int node)
  {
    return firstPoints[node];
  }
}
