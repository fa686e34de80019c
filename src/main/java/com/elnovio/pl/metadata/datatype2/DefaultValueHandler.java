package com.elnovio.pl.metadata.datatype2;

import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaBackedType;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Used when a data type definition supplies no value handler: the string is converted to the
 * property's Java type by the default converters, and kept as it is for other types.
 */
class DefaultValueHandler implements IDataTypeValueHandler
{
  public static final DefaultValueHandler INSTANCE = new DefaultValueHandler();

  private DefaultValueHandler()
  {
  }

  @Override
  public Object parseValue( IPropertyInfo property, String strValue )
  {
    IType type = property == null ? null : property.getFeatureType();
    if( type instanceof IJavaBackedType )
    {
      return ConvertUtils.convert( strValue, ((IJavaBackedType)type).getBackingClass() );
    }
    return strValue;
  }
}
