package com.elnovio.pl.domain.assignment;

import entity.KeyableBean;

import gw.api.assignment.AssignmentType;
import gw.entity.IEntityType;

/**
 * Base class for RoundRobin selectors.
 *
 */

public abstract class RoundRobinSelectorBase extends Selector {

  public RoundRobinSelectorBase(AssignmentResolver resolver) {
    super(resolver);
  }

  /**
   * Callers treat a null result as a configuration error and select no one.
   */
  public static AssignmentType getOwningAssignmentType(KeyableBean assignableOwner) {
    // A user role assignment uses the assignment type of its owner
    IEntityType assignableOwnerType = assignableOwner.getEntityIntrinsicType();
    if (UserRoleAssignmentBase.TYPE.get().isAssignableFrom(assignableOwnerType)) {
      assignableOwnerType = ((UserRoleAssignmentBase) assignableOwner).getUserRoleOwner()
          .getEntityIntrinsicType();
    }

    AssignmentType type = AssignmentType.forEntityClass(assignableOwnerType);
    return type;
  }

}
