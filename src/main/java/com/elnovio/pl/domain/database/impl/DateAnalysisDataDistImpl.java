/*
 * Formats a date analysis distribution's year and month as one key string and caches it on this
 * proxy, so the owner's year and month are read only on the first call.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.DateAnalysisDataDistPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.DateAnalysisDataDist;

@SuppressWarnings("serial")
public class DateAnalysisDataDistImpl extends AbstractKeyableBeanProxy implements DateAnalysisDataDistPublicMethods {

    public DateAnalysisDataDistImpl(DateAnalysisDataDist owner)
    {
        super(owner);
    }

    protected DateAnalysisDataDist getOwner()
    {
        return (DateAnalysisDataDist) super.getOwner();
    }
    
    /**
     * Cached result of getYearMonthString; it stays null until the first call and is not refreshed
     * if the owner's year or month later changes.
     */
    private String _yearMonthString;

    @Override
    public String getYearMonthString() {
      if (_yearMonthString != null) {
        return _yearMonthString;
      }
      StringBuilder sb = new StringBuilder();
      sb.append(getOwner().getyr()).append("_");
      int month = getOwner().getmnth();
      // Pads single-digit months to two digits: year Y with month 3 gives Y_03, while month 11
      // gives Y_11 unchanged.
      if (month < 10) {
        sb.append("0");
      }
      sb.append(month);
      _yearMonthString = sb.toString();
      return _yearMonthString;
    }
}
