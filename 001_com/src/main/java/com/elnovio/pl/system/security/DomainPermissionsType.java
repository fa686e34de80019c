/*
 * Makes the perm type of one entity type, named by the entity's relative name; its type info lists
 * the permission keys the loader returns for that entity.
 */
package com.elnovio.pl.system.security;

import gw.entity.IEntityType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;

/**
 * perm.{Entity}: the permission keys of one entity type, as static properties and methods.
 */
public class DomainPermissionsType extends PermissionsTypeBase implements IDomainPermissionsType {
  private final transient IEntityType _entityType;

  public DomainPermissionsType(PermissionsTypeLoader typeLoader, IEntityType entityType) {
    super(typeLoader, entityType.getRelativeName());
    _entityType = entityType;
  }

  protected ITypeInfo createTypeInfo() {
    // Passes the type-system reference to this type, not this object, cast to the domain
    // interface.
    return new DomainPermissionsTypeInfo((IDomainPermissionsType) TypeSystem.getOrCreateTypeReference(this),
        getTypeLoader().getPermissionKeys(_entityType));
  }
}
