/*
 * Joins internal entity info, the public view property API and view data.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IViewEntityPropertyInfo;

public interface IViewEntityPropInfoInternal extends IEntityPropInfoInternal, IViewEntityPropertyInfo, IViewEntityPropertyInfoDataInternal
{
}
