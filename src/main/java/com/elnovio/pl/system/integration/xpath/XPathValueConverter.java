package com.elnovio.pl.system.integration.xpath;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * Internal interface for converting an inbound value with either an IPropertyInfo or an IQueryablePropertyInfo
 */
interface XPathValueConverter
{
  /**
   * Each method returns the value converted to the type of the given property.
   */
  public Object convert(IPropertyInfo propertyInfo, Object value);
  /**
   * This overload takes queryable property info.
   */
  public Object convert(IQueryablePropertyInfo propertyInfo, Object value);
}
