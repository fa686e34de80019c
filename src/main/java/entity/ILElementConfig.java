/*
 * Declares the ILElementConfig entity's type reference, references for its Enabled, Identifier and
 * Type properties, getters for Identifier and Type, and a boolean Enabled getter and setter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ILElementConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ILElementConfig extends Editable {
  EntityTypeReference<ILElementConfig> TYPE = new EntityIntrinsicTypeReference<ILElementConfig>("entity.ILElementConfig");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENABLED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Enabled");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> IDENTIFIER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Identifier");
  /**
   * Type is a typekey property, so it uses the typekey cache and info type, while Enabled and
   * Identifier are columns.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> TYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Type");

  String getIdentifier();

  typekey.ILElementType getType();

  /**
   * The return type is a primitive boolean, so callers never receive null from this getter.
   */
  boolean isEnabled();

  void setEnabled(boolean value);
}
