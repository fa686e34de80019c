/*
 * Implements a date criterion that is offered as one choice among option names. The owner entity
 * stores the chosen option, search type, range choice and dates, while the option names live only
 * in this proxy's array. The range logic turns a relative choice or entered dates into a
 * DBDateRange, which isSet and addToRestriction use. Bundle transfer copies the options array into
 * the clone because it is a proxy field, not an owner property.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.SystemClock;

import entity.DateCriterionChoice;
import entity.KeyableBean;

import gw.api.database.DBDateRange;
import gw.entity.IQueryColumn;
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
public class DateCriterionChoiceImpl extends AbstractVersionableBeanProxy
		implements DateCriterionChoiceInternalMethods {  //NO_UCD (indirect use)

	public DateCriterionChoiceImpl(DateCriterionChoice owner) {
		super(owner);
	}

	@Override
	protected DateCriterionChoice getOwner() {
		return (DateCriterionChoice) super.getOwner();
	}

	/**
	 * Starts empty and is not stored on the owner; setOptions keeps the caller's array reference
	 * instead of copying it.
	 */
	private String[] _options = new String [0];

	public void setOptions(String[] options) {
		_options = options;
	}

	public String[] getOptions() {
		return _options;
	}

	public void setChosenOption(String option) {
		getOwner().setChosenOption(option);
	}

	public String getChosenOption() {
		return getOwner().getChosenOption();
	}

	/**
	 * A null type gives the default range, and so does FROMLIST with no choice set. ENTEREDRANGE
	 * uses the stored dates inclusively, and any other type throws IllegalArgumentException.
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
		// Requires a chosen option and a range that is not all time; the range is computed by this
		// proxy.
		return (getOwner().getChosenOption() != null && ! this.getDateRangeToSearch().isAllTime());
	}

	public DateRangeChoiceType[] getDateRangeChoiceList() {
		List<? extends TypeKey> validTypeKeys =
				InternalMethods.asITypekeyPropInfoInternal( DateCriterionChoice.DATERANGECHOICE_PROP.get() ).getDynamicTypeKeys(getOwner());
		DateRangeChoiceType[] keys = new DateRangeChoiceType[validTypeKeys.size()];
		for (int i = 0; i < validTypeKeys.size(); i++) {
			TypeKey validTypeKey = validTypeKeys.get(i);
			keys[i] = (DateRangeChoiceType)validTypeKey;
		}
		return keys;
	}

	@Override
	public KeyableBean cloneBeanForBundleTransfer() {
		// The options array exists only on the proxy, so it is cloned into the copy; this stops
		// the two instances from sharing one array.
		DateCriterionChoice clone = (DateCriterionChoice) super.cloneBeanForBundleTransfer();
		clone.setOptions(_options.clone());
		return clone;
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

	public void addToRestriction(Restriction table, IQueryColumn dateFieldToSearch) {
		// An all-time range adds nothing to the restriction.
		DBDateRange range = getDateRangeToSearch();
		if (!range.isAllTime()) {
			table.compareRange(dateFieldToSearch, range, true);
		}
	}

	public void setFromRange(DBDateRange dateRange) {
		// An all-time range changes nothing. Otherwise the begin and end dates are copied as
		// returned, without checking whether each side is bounded.
		if (! dateRange.isAllTime()) {
			getOwner().setDateSearchType(DateSearchType.TC_ENTEREDRANGE.get());
			getOwner().setStartDate(dateRange.getBeginDate());
			getOwner().setEndDate(dateRange.getEndDate());
		}
	}

	/**
	 * The code n7 gives now minus seven days through now, 14 gives now through fourteen days
	 * ahead, and 0 gives the default range. A code that is not numeric throws
	 * NumberFormatException.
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
	 * Checks only the list search type and the range choice. Each check passes null on success and
	 * a message on failure.
	 */
	public void assertCriteria(DateFieldsToSearchType type, DateRangeChoiceType dateRangeChoiceType) {
		Assert.check(DateSearchType.TC_FROMLIST.get().equals(getOwner().getDateSearchType()) ? null :
				"Expect list type have " + getOwner().getDateSearchType());
		Assert.check(getOwner().getDateRangeChoice().equals(dateRangeChoiceType) ? null : "Invalid date range expected " +
				dateRangeChoiceType + " have " + getOwner().getDateRangeChoice());
	}
}
