/*
 * Combines BeanInternal and Editable with accessors for the linked Role and User of a user-role
 * entity.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UserRole entity, reached through UserRoleInternalAccess.
 */
public interface UserRoleInternal extends BeanInternal, Editable {
  Role getRole();
  User getUser();
  /**
   * Only the role has a setter in this interface; the user link is read-only through it.
   */
  void setRole(Role value);
  gw.pl.persistence.core.Key getRoleID();
}
