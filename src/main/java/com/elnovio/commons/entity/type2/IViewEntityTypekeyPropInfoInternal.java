/*
 * Combines the view-entity, typekey and public view-typekey property contracts with the internal
 * view-typekey data interface.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IViewEntityTypekeyPropertyInfo;

public interface IViewEntityTypekeyPropInfoInternal
  extends IViewEntityPropInfoInternal, ITypekeyPropInfoInternal, IViewEntityTypekeyPropertyInfo,
  IViewEntityTypekeyPropertyInfoDataInternal {
}
