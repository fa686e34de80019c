/*
 * Declares the internal view of a group entity, combining Retireable, the validation interfaces,
 * and the group's public and internal method interfaces with its stored properties.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Group entity, reached through GroupInternalAccess.
 */
public interface GroupInternal extends BeanInternal, Retireable, Validatable, ValidatableInternal, com.elnovio.pl.domain.community.GroupPublicMethods, com.elnovio.pl.domain.community.impl.GroupInternalMethods {
  /**
   * No setter for the whole Users array is declared; members are changed through addToUsers and
   * removeFromUsers.
   */
  void addToUsers(GroupUser value);
  AssignableQueue[] getAssignableQueues();
  typekey.GroupType getGroupType();
  Integer getLoadFactor();
  String getName();
  Organization getOrganization();
  Group getParent();
  SecurityZone getSecurityZone();
  /**
   * In this view Supervisor has an entity getter and a key getter, but no setter.
   */
  User getSupervisor();
  GroupUser[] getUsers();
  typekey.ValidationLevel getValidationLevel();
  void removeFromUsers(GroupUser value);
  void setGroupType(typekey.GroupType value);
  void setName(String value);
  void setOrganization(Organization value);
  void setParent(Object value);
  void setSecurityZone(SecurityZone value);
  void setValidationLevel(typekey.ValidationLevel value);
  /**
   * Organization, Parent, SecurityZone and Supervisor can each be read either as an entity or as
   * its persistence Key.
   */
  gw.pl.persistence.core.Key getOrganizationID();
  gw.pl.persistence.core.Key getParentID();
  gw.pl.persistence.core.Key getSecurityZoneID();
  gw.pl.persistence.core.Key getSupervisorID();
}
