/*
 * Passes an EditableRetireable only when isRetired returns false, so a null flag fails; objects of
 * any other type always pass.
 */
package com.elnovio.commons.collections.functors;

import com.elnovio.commons.entity.EditableRetireable;

import org.apache.commons.collections.Predicate;

public class NotRetiredPredicate implements Predicate {

  public boolean evaluate(Object obj) {
    if (obj instanceof EditableRetireable) {
      Boolean isRetired = ((EditableRetireable) obj).isRetired();
      return isRetired != null && !isRetired;
    } else { // Objects that are not EditableRetireable cannot be retired.
      return true;
    }
  }
}
