/*
 * Rejects a keyable bean that has no bundle, or whose bundle marks its ID for deletion. Any other
 * bean, and every object that is not a bean, passes.
 */
package com.elnovio.commons.collections.functors;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import org.apache.commons.collections.Predicate;
import gw.pl.persistence.core.Bundle;

public class NotRemovedPredicate implements Predicate {
  public boolean evaluate(Object o) {
    if ( o instanceof KeyableBean ) {
      KeyableBean bean = (KeyableBean)o;
      Bundle bundle = bean.getBundle();
      return bundle != null && !InternalMethods.asBundleInternal(bundle).isForDelete( bean.getID() );
    }
    else {
      // if not an entity, just return true
      return true;
    }
  }
}
