package gw.pl.util;

import java.util.UUID;

/**
 * Makes globally unique ids.
 */
public class GUIDGenerator {

  protected GUIDGenerator() {
  }

  /**
   * A new random UUID in its usual text form.
   */
  public static String generateGUID() {
    return UUID.randomUUID().toString();
  }

  public static String newGUID() {
    return generateGUID();
  }
}
