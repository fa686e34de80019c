/*
 * Export data set made of a single bean iterator over every role, sorted by name. It reports that
 * it is never large, and gives a localized display name. Its short name is "roles", which toString
 * also returns.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;

import entity.Role;

import gw.api.locale.DisplayKey;

import java.util.Collections;
import java.util.List;

/**
 * Provides a convenient way to export all roles.
 */
public class RolesExportDataSet implements ExportDataSet {
  public static final String DATA_SET_NAME = "roles";

  public List<BeanIterator> getBeanIterators() {
    return Collections.singletonList(createRolesBeanIterator());
  }

  /**
   * Static, so callers can build the same roles iterator without creating a data set.
   */
  public static BeanIterator createRolesBeanIterator() {
    return new BeanIterator(Role.TYPE.get(), PLDependencies.getRoleFinder().getAllRolesSortedByName());
  }

  public boolean couldBeRidiculouslyLarge() {
    return false;
  }

  @Override
  public String getDisplayName() {
    return DisplayKey.get("Java.Export.RolesDataSet");
  }

  @Override
  public String getShortName() {
    return DATA_SET_NAME;
  }

  @Override
  public String toString() {
    return getShortName();
  }
}
