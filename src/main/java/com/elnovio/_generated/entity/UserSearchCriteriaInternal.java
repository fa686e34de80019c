/*
 * Exposes internal read access to the user search filters: username, role, group name and type,
 * organization and contact. It also reads the boolean flags, alongside the public and internal
 * method interfaces that it extends.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the UserSearchCriteria entity, reached through UserSearchCriteriaInternalAccess.
 */
public interface UserSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.community.UserSearchCriteriaPublicMethods, com.elnovio.pl.domain.community.impl.UserSearchCriteriaInternalMethods {
  ContactSearchCriteria getContact();
  String getGroupName();
  typekey.GroupType getGroupType();
  Organization getOrganization();
  Role getRole();
  String getUsername();
  /**
   * These flags are primitive booleans, so they never return null, unlike the reference-typed
   * filters above.
   */
  boolean isIncludeDefaultOwner();
  boolean isIncludeSystemUsers();
  boolean isNotInAnyGroup();
  void setContact(ContactSearchCriteria value);
  gw.pl.persistence.core.Key getOrganizationID();
  gw.pl.persistence.core.Key getParentGroupID();
}
