/*
 * Names a property reached through a component reference. The lookup is made on the component's
 * owning type, using the component prefix followed by this property name. Equality needs both the
 * column and property names to match, while hashCode and toString use the column name only.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.lang.parser.CaseInsensitiveCharSequence;

public class ComponentPropertyInfoCache {
  String _columnName;
  CaseInsensitiveCharSequence _propertyName;
  public ComponentPropertyInfoCache( String name )
  {
    _columnName = name;
    _propertyName = CaseInsensitiveCharSequence.get( name );
  }

  public ComponentPropertyInfoCache(String propertyName, String columnName) {
    _columnName = columnName;
    _propertyName = CaseInsensitiveCharSequence.get(propertyName);
  }

  public CaseInsensitiveCharSequence getPropertyName()
  {
    return _propertyName;
  }

  /**
   * Only the lookup name changes; the column name used by hashCode and toString stays as given.
   */
  protected void setPropertyName(String propertyName) {
    _propertyName = CaseInsensitiveCharSequence.get(propertyName);
  }

  public IEntityPropertyInfo getProperty( IComponentRefPropertyInfo type )
  {
    // With prefix "Home" and property name "City", the owning type is asked for "HomeCity".
    return (IEntityPropertyInfo) type.getOwnersType().getTypeInfo().getProperty( type.getPrefix() + getPropertyName() );
  }

  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( !( o instanceof ComponentPropertyInfoCache ) ) {
      return false;
    }

    final ComponentPropertyInfoCache that = (ComponentPropertyInfoCache) o;

    if( _columnName != null ? !_columnName.equals( that._columnName ) : that._columnName != null ) {
      return false;
    }
    if( _propertyName != null ? !_propertyName.equals( that._propertyName ) : that._propertyName != null ) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    return ( _columnName != null ? _columnName.hashCode() : 0 );
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String toString()
  {
    return _columnName;
  }
}
