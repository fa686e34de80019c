/*
 * Static argument checks that a method runs on its parameters before using them, so bad input
 * fails early with a message naming the parameter. Each check either returns normally or throws
 * IllegalArgumentException. The collection, array, BigDecimal and class checks first call nonNull,
 * so a null there fails with "cannot be null" rather than a NullPointerException.
 */
package gw.pl.util;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Checks on method arguments. Each check throws IllegalArgumentException naming the argument when it
 * fails.
 */
public class ArgCheck {

  /**
   * Protected so the class can be subclassed to add checks; all members are static, so no instance
   * is needed.
   */
  protected ArgCheck() {
  }

  public static void nonNull(Object arg, String argName) {
    if (arg == null) {
      throw new IllegalArgumentException(argName + " cannot be null");
    }
  }

  /**
   * Like nonNull(arg, argName), with the given message in the exception.
   */
  public static void nonNull(Object arg, String argName, String message) {
    if (arg == null) {
      throw new IllegalArgumentException(argName + " cannot be null: " + message);
    }
  }

  /**
   * A blank string is null, empty or whitespace only.
   */
  public static void nonBlank(String arg, String argName) {
    // trim drops every character up to and including the space, so a string of tabs or line breaks
    // also counts as blank.
    if (arg == null || arg.trim().length() == 0) {
      throw new IllegalArgumentException(argName + " cannot be blank");
    }
  }

  public static void isTrue(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * Behaves exactly like isTrue; only the name differs at the call site.
   */
  public static void satisfiesCriteria(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void greaterThan(long arg, long bound, String argName) {
    if (arg <= bound) {
      throw new IllegalArgumentException(argName + " must be greater than " + bound + ", was " + arg);
    }
  }

  public static void greaterThan(double arg, double bound, String argName) {
    // Written as a negated "greater than" so that NaN, which fails every comparison, is rejected;
    // a plain arg <= bound test would let NaN through.
    if (!(arg > bound)) {
      throw new IllegalArgumentException(argName + " must be greater than " + bound + ", was " + arg);
    }
  }

  public static void greaterThanOrEqual(long arg, long bound, String argName) {
    if (arg < bound) {
      throw new IllegalArgumentException(argName + " must be greater than or equal to " + bound + ", was " + arg);
    }
  }

  public static void lessThan(long arg, long bound, String argName) {
    if (arg >= bound) {
      throw new IllegalArgumentException(argName + " must be less than " + bound + ", was " + arg);
    }
  }

  /**
   * Both bounds are exclusive.
   */
  public static void between(long arg, long lower, long upper, String argName) {
    // Example: with lower 0 and upper 10, the values 1 to 9 pass, while 0 and 10 throw.
    if (arg <= lower || arg >= upper) {
      throw new IllegalArgumentException(argName + " must be between " + lower + " and " + upper + ", was " + arg);
    }
  }

  public static void positive(BigDecimal arg, String argName) {
    // The null check comes first because signum on null would throw a NullPointerException; zero
    // counts as not positive.
    nonNull(arg, argName);
    if (arg.signum() <= 0) {
      throw new IllegalArgumentException(argName + " must be positive, was " + arg);
    }
  }

  public static void longerThan(Collection<?> arg, int length, String argName) {
    nonNull(arg, argName);
    // The count must exceed length, so longerThan(list, 0, ...) demands at least one element and
    // rejects an empty list.
    if (arg.size() <= length) {
      throw new IllegalArgumentException(argName + " must have more than " + length + " elements, has " + arg.size());
    }
  }

  public static void longerThan(Object[] arg, int length, String argName) {
    nonNull(arg, argName);
    if (arg.length <= length) {
      throw new IllegalArgumentException(argName + " must have more than " + length + " elements, has " + arg.length);
    }
  }

  public static void isAssignable(Class<?> argClass, Class<?> requiredClass, String argName) {
    nonNull(argClass, argName);
    // Passes when argClass is requiredClass or a subtype of it; for example, Integer passes for a
    // required Number.
    if (!requiredClass.isAssignableFrom(argClass)) {
      throw new IllegalArgumentException(argName + " must be a " + requiredClass.getName() + ", was " + argClass.getName());
    }
  }
}
