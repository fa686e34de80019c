/*
 * Joins internal link info, the public edge link API and edge link data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEdgeLinkPropertyInfo;

public interface IEdgeLinkPropertyInfoInternal extends ILinkPropInfoInternal, IEdgeLinkPropertyInfo, IEdgeLinkPropertyInfoDataInternal
{
}
