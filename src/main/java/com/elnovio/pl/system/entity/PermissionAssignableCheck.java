/*
 * Declares one check, given a user's Key, of whether the implementing entity is assigned to that
 * user.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.pl.persistence.core.Key;

@IncludeInDelegateCodeGeneration
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface PermissionAssignableCheck
{
  public boolean isAssignedToUser(Key userKey);
}
