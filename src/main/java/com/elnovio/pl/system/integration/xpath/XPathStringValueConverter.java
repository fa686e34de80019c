/*
 * Stateless singleton used by XPathBeanHandler.setStringValue that casts the inbound value to
 * String. It then lets InboundFieldValueConverter turn it into the property's type, for either
 * kind of property info.
 */
package com.elnovio.pl.system.integration.xpath;

import com.elnovio.pl.system.integration.InboundFieldValueConverter;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * Converter from string values to underlying types
 */
class XPathStringValueConverter implements XPathValueConverter
{
  private static XPathStringValueConverter _instance = new XPathStringValueConverter();

  public static XPathStringValueConverter instance()
  {
    return _instance;
  }

  public Object convert( IPropertyInfo propertyInfo, Object value)
  {
    // The cast fails for any non-String value; a null value passes the cast.
    value = InboundFieldValueConverter.convertStringValueToObjectValue(propertyInfo, (String) value);
    return value;
  }

  public Object convert(IQueryablePropertyInfo propertyInfo, Object value)
  {
    value = InboundFieldValueConverter.convertStringValueToObjectValue(propertyInfo, (String) value);
    return value;
  }

}
