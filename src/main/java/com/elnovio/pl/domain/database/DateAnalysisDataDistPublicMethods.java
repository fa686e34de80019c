package com.elnovio.pl.domain.database;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * A value object containing information about a DateAnalysisDataDist. 
 * One single DateAnalysisDataDist can be used to represents a group of records belonging to 
 * a given year and month. Multiple DateAnalysisDataDists are created for one single DateCol 
 * (which is essentially a real db col that stores time), one for each year-month.
 */

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DateAnalysisDataDistPublicMethods {

  /**
   * Returns year-month string of the corresponding to the given year and month.
   * @return Returns year-month string of the corresponding to the given year and month.
   */
  public String getYearMonthString();
}
