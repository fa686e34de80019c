/*
 * Names an entity property by a property name and a column name, and resolves the property info
 * only when asked. It does this by looking the name up on whichever entity type is passed in, so
 * one reference can resolve against different types at runtime. Equality and hashing rest on the
 * column name alone.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.CICS;
import gw.lang.reflect.IType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

/**
 * DynPropertyInfo provides a way to reference an entity property information in a way where the address of the
 * property information is computed at runtime.
 */
public class DynPropertyInfo<T extends IEntityPropertyInfo> implements DynamicEntityPropertyInfoReference<T> {
  String _columnName;
  CICS _propertyName;
  private final Class<T> _propertyType;

  public DynPropertyInfo(final String name, Class<T> propertyType) {
    // The one-name form uses the same string for both names; for example, "Status" gives a column
    // named "Status".
    this(name, name, propertyType);
  }

  public DynPropertyInfo(final String propertyName, final String columnName, Class<T> propertyType) {
    _columnName = columnName;
    _propertyName = CICS.get(propertyName);
    _propertyType = propertyType;
  }

  @Override
  public String getName() {
    return getPropertyName().toString();
  }

  @Override
  public CICS getPropertyName() {
    return _propertyName;
  }

  protected void setPropertyName(String propertyName) {
    _propertyName = CICS.get(propertyName);
  }

  @Override
  public T getProperty(IType type) {
    // Lookup uses the case-insensitive CICS name. The type must be an IEntityType and the found
    // property must be an instance of the propertyType class, or a ClassCastException is thrown.
    return _propertyType.cast(((IEntityType) type).getTypeInfo_Entity().getProperty(getPropertyName()));
  }

  @Override
  public T get(IType iType) {
    return getProperty(iType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DynPropertyInfo)) {
      return false;
    }

    // Two references with the same column but different property names are equal.
    final DynPropertyInfo dynPropertyInfo = (DynPropertyInfo) o;

    if (_columnName != null ? !_columnName.equals(dynPropertyInfo._columnName) : dynPropertyInfo._columnName != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _columnName != null ? _columnName.hashCode() : 0;
  }

  @Override
  public String getColumnName() {
    return _columnName;
  }

  @Override
  public String toString() {
    return _columnName.toString();
  }

}
