/*
 * Entity implementation whose only code is a constructor handing its owning container to the
 * generated stub.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.LastAssignedUserContainerBase;
import com.elnovio.pl.domain.assignment.gen.LastAssignedUserContainerBaseStub;

public class LastAssignedUserContainerBaseImpl extends LastAssignedUserContainerBaseStub implements LastAssignedUserContainerBase {

  public LastAssignedUserContainerBaseImpl(LastAssignedUserContainerBase owner) {
    super(owner);
  }

}
