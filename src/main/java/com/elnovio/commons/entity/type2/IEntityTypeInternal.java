/*
 * Joins the public entity type API with internal entity type data, adding nothing.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

public interface IEntityTypeInternal extends IEntityType, IEntityTypeDataInternal
{
}
