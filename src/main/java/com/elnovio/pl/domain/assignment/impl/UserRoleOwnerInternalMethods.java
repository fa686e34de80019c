/*
 * Entity interface of internal visibility declaring how an owner's role assignments are read,
 * appended and validated, as UserRoleOwnerDelegateBase uses them.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.locale.UserMessage;

import entity.UserRoleAssignmentDelegate;

import gw.api.assignment.UserRoleOwner;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface UserRoleOwnerInternalMethods
    extends UserRoleOwner {
  // ------------ DOMAIN IMPLEMENTATION
  UserRoleAssignmentDelegate[] getRoleAssignments();

  void addToRoleAssignments( UserRoleAssignmentDelegate assignment );

  UserMessage[] validateAssignments();
}
