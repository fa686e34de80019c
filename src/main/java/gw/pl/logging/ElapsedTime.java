package gw.pl.logging;

import java.util.concurrent.TimeUnit;

/**
 * How long an operation took, for log messages; written as milliseconds, e.g. "125 ms".
 */
public final class ElapsedTime {
  private final long _millis;

  private ElapsedTime(long millis) {
    _millis = millis;
  }

  public static ElapsedTime ms(long millis) {
    return new ElapsedTime(millis);
  }

  public static ElapsedTime of(long duration, TimeUnit unit) {
    return new ElapsedTime(unit.toMillis(duration));
  }

  @Override
  public String toString() {
    return _millis + " ms";
  }
}
