package com.elnovio.commons.entity.type2;

import gw.lang.reflect.IType;

/**
 * The data behind an entity property, built from its field node in the data model. The internal interfaces that extend this one declare what the loader reads from it.
 */
public interface IEntityPropertyInfoData
{
  String getName();

  IType getFeatureType();

  String getColumnName();

  String getDescription_Entity();

  boolean isReadable_Entity();

  boolean isWritable_Entity( IType whosAskin );
}
