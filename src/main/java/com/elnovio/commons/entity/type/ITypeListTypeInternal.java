/*
 * Joins the public type-list type with its internal data view into one Gosu-published interface.
 */
package com.elnovio.commons.entity.type;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface ITypeListTypeInternal<T extends TypeKey> extends ITypeList<T>, ITypeListTypeDataInternal<T>
{
}
