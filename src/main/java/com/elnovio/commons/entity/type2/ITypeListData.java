package com.elnovio.commons.entity.type2;

import gw.entity.TypeKey;

/**
 * The data behind a typelist type, whose values are type keys of type T. The internal interfaces
 * that extend this one declare what the loader reads from it.
 */
public interface ITypeListData<T extends TypeKey>
{
}
