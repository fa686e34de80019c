/*
 * Declares the internal-only Role operations, safe deletion and permission collection, on top of
 * the public Role methods; RoleImpl provides both.
 */
package com.elnovio.pl.domain.security.impl;

import com.elnovio.pl.domain.security.RolePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.Set;

import typekey.SystemPermissionType;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface RoleInternalMethods extends RolePublicMethods
{
  public void safeDelete();

  public Set<SystemPermissionType> getAllPermissions();
}
