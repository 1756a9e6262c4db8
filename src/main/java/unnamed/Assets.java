package unnamed;

/** Resource ids of the images chosen by style and by ship type. */
public final class Assets {

  /** Style sprite strip of each style, 16 frames. */
  public static final long[] styleImages = new long[] {
    262144019875301L, 262144019875302L, 262144019875303L, 262144019875304L };

  /** Ship sprite of each ship type, eight frames per animation state. */
  public static final long[] shipImages = new long[] {
    262144019875311L, 262144019875312L, 262144019875313L, 262144019875314L };
}
