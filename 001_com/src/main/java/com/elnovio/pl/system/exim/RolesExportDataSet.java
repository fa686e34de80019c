/*
 * Export data set for security roles, built in code rather than read from data. It supplies a
 * single bean iterator over all roles, taken from the role finder sorted by name. It identifies
 * itself by a localized display name and the short name "roles".
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exim.beaniterator.BeanIterator;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.Role;

import java.util.Collections;
import java.util.List;

/**
 * This Roles data set is generated programatically.
 */
public class RolesExportDataSet implements ExportDataSet {
  public static final String DATA_SET_NAME = "roles";

  public List<BeanIterator> getBeanIterators() {
    return Collections.singletonList(createRolesBeanIterator());
  }

  /**
   * Static, so a roles iterator can be built without an instance of this data set.
   */
  public static BeanIterator createRolesBeanIterator() {
    return new BeanIterator(Role.TYPE.get(), PLDependencies.getRoleFinder().getAllRolesSortedByName());
  }

  /**
   * Always false: the set is never reported as possibly too large.
   */
  public boolean couldBeRidiculouslyLarge() {
    return false;
  }

  public String getDisplayName() {
    return PLDisplayKeys.Java_Export_RolesDataSet.localize();
  }

  public String getShortName() {
    return DATA_SET_NAME;
  }

  public String toString() {
    return getShortName();
  }
}
