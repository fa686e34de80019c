/*
 * Joins the public delegate type API with internal entity and delegate data, and publishes the
 * result to Gosu.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IDelegateType;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface IDelegateTypeInternal extends IEntityTypeInternal, IDelegateType, IDelegateTypeDataInternal
{
}
