package unnamed;

/** Fixed point arithmetic with 12 fraction bits (4096 is 1.0). */
public final class FixedMath {

  public static final int ONE = 4096;

  /** 2 pi in fixed point. */
  public static final int TWO_PI = 25736;

  /** Sine of an angle in fixed point radians, as fixed point. */
  public static int sin(int angle)
  {
    return (int) (Math.sin(angle / (double) ONE) * ONE);
  }

  public static int toInt(int fixed)
  {
    return fixed >> 12;
  }

  public static int mul(int a, int b)
  {
    return (int) (((long) a * b) >> 12);
  }
}
