package com.elnovio.commons.entity.type2;

/**
 * The data behind a link property: a foreign key, edge link or one-to-one link. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface ILinkPropertyInfoData
{
}
