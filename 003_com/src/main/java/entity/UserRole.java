package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserRole entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserRole extends Editable {
  EntityTypeReference<UserRole> TYPE = new EntityIntrinsicTypeReference<UserRole>("entity.UserRole");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ROLE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Role");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "User");

  Role getRole();

  User getUser();

  void setRole(Role value);
}
