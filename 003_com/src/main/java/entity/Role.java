package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Role entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Role extends Editable, com.elnovio.pl.domain.security.RolePublicMethods {
  EntityTypeReference<Role> TYPE = new EntityIntrinsicTypeReference<Role>("entity.Role");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CARRIERINTERNALROLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CarrierInternalRole");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Organization");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROLETYPE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RoleType");

  String getName();

  RolePrivilege[] getPrivileges();

  boolean isCarrierInternalRole();
}
