package unnamed;

/** Width and height of each effect type 0..5, in world units. */
public final class EffectSizes {

  public static final int[][] sizes = new int[][] {
     new int[] { 16, 16 },
     new int[] { 16, 16 },
     new int[] { 16, 16 },
     new int[] { 16, 16 },
     new int[] { 16, 16 },
     new int[] { 16, 16 } };
}
