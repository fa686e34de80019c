package gw.transaction;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Thrown when a bean cannot be transferred into a bundle.
 */

@PublishInGosu
public class IllegalBundleTransferException extends RuntimeException {

  /**
   * Unchecked, so Bundle.add can declare it without forcing callers to catch it.
   */
  @Scriptable
  public IllegalBundleTransferException(String message) {
    super(message);
  }

}
