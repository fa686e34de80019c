package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.UserRoleAssignmentDelegatePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

/**
 * The internal methods to the delegate pattern for assign user as role in a UserRoleOwner.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface UserRoleAssignmentDelegateInternalMethods extends UserRoleAssignmentDelegatePublicMethods
{
  /**
   * The entity owning this assignment, found through cached array foreign keys, with a fallback to
   * the delegate's own bean.
   */
  KeyableBean getUserRoleOwner();
}
