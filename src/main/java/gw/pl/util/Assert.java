package gw.pl.util;

/**
 * Internal consistency checks. Callers pass null when the check holds and the failure message when
 * it does not, e.g. <code>Assert.check(x != null ? null : "x is null")</code>.
 */
public class Assert {

  protected Assert() {
  }

  /**
   * Throws an AssertionError with the given message unless it is null.
   */
  public static void check(String failureMessage) {
    if (failureMessage != null) {
      throw new AssertionError(failureMessage);
    }
  }

  /**
   * Throws an AssertionError caused by the given throwable unless it is null.
   */
  public static void check(Throwable failure) {
    if (failure != null) {
      throw new AssertionError(failure);
    }
  }
}
