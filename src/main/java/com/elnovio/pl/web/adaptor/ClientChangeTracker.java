package com.elnovio.pl.web.adaptor;

/**
 * Identifies whether the client side values have changed since last rendering.
 */
public interface ClientChangeTracker {

  /**
   * Identifies whether the client side values associated with the indicated
   * renderId has changed since last rendering.
   * <p>
   * Examples of values that may have changed are text boxes and drop downs.
   *
   * @param renderId the identifier associated with a control when it was last rendered.
   * @return true if the current client side value does not match what was last rendered, false
   * otherwise.
   */
  boolean hasChangedOnClient(String renderId);
}
