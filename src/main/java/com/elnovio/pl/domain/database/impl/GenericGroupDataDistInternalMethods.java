package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.GenericGroupCountDataDist;

/**
 * Internal-only entity interface for getting a GenericGroupDataDist's group-count distributions
 * ordered by group size.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface GenericGroupDataDistInternalMethods {
  
  /**
   * @return ordered array of {@link GenericGroupCountDataDist GenericGroupCountDataDists} currently referenced by this GenericGroupDataDist
   */
  public GenericGroupCountDataDist[] getGenericGroupCountDataDistsOrderedBySize();
}
