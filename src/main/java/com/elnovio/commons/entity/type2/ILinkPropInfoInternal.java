/*
 * Joins internal entity info, the public link API and link data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.ILinkPropertyInfo;

public interface ILinkPropInfoInternal extends IEntityPropInfoInternal, ILinkPropertyInfo, ILinkPropertyInfoDataInternal
{
}
