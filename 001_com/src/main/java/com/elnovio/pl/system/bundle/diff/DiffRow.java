package com.elnovio.pl.system.bundle.diff;

import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.Date;

/**
 * A difference found by a DeepDiff. A DiffRow represents a single difference
 * noted between two beans which are being compared.
 * 
 */
public interface DiffRow {
  /**
   * Returns a localized description of the type of change that this record represents.
   * @return a description of the change
   */
  String getDiffType();

  /**
   * Returns a human-readable, localized String describing what has changed
   * between the two beans and their values.
   * @return a description of how the difference is represented
   */
  String getDifferenceAsText();

  /**
   * Returns the Property that is changing in the difference.
   * @return the Property in the difference
   */
  IEntityPropertyInfo getProperty();

  /**
   * Returns the Bean that is the parent or 'from' of the difference.
   * @return the 'from' Bean
   */
  KeyableBean getFromBean();

    /**
     * Returns the effective date of the difference.
     * @return the effective date the difference corresponds to.
     */
    Date getEffectiveDate();
}
