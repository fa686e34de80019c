package com.elnovio.commons.entity.type2;

/**
 * The data behind an entity property, built from its field node in the data model. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface IEntityPropertyInfoData
{
}
