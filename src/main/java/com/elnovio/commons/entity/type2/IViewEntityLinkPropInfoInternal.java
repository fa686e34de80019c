/*
 * Joins view entity info, the public view link API and internal link info.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IViewEntityLinkPropertyInfo;

public interface IViewEntityLinkPropInfoInternal extends IViewEntityPropInfoInternal, IViewEntityLinkPropertyInfo, ILinkPropInfoInternal
{

}
