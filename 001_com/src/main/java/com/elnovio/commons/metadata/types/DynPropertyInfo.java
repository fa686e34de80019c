/*
 * Names one entity property by two strings. The column name alone decides equals, hashCode and
 * toString, and a case-insensitive property name is used to find the property on an entity type.
 * The one-argument constructor uses the same string for both.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.parser.CaseInsensitiveCharSequence;

public class DynPropertyInfo {
  String _columnName;
  CaseInsensitiveCharSequence _propertyName;
  public DynPropertyInfo( String name )
  {
    _columnName = name;
    _propertyName = CaseInsensitiveCharSequence.get( name );
  }

  public DynPropertyInfo(String propertyName, String columnName) {
    _columnName = columnName;
    _propertyName = CaseInsensitiveCharSequence.get(propertyName);
  }

  public CaseInsensitiveCharSequence getPropertyName()
  {
    return _propertyName;
  }

  /**
   * Changes only the lookup name; equals and hashCode still follow the column name.
   */
  protected void setPropertyName(String propertyName) {
    _propertyName = CaseInsensitiveCharSequence.get(propertyName);
  }

  public IEntityPropertyInfo getProperty( IEntityType type )
  {
    // Looks the property up by its case-insensitive name in the given type's type info and casts
    // the result to IEntityPropertyInfo.
    return (IEntityPropertyInfo) type.getTypeInfo().getProperty( getPropertyName() );
  }

  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    if( !( o instanceof DynPropertyInfo ) )
    {
      return false;
    }

    final DynPropertyInfo dynPropertyInfo = (DynPropertyInfo) o;

    // Only the column names are compared, so two instances with the same column but different
    // property names are equal.
    if( _columnName != null ? !_columnName.equals( dynPropertyInfo._columnName ) : dynPropertyInfo._columnName != null )
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return ( _columnName != null ? _columnName.hashCode() : 0 );
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String toString()
  {
    return _columnName.toString();
  }


}
