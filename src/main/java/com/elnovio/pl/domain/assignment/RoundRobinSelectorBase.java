/*
 * Base for round robin selectors. It supplies the shared lookup of the AssignmentType that governs
 * an assignable owner; for a user role assignment delegate, that type comes from the role's owner
 * rather than from the delegate itself.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.UserRoleAssignmentDelegate;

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

  public static AssignmentType getOwningAssignmentType(KeyableBean assignableOwner) {
    // A user role assignment uses the assignment type of its owner
    IEntityType assignableOwnerType = assignableOwner.getIntrinsicType();
    // isAssignableFrom also matches subtypes of the delegate entity type.
    if (UserRoleAssignmentDelegate.TYPE.get().isAssignableFrom(assignableOwnerType)) {
      assignableOwnerType = InternalMethods.asUserRoleAssignmentDelegateInternal((UserRoleAssignmentDelegate) assignableOwner).getUserRoleOwner()
          .getIntrinsicType();
    }

    // RoundRobinUserSelector treats a null result here as a configuration error and returns no
    // assignee.
    return AssignmentType.forEntityClass(assignableOwnerType);
  }

}
