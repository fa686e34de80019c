package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Group entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Group extends Retireable, com.elnovio.pl.domain.community.GroupPublicMethods {
  EntityTypeReference<Group> TYPE = new EntityIntrinsicTypeReference<Group>("entity.Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> GROUPTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "GroupType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADFACTOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadFactor");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ORGANIZATION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Organization");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PARENT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Parent");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SECURITYZONE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "SecurityZone");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SUPERVISOR_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Supervisor");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORLDVISIBLE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorldVisible");

  void addToUsers(GroupUser value);

  AssignableQueue[] getAssignableQueues();

  typekey.GroupType getGroupType();

  Integer getLoadFactor();

  String getName();

  Organization getOrganization();

  Group getParent();

  SecurityZone getSecurityZone();

  User getSupervisor();

  GroupUser[] getUsers();

  typekey.ValidationLevel getValidationLevel();

  void removeFromUsers(GroupUser value);

  void setGroupType(typekey.GroupType value);

  void setName(String value);

  void setOrganization(Organization value);

  void setParent(Object value);

  void setSecurityZone(SecurityZone value);

  void setValidationLevel(typekey.ValidationLevel value);
}
