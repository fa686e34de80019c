/*
 * Maps each input object to the value of one fixed property, read through that property info's
 * accessor on every call.
 */
package com.elnovio.commons.collections.functors;

import gw.lang.reflect.IPropertyInfo;

import org.apache.commons.collections.Transformer;

public class PropertyTransformer implements Transformer {
  private IPropertyInfo _property;

  public PropertyTransformer(IPropertyInfo property) {
    _property = property;
  }

  public Object transform(Object object) {
    return _property.getAccessor().getValue(object);
  }
}
