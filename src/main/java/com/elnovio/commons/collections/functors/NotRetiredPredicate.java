/*
 * Passes objects that are not Retireable; a Retireable passes only when its retired flag is
 * exactly false, so a null flag fails.
 */
package com.elnovio.commons.collections.functors;

import entity.Retireable;

import org.apache.commons.collections.Predicate;

public class NotRetiredPredicate implements Predicate {
  public boolean evaluate(Object t) {
    if (t instanceof Retireable) {
      Boolean isRetired = ((Retireable) t).isRetired();
      return isRetired != null && !isRetired;
    }
    return true;
  }
}
