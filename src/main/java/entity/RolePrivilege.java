/*
 * Declares a read-only view of one privilege: a permission typekey and a link to its Role, each
 * with a property reference and a getter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RolePrivilege entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RolePrivilege extends Editable {
  EntityTypeReference<RolePrivilege> TYPE = new EntityIntrinsicTypeReference<RolePrivilege>("entity.RolePrivilege");
  /**
   * Permission is a typekey property and Role is a link; getRoleID returns the link's key and has
   * no reference constant of its own.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PERMISSION_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Permission");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ROLE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Role");

  typekey.SystemPermissionType getPermission();

  Role getRole();

  gw.pl.persistence.core.Key getRoleID();
}
