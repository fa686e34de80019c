/*
 * Merges the public Assignable type with internal assignment and permission-check contracts, and
 * adds setters for the previous group, queue and user IDs.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Assignable;

/**
 * Internal view of the Assignable entity, reached through AssignableInternalAccess.
 */
public interface AssignableInternal extends BeanInternal, Assignable, com.elnovio.pl.domain.assignment.impl.AssignableInternalMethods, com.elnovio.pl.system.entity.PermissionAssignableCheck {

  /**
   * Takes a raw Key rather than an entity reference.
   */
  void setPreviousGroupID(gw.pl.persistence.core.Key value);

  void setPreviousQueueID(gw.pl.persistence.core.Key value);

  void setPreviousUserID(gw.pl.persistence.core.Key value);
}
