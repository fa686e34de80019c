package com.elnovio.pl.system.bundle.diff;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;

import java.util.Date;

/**
 * A difference between two beans.  For array elements that are added or deleted, the fromBean will
 * be the enclosing bean (e.g. job) containing the changed element (e.g. policy period) and the property
 * will be the property (e.g. jobToPolicyPeriod.branches) on that parent containing the changed element.
 */
public interface DiffRow {
  /**
   * Returns the type of change this diff row represents, such as "Removed" or "Field Changed"
   */
  String getDiffType();

  /**
   * Returns a display-sized summary of what has changed
   */
  String getDifferenceAsText();

  /**
   * The entity property on the from bean that changed.
   */
  IEntityPropertyInfo getProperty();

  /**
   * The bean from which the diff row was generated.
   */
  KeyableBean getFromBean();

  /**
   * The effective date for which the difference was calculated. Can be null.
   */
  Date getEffectiveDate();
}
