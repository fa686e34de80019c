/*
 * Date search criterion that also carries option strings and a chosen option, and turns its date
 * settings into a DBDateRange for a query column. getDateRangeToSearch resolves either a list
 * choice through makeDateRangeFromDateRangeChoice or the entered start and end dates, and both
 * isSet and addToRestriction rely on it. The option array is a plain field, so
 * cloneBeanForBundleTransfer gives each clone its own copy.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.custom.DateCriterionChoice;
import com.elnovio.pl.system.custom.gen.DateCriterionChoiceStub;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.tl.DateFieldsToSearchType;
import com.elnovio.pl.system.gosu.entity.tl.DateRangeChoiceType;
import com.elnovio.pl.system.gosu.entity.tl.DateSearchType;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.Assert;

import gw.api.database.DBDateRange;
import gw.entity.IQueryColumn;
import gw.entity.TypeKey;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings({"serial"})
public class DateCriterionChoiceImpl extends DateCriterionChoiceStub implements DateCriterionChoice {

  // Starts as an empty array; setOptions keeps the caller's array itself, so later changes the
  // caller makes to it show up here.
  private String[] _options = new String[0];

  public void setOptions(String[] options) {
    _options = options;
  }

  public String[] getOptions() {
    return _options;
  }

  public DBDateRange getDateRangeToSearch() {
    // This is returned when no search type is set, or when a list search has no choice; callers
    // test it with isAllTime.
    DBDateRange range = new DBDateRange();

    if (getDateSearchType() != null) {
      if (getDateSearchType().equals(DateSearchType.TC_FROMLIST.get())) {
        DateRangeChoiceType dateRangeChoice = getDateRangeChoice();
        if (dateRangeChoice != null) {
          range = makeDateRangeFromDateRangeChoice(getDateRangeChoice());
        }
      } else if (getDateSearchType().equals(DateSearchType.TC_ENTEREDRANGE.get())) {
        range = new DBDateRange(getStartDate(), getEndDate(), true);
      } else {
        // Any other search type key is rejected, which makes isSet and addToRestriction throw too.
        throw new IllegalArgumentException("Invalid date search type");
      }
    }

    return range;
  }

  public boolean isSet() {
    // This needs a chosen option rather than a date field, plus a range that is not all-time.
    return getChosenOption() != null && !getDateRangeToSearch().isAllTime();
  }

  public DateRangeChoiceType[] getDateRangeChoiceList() {
    List validTypeKeys = DateCriterionChoice.DATERANGECHOICE_PROP.get().getDynamicTypeKeys(this);
    DateRangeChoiceType[] keys = new DateRangeChoiceType[validTypeKeys.size()];

    for (int i = 0; i < validTypeKeys.size(); i++) {
      TypeKey validTypeKey = (TypeKey) validTypeKeys.get(i);
      keys[i] = (DateRangeChoiceType) validTypeKey;
    }

    return keys;
  }

  @Override
  public KeyableBean cloneBeanForBundleTransfer() {
    DateCriterionChoiceImpl clone = (DateCriterionChoiceImpl) super.cloneBeanForBundleTransfer();
    // Copying the array keeps the clone and the original from sharing one options array; the
    // strings themselves are immutable.
    clone._options = (String[])_options.clone();
    return clone;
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
  // for the given column to search on
  public void addToRestriction(Restriction table, IQueryColumn dateFieldToSearch) {
    DBDateRange range = getDateRangeToSearch();

    if (!range.isAllTime()) {
      // Only a bounded range reaches the restriction, so an unset criterion leaves the table
      // untouched.
      table.compareRange(dateFieldToSearch, range, true);
    }
  }

  public void setFromRange(DBDateRange dateRange) {
    if (!dateRange.isAllTime()) {
      setDateSearchType(DateSearchType.TC_ENTEREDRANGE.get());
      // Both dates are copied exactly as the range reports them, with no isLowerBounded or
      // isUpperBounded check.
      setStartDate(dateRange.getBeginDate());
      setEndDate(dateRange.getEndDate());
    }
  }

  /////// ---- Private Methods ---- //////

  private DBDateRange makeDateRangeFromDateRangeChoice(DateRangeChoiceType dateRangeChoice) {
    final SystemClock systemClock = PLDependencies.getSystemClock();
    Calendar cal = Calendar.getInstance();
    cal.setTime(systemClock.getDateTime());
    boolean isMinus = false;
    // Same day-count rule as elsewhere: "n14" gives 14 days back up to now, "3" gives now to 3
    // days ahead, "0" gives the default range, and a non-integer code throws
    // NumberFormatException.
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
    // Checks that the search type is list-based and then that the range choice matches;
    // Assert.check gets null when a check passes.
    Assert.check(DateSearchType.TC_FROMLIST.get().equals(getDateSearchType()) ? null :
        "Expect list type have " + getDateSearchType());
    Assert.check(getDateRangeChoice().equals(dateRangeChoiceType) ? null :
        "Invalid date range expected " + dateRangeChoiceType + " have " + getDateRangeChoice());

  }
}
