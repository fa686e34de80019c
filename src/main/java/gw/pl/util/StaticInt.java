package gw.pl.util;

/**
 * Shares Integer instances for small values, so counters and ids do not allocate a new Integer each
 * time.
 */
public class StaticInt {
  private static final int MIN = -128;
  private static final int MAX = 1023;
  private static final Integer[] CACHE = new Integer[MAX - MIN + 1];

  static {
    for (int i = 0; i < CACHE.length; i++) {
      CACHE[i] = Integer.valueOf(i + MIN);
    }
  }

  protected StaticInt() {
  }

  public static Integer get(int value) {
    if (value >= MIN && value <= MAX) {
      return CACHE[value - MIN];
    }
    return Integer.valueOf(value);
  }

  /**
   * A null value counts as 0.
   */
  public static Integer inc(Integer value) {
    return get(value == null ? 1 : value + 1);
  }

  /**
   * A null value counts as 0.
   */
  public static Integer dec(Integer value) {
    return get(value == null ? -1 : value - 1);
  }
}
