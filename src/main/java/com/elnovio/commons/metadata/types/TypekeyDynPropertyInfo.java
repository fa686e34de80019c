/*
 * Property reference for a typekey property. get reads it from an entity type and casts it to
 * ITypekeyPropInfoInternal, and the two-argument constructor lets the column name differ from the
 * property name.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.entity.IEntityType;
import gw.entity.ITypekeyPropertyInfo;

public class TypekeyDynPropertyInfo extends DynPropertyInfo<ITypekeyPropertyInfo> {
  public TypekeyDynPropertyInfo(String fieldName) {
    super(fieldName, ITypekeyPropertyInfo.class);
  }

  public TypekeyDynPropertyInfo(String propertyName, String columnName) {
    super(propertyName, columnName, ITypekeyPropertyInfo.class);
  }

  public ITypekeyPropInfoInternal get(IEntityType type) {
    return (ITypekeyPropInfoInternal) getProperty(type);
  }
}
