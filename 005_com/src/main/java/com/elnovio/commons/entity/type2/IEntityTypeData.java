package com.elnovio.commons.entity.type2;

import com.elnovio.commons.typelist.SubtypeKey;

/**
 * The data behind an entity type, built from its entity node in the data model. The internal
 * interfaces that extend this one declare what the loader reads from it.
 */
public interface IEntityTypeData
{
  /**
   * The type key naming this type in its supertype's subtype typelist, or null when the type has
   * none.
   */
  SubtypeKey getSubtypeTypeKey();
}
