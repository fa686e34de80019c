/*
 * Internal group operations beyond the public ones, implemented by GroupImpl: the removal and
 * organization checks, sorted child groups, queue counts and the root test.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.community.GroupPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Group;

import gw.api.validation.ValidationResult;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface GroupInternalMethods extends GroupPublicMethods {
  void checkForReferencesBeforeRemove();

  Group[] getChildGroupsSortedByName();

  AssignableQueueCounts getQueueCounts();

  boolean isThisRootGroup();

  void checkUsersInSameOrganization(ValidationResult result);
}
