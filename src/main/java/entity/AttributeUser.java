/*
 * Declares the AttributeUser entity contract: a type handle, property descriptors for Attribute,
 * State, User and Value, and accessors for the attribute and user links plus the attribute key.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AttributeUser entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AttributeUser extends Editable {
  EntityTypeReference<AttributeUser> TYPE = new EntityIntrinsicTypeReference<AttributeUser>("entity.AttributeUser");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ATTRIBUTE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Attribute");
  /**
   * State is described by a column descriptor here, unlike the typekey descriptor that
   * AttributeCriteriaElement uses for its State.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "State");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> USER_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "User");
  /**
   * State and Value have descriptors but no accessors declared in this interface.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> VALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Value");

  Attribute getAttribute();

  User getUser();

  void setAttribute(Attribute value);

  gw.pl.persistence.core.Key getAttributeID();
}
