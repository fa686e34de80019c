package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

/**
 * The data behind a link property: a foreign key, edge link or one-to-one link. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface ILinkPropertyInfoData
{
  IEntityType getFeatureType_Entity();
}
