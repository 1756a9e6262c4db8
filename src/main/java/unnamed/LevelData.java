package unnamed;

/** Per level data read from the level resource. */
public final class LevelData {

  /** Target time of each level in ticks, 0 where the level has none. */
  public int[] targetTimes;
}
