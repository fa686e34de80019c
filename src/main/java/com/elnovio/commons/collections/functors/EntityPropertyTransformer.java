/*
 * Maps each object to the value of one entity property, read through that property's accessor; the
 * property is fixed at construction.
 */
package com.elnovio.commons.collections.functors;

import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Transformer;

public class EntityPropertyTransformer implements Transformer {
  private IEntityPropertyInfo _property;

  public EntityPropertyTransformer(IEntityPropertyInfo property) {
    _property = property;
  }

  public Object transform(Object object) {
    return _property.getAccessor().getValue(object);
  }

}
