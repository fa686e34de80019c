/*
 * Property reference for a column property, with optional separate property and column names.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;

import gw.entity.IColumnPropertyInfo;
import gw.lang.reflect.IType;

public class ColumnDynPropertyInfo extends DynPropertyInfo<IColumnPropertyInfo> {
  public ColumnDynPropertyInfo(String propertyName) {
    super(propertyName, IColumnPropertyInfo.class);
  }

  public ColumnDynPropertyInfo(String propertyName, String columnName) {
    super(propertyName, columnName, IColumnPropertyInfo.class);
  }

  public IColumnPropInfoInternal get(IType type) {
    // This looks the property up directly on any IType by its case-insensitive name and casts the
    // result to IColumnPropInfoInternal.
    return (IColumnPropInfoInternal) type.getTypeInfo().getProperty(getPropertyName());
  }
}
