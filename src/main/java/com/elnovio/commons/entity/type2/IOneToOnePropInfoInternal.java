/*
 * Joins internal link info, the public one-to-one API and one-to-one data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IOneToOnePropertyInfo;

public interface IOneToOnePropInfoInternal extends ILinkPropInfoInternal, IOneToOnePropertyInfo, IOneToOnePropertyInfoDataInternal
{
}
