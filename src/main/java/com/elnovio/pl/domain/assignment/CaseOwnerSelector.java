/*
 * A Selector whose case-owner assignment does nothing and always returns false.
 */
package com.elnovio.pl.domain.assignment;

import entity.Assignable;
import entity.KeyableBean;

public class CaseOwnerSelector extends Selector {

  public CaseOwnerSelector(AssignmentResolver resolver) {
    super(resolver);
  }
  
  public boolean assignToCaseOwner(KeyableBean assignableOwner, Assignable assignable) {
    // no-op, Rudimentary support for CaseOwnerSelector
    return false;
  }
}
