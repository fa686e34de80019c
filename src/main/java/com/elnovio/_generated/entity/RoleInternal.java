/*
 * Adds to Retireable and the role method interfaces read-only access to the role's name, its
 * privileges as a RolePrivilege array, and whether it is a carrier internal role.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the Role entity, reached through RoleInternalAccess.
 */
public interface RoleInternal extends BeanInternal, Retireable, com.elnovio.pl.domain.security.RolePublicMethods, com.elnovio.pl.domain.security.impl.RoleInternalMethods {
  String getName();
  RolePrivilege[] getPrivileges();
  boolean isCarrierInternalRole();
}
