/*
 * Combines the public column property API with internal entity and column data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IColumnPropertyInfo;

public interface IColumnPropInfoInternal extends IEntityPropInfoInternal, IColumnPropertyInfo, IColumnPropertyInfoDataInternal
{
}
