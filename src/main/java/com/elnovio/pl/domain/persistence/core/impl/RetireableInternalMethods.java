/*
 * Declares retirement checks and two shared constants.
 */
package com.elnovio.pl.domain.persistence.core.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.Retireable;

import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface RetireableInternalMethods {
  /**
   * Holds eight field references, among them the three in VersionableInternal.VERSIONABLE_FIELDS.
   * Interface fields are implicitly static and final, so one array is shared by all implementors.
   */
  public static final DynamicEntityPropertyInfoReference<?>[] EDITABLE_RETIREABLE_FIELDS = new DynamicEntityPropertyInfoReference[]{
          Retireable.CREATETIME_DYNPROP,
          Retireable.UPDATETIME_DYNPROP,
          Retireable.CREATEUSER_DYNPROP,
          Retireable.UPDATEUSER_DYNPROP,
          Retireable.RETIREDVALUE_DYNPROP,
          Retireable.BEANVERSION_DYNPROP,
          Retireable.PUBLICID_DYNPROP,
          Retireable.ID_DYNPROP
  };
  /**
   * This is a boxed Long, so comparing it by value with the Long result of getRetiredValue needs
   * equals.
   */
  static final Long NON_RETIRED = 0L;

  @OverridesAccessor
  Long getRetiredValue();

  boolean isOkToRetire();

  void setRetired();

}
