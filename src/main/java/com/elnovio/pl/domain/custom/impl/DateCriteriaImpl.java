/*
 * Implements date search criteria for its owner entity. The owner stores the search type, a
 * relative range choice or entered start and end dates, and the field to search; this proxy turns
 * them into a DBDateRange. getDateRangeToSearch picks the range by search type, isSet and
 * addToRestriction use that range, and setFromRange writes an explicit range back into the owner.
 * The choice lists come from the type keys that the owner's properties allow for this instance.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.domain.custom.DateCriteriaPublicMethods;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.SystemClock;

import entity.DateCriteria;

import gw.api.database.DBDateRange;
import gw.entity.IEntityPropertyInfo;
import gw.entity.TypeKey;
import gw.pl.util.Assert;

import java.util.Calendar;
import java.util.List;

import typekey.DateFieldsToSearchType;
import typekey.DateRangeChoiceType;
import typekey.DateSearchType;

/**
 * @exclude Internal API.
 */
public class DateCriteriaImpl extends AbstractVersionableBeanProxy
		implements DateCriteriaPublicMethods {  //NO_UCD (indirect use)

	public DateCriteriaImpl(DateCriteria owner) {
		super(owner);
	}

	@Override
	protected DateCriteria getOwner() {
		return (DateCriteria) super.getOwner();
	}

	/**
	 * A null search type gives the default range, and so does FROMLIST with no choice set.
	 * ENTEREDRANGE builds an inclusive range from the stored dates, and any other type throws
	 * IllegalArgumentException.
	 */
	public DBDateRange getDateRangeToSearch() {
		DBDateRange dateRangeToSearch = new DBDateRange();
		if (getOwner().getDateSearchType() == null) {
			dateRangeToSearch = new DBDateRange();
		} else if (getOwner().getDateSearchType().equals(DateSearchType.TC_FROMLIST.get())) {
			DateRangeChoiceType dateRangeChoice = getOwner().getDateRangeChoice();
			if (dateRangeChoice != null) {
				dateRangeToSearch = makeDateRangeFromDateRangeChoice(getOwner().getDateRangeChoice());
			}
		} else if (getOwner().getDateSearchType().equals(DateSearchType.TC_ENTEREDRANGE.get())) {
			dateRangeToSearch = new DBDateRange(getOwner().getStartDate(), getOwner().getEndDate(), true);
		} else {
			throw new IllegalArgumentException("Invalid date search type");
		}
		return dateRangeToSearch;
	}

	public boolean isSet() {
		// Needs both a field to search and a range that is not all time; the range is read through
		// the owner's getDateRangeToSearch.
		return (getOwner().getDateFieldToSearch() != null && ! getOwner().getDateRangeToSearch().isAllTime());
	}

	public DateFieldsToSearchType[] getDateFieldToSearchList() {
		// The keys are worked out for this owner, so the list can differ between instances. Each
		// key is cast, and a key of another type would throw ClassCastException.
		List<? extends TypeKey> validTypeKeys =
				InternalMethods.asITypekeyPropInfoInternal( DateCriteria.DATEFIELDTOSEARCH_PROP.get() ).getDynamicTypeKeys(getOwner());
		DateFieldsToSearchType[] keys = new DateFieldsToSearchType[validTypeKeys.size()];
		for (int i = 0; i < validTypeKeys.size(); i++) {
			TypeKey validTypeKey = validTypeKeys.get(i);
			keys[i] = (DateFieldsToSearchType)validTypeKey;
		}
		return keys;
	}

	public DateRangeChoiceType[] getDateRangeChoiceList() {
		List<? extends TypeKey> validTypeKeys =
				InternalMethods.asITypekeyPropInfoInternal( DateCriteria.DATERANGECHOICE_PROP.get() ).getDynamicTypeKeys(getOwner());
		DateRangeChoiceType[] keys = new DateRangeChoiceType[validTypeKeys.size()];
		for (int i = 0; i < validTypeKeys.size(); i++) {
			TypeKey validTypeKey = validTypeKeys.get(i);
			keys[i] = (DateRangeChoiceType)validTypeKey;
		}
		return keys;
	}

	public String getCodeForTypeKey(TypeKey typeKey) {
		return typeKey.getCode();
	}

	public String getNameForTypeKey(TypeKey typeKey) {
		return typeKey.getDisplayName();
	}

	public String getCodeForFromList() {
		return DateSearchType.TC_FROMLIST.get().getCode();
	}

	public boolean isFromListSearch() {
		return DateSearchType.TC_FROMLIST.get().equals(getOwner().getDateSearchType());
	}

	public String getCodeForDateRange() {
		return DateSearchType.TC_ENTEREDRANGE.get().getCode();
	}

	public boolean isDateRangeSearch() {
		return DateSearchType.TC_ENTEREDRANGE.get().equals(getOwner().getDateSearchType());
	}

	public void addToRestriction(Restriction mainRes, IEntityPropertyInfo dateFieldToSearch) {
		DBDateRange range = getOwner().getDateRangeToSearch();
		// An all-time range adds no condition and leaves the restriction as it was.
		if (!range.isAllTime()) {
			mainRes.compareRange(dateFieldToSearch, range, true);
		}
	}

	public void setFromRange(DBDateRange dateRange) {
		// An all-time range leaves the owner unchanged. Otherwise the search type switches to
		// entered range, and an unbounded side is stored as a null date.
		if (! dateRange.isAllTime()) {
			getOwner().setDateSearchType(DateSearchType.TC_ENTEREDRANGE.get());
			getOwner().setStartDate(dateRange.isLowerBounded() ? dateRange.getBeginDate() : null);
			getOwner().setEndDate(dateRange.isUpperBounded() ? dateRange.getEndDate() : null);
		}
	}

	/**
	 * The choice code holds a day count, and a leading n means past days. For n30, numDays becomes
	 * -30, the calendar moves back 30 days, and the range runs from now minus 30 days to now. For
	 * 7 it runs from now to seven days ahead, and 0 gives the default range. A code that is not an
	 * integer after the optional n makes parseInt throw NumberFormatException.
	 */
	private DBDateRange makeDateRangeFromDateRangeChoice(DateRangeChoiceType dateRangeChoice) {
		SystemClock systemClock = PLDependencies.getSystemClock();
		Calendar cal = Calendar.getInstance();
		cal.setTime(systemClock.getDateTime());
		DBDateRange retRange;
		boolean isMinus = false;
		String numDaysStr = dateRangeChoice.getCode();
		if (numDaysStr.startsWith("n")) {
			isMinus = true;
			numDaysStr = numDaysStr.substring(1);
		}
		int numDays = Integer.parseInt(numDaysStr);
		if (isMinus) {
			numDays *= -1;
			cal.add(Calendar.DAY_OF_YEAR, numDays);
			retRange = new DBDateRange(cal.getTime(), systemClock.getDateTime(), true);
		} else if (numDays == 0) {
			retRange = new DBDateRange();
		} else {
			cal.add(Calendar.DAY_OF_YEAR, numDays);
			retRange = new DBDateRange(systemClock.getDateTime(), cal.getTime(), true);
		}
		return retRange;
	}

	/**
	 * Each check passes null when its condition holds and a message otherwise. It checks the
	 * search field, then the list search type, then the range choice.
	 */
	public void assertCriteria(DateFieldsToSearchType type, DateRangeChoiceType dateRangeChoiceType) {
		Assert.check(getOwner().getDateFieldToSearch().equals(type) ? null : "search type wrong.  expected " +
				type + " have " + getOwner().getDateFieldToSearch());
		Assert.check(DateSearchType.TC_FROMLIST.get().equals(getOwner().getDateSearchType()) ? null :
				"Expect list type have " + getOwner().getDateSearchType());
		Assert.check(getOwner().getDateRangeChoice().equals(dateRangeChoiceType) ? null : "Invalid date range expected " +
				dateRangeChoiceType + " have " + getOwner().getDateRangeChoice());
	}
}
