/*
 * Turns a date search criterion into a DBDateRange and, when that range is bounded, into a range
 * comparison on a Restriction. getDateRangeToSearch is the hub: it reads the search type and
 * either converts the chosen list entry through makeDateRangeFromDateRangeChoice or uses the
 * entered start and end dates. isSet and addToRestriction both recompute the range through it.
 * setFromRange writes a range back into the entered-range fields, and the list helpers expose the
 * type keys this bean currently allows.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.pl.system.custom.DateCriteria;
import com.elnovio.pl.system.custom.gen.DateCriteriaStub;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.tl.DateFieldsToSearchType;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.Assert;

import gw.api.database.DBDateRange;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings({"serial"})
public class DateCriteriaImpl extends DateCriteriaStub implements DateCriteria {

  // Returns a DateRange object corresponding to the search criteria
  public DBDateRange getDateRangeToSearch() {

    // This is the result when no search type is set, or when a list search has no choice; callers
    // test it with isAllTime.
    DBDateRange range = new DBDateRange();

    if (getDateSearchType() != null) {
      if (getDateSearchType().equals(DateSearchType.TC_FROMLIST.get())) {
        if (getDateRangeChoice() != null) {
          range = makeDateRangeFromDateRangeChoice(getDateRangeChoice());
        }
      } else if (getDateSearchType().equals(DateSearchType.TC_ENTEREDRANGE.get())) {
        range = new DBDateRange(getStartDate(), getEndDate(), true);
      } else {
        // Any other search type key is rejected here, so isSet and addToRestriction throw as well.
        throw new IllegalArgumentException("Invalid date search type");
      }
    }

    return range;
  }

  public boolean isSet() {
    // A chosen field is not enough on its own: the freshly computed range must also be bounded.
    return getDateFieldToSearch() != null && !getDateRangeToSearch().isAllTime();
  }

  public DateFieldsToSearchType[] getDateFieldToSearchList() {
    // The allowed keys depend on this bean's current state, so the array is rebuilt on every call
    // and keeps the list's order.
    List validTypeKeys = DateCriteria.DATEFIELDTOSEARCH_PROP.get().getDynamicTypeKeys(this);
    DateFieldsToSearchType[] keys = new DateFieldsToSearchType[validTypeKeys.size()];

    for (int i = 0; i < validTypeKeys.size(); i++) {
      TypeKey validTypeKey = (TypeKey) validTypeKeys.get(i);
      keys[i] = (DateFieldsToSearchType) validTypeKey;
    }

    return keys;
  }

  public DateRangeChoiceType[] getDateRangeChoiceList() {
    List validTypeKeys = DateCriteria.DATERANGECHOICE_PROP.get().getDynamicTypeKeys(this);
    DateRangeChoiceType[] keys = new DateRangeChoiceType[validTypeKeys.size()];

    for (int i = 0; i < validTypeKeys.size(); i++) {
      TypeKey validTypeKey = (TypeKey) validTypeKeys.get(i);
      keys[i] = (DateRangeChoiceType) validTypeKey;
    }

    return keys;
  }

  public String getCodeForTypeKey(TypeKey typeKey)
  {
    return typeKey.getCode();
  }

  public String getNameForTypeKey(TypeKey typeKey)
  {
    return typeKey.getDisplayName();
  }

  public String getCodeForFromList() {
    return DateSearchType.TC_FROMLIST.get().getCode();
  }

  public boolean isFromListSearch() {
    return DateSearchType.TC_FROMLIST.get().equals(getDateSearchType());
  }

  public String getCodeForDateRange() {
    return DateSearchType.TC_ENTEREDRANGE.get().getCode();
  }

  public boolean isDateRangeSearch() {
    return DateSearchType.TC_ENTEREDRANGE.get().equals(getDateSearchType());
  }

  // Adds the date range of this object to the main restriction object
  // for the given field to search on
  public void addToRestriction(Restriction mainRes,
                               IEntityPropertyInfo dateFieldToSearch) {
    DBDateRange range = getDateRangeToSearch();

    // An unbounded range adds nothing, which leaves mainRes unchanged.
    if (!range.isAllTime()) {
      mainRes.compareRange(dateFieldToSearch, range, true);
    }
  }

  public void setFromRange(DBDateRange dateRange) {
    // An all-time range leaves the existing fields as they were rather than clearing them.
    if (!dateRange.isAllTime()) {
      setDateSearchType(DateSearchType.TC_ENTEREDRANGE.get());
      // Open sides become null, so a range bounded only below gives a start date and a null end
      // date.
      setStartDate(dateRange.isLowerBounded() ? dateRange.getBeginDate() : null);
      setEndDate(dateRange.isUpperBounded() ? dateRange.getEndDate() : null);
    }
  }

  /////// ---- Private Methods ---- //////

  private DBDateRange makeDateRangeFromDateRangeChoice(DateRangeChoiceType dateRangeChoice) {
    final SystemClock systemClock = PLDependencies.getSystemClock();
    Calendar cal = Calendar.getInstance();
    cal.setTime(systemClock.getDateTime());
    boolean isMinus = false;
    // The code is read as a day count, and a leading "n" means days back from now. For example,
    // "n30" gives -30 and a range from 30 days ago to now, and "7" gives a range from now to 7
    // days ahead. "0" gives the default range, while "n0" gives now to now. A code that is not an
    // integer after the prefix throws NumberFormatException.
    String numDaysStr =  dateRangeChoice.getCode();
    if (numDaysStr.startsWith("n")) {
      isMinus = true;
      numDaysStr = numDaysStr.substring(1);
    }

    int numDays = Integer.parseInt(numDaysStr);
    DBDateRange retRange;

    if (isMinus) {
      numDays *= -1;
      cal.add(Calendar.DAY_OF_YEAR, numDays);
      retRange = new DBDateRange(cal.getTime(), systemClock.getDateTime(), true);
    } else {
      if (numDays == 0) {
        retRange = new DBDateRange();
      } else {
        cal.add(Calendar.DAY_OF_YEAR, numDays);
        retRange = new DBDateRange(systemClock.getDateTime(), cal.getTime(), true);
      }
    }

    return retRange;
  }

  public void assertCriteria(DateFieldsToSearchType type, DateRangeChoiceType dateRangeChoiceType) {
    // Assert.check gets null when a check passes and the message otherwise; the field, the search
    // type and the range choice are checked in that order.
    Assert.check(getDateFieldToSearch().equals(type) ? null :
        "search type wrong.  expected " + type + " have " + getDateFieldToSearch());
    Assert.check(DateSearchType.TC_FROMLIST.get().equals(getDateSearchType()) ? null :
        "Expect list type have " + getDateSearchType());
    Assert.check(getDateRangeChoice().equals(dateRangeChoiceType) ? null :
        "Invalid date range expected " + dateRangeChoiceType + " have " + getDateRangeChoice());

  }
}
