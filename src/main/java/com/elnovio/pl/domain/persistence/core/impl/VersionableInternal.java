/*
 * Declares a next-version calculation and a shared array of three field references, each of which
 * is also listed in RetireableInternalMethods.EDITABLE_RETIREABLE_FIELDS.
 */
package com.elnovio.pl.domain.persistence.core.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Versionable;

import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface VersionableInternal {
  public static final DynamicEntityPropertyInfoReference<?>[] VERSIONABLE_FIELDS = new DynamicEntityPropertyInfoReference[]{
          Versionable.BEANVERSION_DYNPROP,
          Versionable.PUBLICID_DYNPROP,
          Versionable.ID_DYNPROP
  };

  /**
   * Returns a boxed Integer rather than an int.
   */
  Integer calculateNextVersion();

}
