/*
 * Builds a display label for one date bin from its start and end day offsets, choosing past,
 * coming or open-ended wording from their values.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.DateBinnedDDDateBin;

@SuppressWarnings("serial")
public class DateBinnedDDDateBinImpl extends AbstractKeyableBeanProxy implements DateBinnedDDDateBinInternalMethods {

    public DateBinnedDDDateBinImpl(DateBinnedDDDateBin owner)
    {
        super(owner);
    }

    protected DateBinnedDDDateBin getOwner()
    {
        return (DateBinnedDDDateBin) super.getOwner();
    }

    /**
     * @return a pretty name for the date bin
     */
    public String getColumnName() {
      int endDays = getOwner().getEndDays();
      int startDays = getOwner().getStartDays();
      // A positive end means a past range: start 0, end 30 gives Last 30 days; start 30, end 60
      // gives Last 30 to 60 days.
      if (endDays > 0) {
        if (startDays == 0) {
          return "Last " + endDays + " days";
        } else {
          return "Last " + startDays + " to " + endDays + " days";
        }
      }
      else {
        // Otherwise both offsets are negated for display, so start -60, end -30 gives Coming 60 to
        // 30 days; an end of Integer.MIN_VALUE uses only the start.
        if (endDays != Integer.MIN_VALUE) {
          return "Coming " + (-startDays) + " to " + (-endDays) + " days";
        }
        else {
          return "Greater than " + (-startDays) + " in the future";
        }
      }
    }
}
