/*
 * Looks up a typekey property through a component reference on its owning type and casts it to
 * ITypekeyPropInfoInternal.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;

import gw.entity.IComponentRefPropertyInfo;

public class TypekeyComponentPropertyInfoCache extends ComponentPropertyInfoCache {
  public TypekeyComponentPropertyInfoCache(String propertyName) {
    super(propertyName);
  }

  public ITypekeyPropInfoInternal get(IComponentRefPropertyInfo type) {
    return (ITypekeyPropInfoInternal) getProperty(type);
  }
}
