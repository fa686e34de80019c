/*
 * Joins the public typekey API with internal entity and typekey data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.ITypekeyPropertyInfo;

public interface ITypekeyPropInfoInternal extends ITypekeyPropertyInfo, IEntityPropInfoInternal, ITypekeyPropertyInfoDataInternal
{
  
}
