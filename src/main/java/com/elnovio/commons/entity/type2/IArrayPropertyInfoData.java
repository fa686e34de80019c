package com.elnovio.commons.entity.type2;

/**
 * The data behind an array property. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface IArrayPropertyInfoData
{
}
