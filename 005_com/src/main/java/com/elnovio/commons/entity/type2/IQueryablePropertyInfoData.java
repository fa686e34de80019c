package com.elnovio.commons.entity.type2;

/**
 * The data behind a property that queries can name. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface IQueryablePropertyInfoData
{
}
