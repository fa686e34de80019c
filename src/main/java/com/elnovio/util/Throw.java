package com.elnovio.util;

/**
 * The conditional throws under their older name; see {@link gw.pl.util.Throw}.
 */
public class Throw extends gw.pl.util.Throw {

  /**
   * Throws a RuntimeException with the message unless the condition holds.
   */
  public static void unless(boolean condition, String failureMessage) {
    unless(condition ? null : failureMessage);
  }
}
