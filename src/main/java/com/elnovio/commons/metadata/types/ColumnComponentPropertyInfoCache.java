/*
 * Looks up a column property through a component reference and casts it to IColumnPropertyInfo.
 */
package com.elnovio.commons.metadata.types;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IComponentRefPropertyInfo;

public class ColumnComponentPropertyInfoCache extends ComponentPropertyInfoCache {
  public ColumnComponentPropertyInfoCache(String propertyName) {
    super(propertyName);
  }

  public IColumnPropertyInfo get(IComponentRefPropertyInfo type) {
    return (IColumnPropertyInfo) getProperty(type);
  }
}
