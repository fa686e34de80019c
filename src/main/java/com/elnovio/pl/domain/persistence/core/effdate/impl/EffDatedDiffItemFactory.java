package com.elnovio.pl.domain.persistence.core.effdate.impl;

import entity.EffDated;

import gw.lang.reflect.IPropertyInfo;

import java.util.Comparator;

/**
 * EffDated version of the diff item factory.
 */
public interface EffDatedDiffItemFactory {
  /**
   * Creates a new EffDatedDiffItem describing a bean which has been added.
   */
  EffDatedDiffItem newDiffAdd(EffDated bean);

  /**
   * Creates a new EffDatedDiffItem describing a bean which has been removed.
   */
  EffDatedDiffItem newDiffRemove(EffDated tobedeleted);

  /**
   * Creates a new EffDatedDiffItem describing a field which has changed on a new bean.
   */
  EffDatedDiffItem newDiffProperty(EffDated newbean, IPropertyInfo pi);

  /**
   * Creates a new EffDatedDiffItem describing a field which has been changed between two of the same beans.
   */
  EffDatedDiffItem newDiffProperty(EffDated oldbean, EffDated newbean, IPropertyInfo pi);

  /**
   * Creates a new EffDatedDiffItem describing a change to the effective window of a bean.
   */
  EffDatedDiffItem newDiffWindow(EffDated newbean);

  /**
   * Gets a comparator which can be used to sort EffDatedDiffItems
   */
  Comparator<EffDatedDiffItem> getDiffItemComparator();
}
