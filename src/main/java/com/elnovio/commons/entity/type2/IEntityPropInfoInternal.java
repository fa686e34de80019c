/*
 * Combines the public entity property API with internal queryable and entity data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;

public interface IEntityPropInfoInternal extends IEntityPropertyInfo, IQueryablePropertyInfoInternal, IEntityPropertyInfoDataInternal
{
}
