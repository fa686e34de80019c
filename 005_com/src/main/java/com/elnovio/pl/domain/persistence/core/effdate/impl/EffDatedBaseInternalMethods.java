/*
 * Declares internal operations for an effective-dated base bean: a master link, a based-on key, a
 * branch key, and slices kept both as a Date-keyed map and as a collection, with methods to add a
 * slice at a date and move one between dates. Its slice, master and based-on methods reappear with
 * identical signatures in EffDatedInternalMethods.
 */
package com.elnovio.pl.domain.persistence.core.effdate.impl;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.EffDatedBase;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EffDatedBaseInternalMethods {

  /**
   * Returns a boxed Boolean rather than a boolean, so a caller that unboxes it depends on the
   * result being non-null.
   */
  Boolean isLocked();

  Key getBasedOnId();

  void setBasedOnId(Key basedOnId);

  EffDatedBase getMaster();

  Map<Date, Boolean> getEffectiveCache();

  Key getBranchId();

  Map<Date, EffDatedBase> getSlicesMap();

  void setSlicesMap(Map<Date, EffDatedBase> slicesMap);

  void setMaster(EffDatedBase bean);

  void addSlice(EffDatedBase newSlice, Date theSliceDate);

  void setSliceDate(Date sliceDate);

  boolean isBasedOn();

  Collection<EffDatedBase> getSlices();

  void changeSlice(Date oldSliceDate, Date newSliceDate);

  void changeEdgeForeignKey(IEdgeLinkPropertyInfo fieldInfo, Key newFK);

  void changeNonDefaultLocaleValue(IAssociativeArrayPropertyInfo linkPropInfo, Object value);

}
