package gw.datatype.impl;

import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * A value handler for types for which the default conversion is correct.
 */
public class SimpleValueHandler implements IDataTypeValueHandler {

  private final Class<?> _targetClass;

  public SimpleValueHandler( Class<?> targetClass ) {
    _targetClass = targetClass;
  }

  @Override
  public Object parseValue( IPropertyInfo property, String strValue ) {
    // The result depends on the converter ConvertUtils has for the target class. The property
    // argument is not used.
    return ConvertUtils.convert( strValue, _targetClass );
  }

}
