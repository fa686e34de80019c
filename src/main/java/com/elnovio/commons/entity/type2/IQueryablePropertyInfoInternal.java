/*
 * Joins the public queryable property API with internal queryable data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IQueryablePropertyInfo;

public interface IQueryablePropertyInfoInternal extends IQueryablePropertyInfo, IQueryablePropertyInfoDataInternal
{
}
