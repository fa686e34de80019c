/*
 * Internal one-to-one property contract that also exposes an array property.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;

public interface IOneToOnePropInfoInternal extends IEntityPropInfoInternal, IOneToOnePropertyInfo {
 
  IArrayPropertyInfo getArrayProperty(); 
  
}
