/*
 * Role-assignment entity that exposes its assigned user, group and role under the generic names
 * the interface expects. Each getter and setter simply forwards to the matching stub property.
 * getUserRoleOwner finds the bean that owns the assignment by checking the entity's array foreign
 * keys.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.UserRoleAssignmentBase;
import com.elnovio.pl.domain.assignment.gen.UserRoleAssignmentBaseStub;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.entity.ILinkPropertyInfo;

import java.util.Iterator;
import java.util.List;

public class UserRoleAssignmentBaseImpl extends UserRoleAssignmentBaseStub implements UserRoleAssignmentBase {

  /**
   * Returns the bean referenced by the first non-null array foreign key of this entity type,
   * or this bean if none is set.
   */
  @Override
  public KeyableBean getUserRoleOwner() {
    // Links are checked in the order the type info lists them. If the first is null and the second
    // holds a key, the bean loaded for the second key is returned.
    final List ownerLinks = getEntityIntrinsicType().getTypeInfo().getCachedArrayForeignKeysInDMFile();
    for (Iterator iterator = ownerLinks.iterator(); iterator.hasNext();) {
      ILinkPropertyInfo link = (ILinkPropertyInfo) iterator.next();
      if (getFieldValue(link) != null) {
        // The owner is loaded through this bean's bundle, so the result belongs to the same
        // bundle.
        return (KeyableBean) getBundle().loadBean((Key) getFieldValue(link));
      }
    }

    // With no owning link set, the assignment is treated as its own owner.
    return this;
  }

  @Override
  public Key getGroupID() {
    return getAssignedGroupID();
  }

  @Override
  public void setGroupID(Key value) {
    setAssignedGroupID(value);
  }

  @Override
  public GroupBase getGroup() {
    return getAssignedGroup();
  }

  @Override
  public void setGroup(GroupBase value) {
    setAssignedGroup(value);
  }

  @Override
  public Key getUserID() {
    return getAssignedUserID();
  }

  @Override
  public void setUserID(Key value) {
    setAssignedUserID(value);
  }

  @Override
  public UserBase getUser() {
    return getAssignedUser();
  }

  @Override
  public void setUser(UserBase value) {
    setAssignedUser(value);
  }

  @Override
  public UserRole getAssignmentRole() {
    return getRole();
  }

  @Override
  public void setAssignmentRole(UserRole userRole) {
    setRole(userRole);
  }
}
