/*
 * Adds safe deletion to the Region entity's public methods for internal callers.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.RegionPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

/**
 * Internal methods of the Region entity.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface RegionInternalMethods extends RegionPublicMethods {
  /**
   * Removes the region's user links before deleting the region.
   */
  public void safeDelete();
}
