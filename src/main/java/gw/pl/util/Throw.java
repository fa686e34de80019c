package gw.pl.util;

/**
 * Throws when given a message. Callers pass null when a condition holds and the message when it does
 * not, e.g. <code>Throw.unless(x != null ? null : "Null x")</code>.
 */
public class Throw {

  protected Throw() {
  }

  public static void unless(String failureMessage) {
    if (failureMessage != null) {
      throw new RuntimeException(failureMessage);
    }
  }

  public static void unless(RuntimeException exception) {
    if (exception != null) {
      throw exception;
    }
  }

  public static void illegalStateUnless(String failureMessage) {
    if (failureMessage != null) {
      throw new IllegalStateException(failureMessage);
    }
  }

  public static void illegalArgumentUnless(String failureMessage) {
    if (failureMessage != null) {
      throw new IllegalArgumentException(failureMessage);
    }
  }
}
