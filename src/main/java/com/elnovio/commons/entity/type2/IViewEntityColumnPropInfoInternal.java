package com.elnovio.commons.entity.type2;

import gw.entity.IViewEntityColumnPropertyInfo;

/**
 * This determines which methods are available on a column property info for one of
 * a view entity's joined types.
 */
public interface IViewEntityColumnPropInfoInternal extends IViewEntityPropInfoInternal, IColumnPropInfoInternal, IViewEntityColumnPropertyInfo, IViewEntityColumnPropertyInfoDataInternal
{
}
