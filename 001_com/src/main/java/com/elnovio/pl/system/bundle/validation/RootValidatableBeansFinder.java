package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.EntityBundle;

import java.util.List;

/**
 * A <code>RootValidatableBeansFinder</code> is an object that finds all beans that need to be validated
 * prior to committing a given bundle to the database.
 */
public interface RootValidatableBeansFinder {

  /**
   * @param pBundle A bundle
   * @return List of root beans which should be validated
   */
  List findRootBeansToValidate(EntityBundle pBundle);
}
