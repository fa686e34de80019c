/*
 * Finds the subtype typelist of an entity hierarchy by the root type's relative name, so every
 * type in one hierarchy resolves to the same list.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityType;
import gw.entity.ITypeList;

public class SubtypeKey {
  private SubtypeKey() {
  }

  public static ITypeList getSubtypeTypeListForType(IEntityType type) {
    return MetadataDependencies.getTypelistTypeFactory()
      .getTypeListIntrinsicType(type.getRootType().getRelativeName());
  }
}
