/*
 * Declares a join row between a User and a Region, both link properties. The region can be read,
 * set or read as a Key, while the user can only be read through this interface.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UserRegion entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UserRegion extends Editable {
  EntityTypeReference<UserRegion> TYPE = new EntityIntrinsicTypeReference<UserRegion>("entity.UserRegion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> REGION_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Region");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "User");

  Region getRegion();

  User getUser();

  void setRegion(Region value);

  /**
   * Returns the Key of the linked Region, next to getRegion, which returns the entity.
   */
  gw.pl.persistence.core.Key getRegionID();
}
