/*
 * Keeps objects that are still live: a KeyableBean passes only if it has a bundle and that bundle
 * does not report its id as removed, while any other object passes.
 */
package com.elnovio.commons.collections.functors;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;

import org.apache.commons.collections.Predicate;

public class NotRemovedPredicate implements Predicate {

  public boolean evaluate(Object obj) {
    if (obj instanceof KeyableBean) {
      KeyableBean bean = (KeyableBean) obj;
      EntityBundle bundle = bean.getBundle();
      return bundle != null && !bundle.isRemoved(bean.getId());
    } else { // Objects that are not KeyableBeans cannot be removed.
      return true;
    }
  }
}
