package com.elnovio.pl.system.security;

import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

/**
 * perm.System: every system permission, as a static property or method.
 */
public class SystemPermissionsType extends PermissionsTypeBase implements ISystemPermissionsType {
  public SystemPermissionsType(PermissionsTypeLoader typeLoader) {
    super(typeLoader, "System");
  }

  protected ITypeInfo createTypeInfo() {
    return new SystemPermissionsTypeInfo((ISystemPermissionsType) TypeSystem.getOrCreateTypeReference(this));
  }
}
