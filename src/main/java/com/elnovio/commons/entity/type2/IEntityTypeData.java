package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IEntityTypeInfo;
import gw.entity.TypeKey;

import java.util.Iterator;
import java.util.List;

/**
 * The data behind an entity type, built from its entity node in the data model. The internal
 * interfaces that extend this one declare what the loader reads from it.
 */
public interface IEntityTypeData
{
  boolean isVersionable();

  boolean isRetireable();

  IEntityType getRootType();

  List<IEntityType> getAllSubtypes();

  List<IEntityType> getImmediateSubtypes();

  /**
   * The type key naming this type in its supertype's subtype typelist, or null when the type has
   * none.
   */
  TypeKey getSubtypeTypeKey();

  Iterator<IEntityPropertyInfo> getEntityProperties();

  String getDisplayName_Entity();

  boolean isFinal_Entity();

  IEntityTypeInfo getTypeInfo_Entity();
}
