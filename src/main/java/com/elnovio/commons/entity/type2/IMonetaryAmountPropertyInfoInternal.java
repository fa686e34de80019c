/*
 * Joins internal entity info, the public monetary amount API and its data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IMonetaryAmountPropertyInfo;

public interface IMonetaryAmountPropertyInfoInternal extends IEntityPropInfoInternal, IMonetaryAmountPropertyInfo, IMonetaryAmountPropertyInfoDataInternal
{
}
