/*
 * Declares a group membership entity that links a Group and a User and carries load-factor
 * settings and manager and member flags. The static *_PROP references let callers name each
 * property through metadata caches keyed by TYPE and a property name, while the getters return the
 * values themselves.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupUser entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupUser extends Editable, com.elnovio.pl.domain.community.GroupUserPublicMethods {
  EntityTypeReference<GroupUser> TYPE = new EntityIntrinsicTypeReference<GroupUser>("entity.GroupUser");
  /**
   * Link properties (Group, User) use LinkPropertyInfoCache, the typekey property a
   * TypekeyPropertyInfoCache and plain columns a ColumnPropertyInfoCache; each is built from TYPE,
   * so TYPE has to stay declared above them.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> GROUP_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Group");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> LOADFACTORTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "LoadFactorType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOADFACTOR_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LoadFactor");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MANAGER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Manager");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MEMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Member");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "User");

  Group getGroup();

  /**
   * Boxed Integer, unlike the primitive manager and member flags, so it can come back null.
   */
  Integer getLoadFactor();

  typekey.LoadFactorType getLoadFactorType();

  User getUser();

  boolean isManager();

  boolean isMember();

  /**
   * The User link is the only one with a setter here; the group side can be read but not set
   * through this interface.
   */
  void setUser(User value);

  gw.pl.persistence.core.Key getGroupID();

  gw.pl.persistence.core.Key getUserID();
}
