/*
 * Selector whose assignToCaseOwner returns false and leaves the item unchanged.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.KeyableBean;

/**
 * Case Owner Selector.
 */
public class CaseOwnerSelector
    extends Selector {
  public CaseOwnerSelector ( AssignmentResolver resolver ) {
    super(resolver);
  }

  public boolean assignToCaseOwner( KeyableBean assignableOwner, Assignable item) {
    return false; //not currently implemented.
  }
}
