/*
 * Combines the public array property API with internal entity and array data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IArrayPropertyInfo;

public interface IArrayPropInfoInternal extends IEntityPropInfoInternal, IArrayPropertyInfo, IArrayPropertyInfoDataInternal
{
}
