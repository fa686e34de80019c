/*
 * Implements an amount-range search criterion. The owner stores a chosen option and start and end
 * amounts, while the list of option names lives in this proxy. isSet decides whether there is
 * enough input, getRange turns the amounts into a range that matches the query column's type, and
 * addToRestriction applies that range. Bundle transfer copies the options through
 * setOptionsInternal.
 */
package com.elnovio.pl.domain.custom.impl;

import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.FinancialCriterion;
import entity.KeyableBean;

import gw.api.database.Range;
import gw.api.database.ValueRange;
import gw.api.financials.CurrencyAmount;
import gw.api.util.CurrencyUtil;
import gw.api.util.TypeUtil;
import gw.entity.IQueryColumn;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.math.BigDecimal;

/**
 * @exclude Internal API.
 */
public class FinancialCriterionImpl extends AbstractVersionableBeanProxy
		implements FinancialCriterionInternalMethods {  //NO_UCD (indirect use)

	public FinancialCriterionImpl(FinancialCriterion owner) {
		super(owner);
	}

	@Override
	protected FinancialCriterion getOwner() {
		return (FinancialCriterion) super.getOwner();
	}

	private String[] _options = new String [0];

	public void setOptions(String[] options) {
		_options = options;
		// With exactly one option, that option is chosen at once; setOptionsInternal skips this
		// step.
		if (_options.length == 1) {
			setChosenOption(_options[0]);
		}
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

	@Override
	public KeyableBean cloneBeanForBundleTransfer() {
		FinancialCriterion clone = (FinancialCriterion) super.cloneBeanForBundleTransfer();
		// The internal setter gives the clone its own copy of the array without running the
		// single-option auto choice.
		InternalMethods.asFinancialCriterionInternal(clone).setOptionsInternal(_options.clone());
		return clone;
	}

	public void setOptionsInternal(String[] options) { // bundle transfer aid
		_options = options;
	}


	public boolean isSet() {
		// Needs a chosen option, or no options at all, plus at least one amount. With options A
		// and B, none chosen and a start of 100, it is false; with no options and an end of 50, it
		// is true.
		return ((getChosenOption() != null || _options.length == 0) && (getAmountStart() != null || getAmountEnd() != null)) ;
	}

	public void addToRestriction(Restriction restriction, IQueryColumn queryColumn) {
		if (isSet()) {
			Range<?> range = getRange(queryColumn);
			// A range that covers all values adds no condition.
			if (!range.isAll()) {
				restriction.compareRange(queryColumn, range, true);
			}
		}
	}

	/**
	 * BigDecimal columns get the raw amounts. CurrencyAmount columns get each non-null amount in
	 * the default currency, and a null bound stays null. Other column types throw
	 * IllegalArgumentException.
	 */
	public Range<?> getRange(IQueryColumn queryColumn) {
		Range<?> range;
		if (TypeUtil.isNominallyOrStructurallyAssignable(
				queryColumn.getFeatureType(), JavaTypes.BIG_DECIMAL())) {
			range = new ValueRange<BigDecimal>(getAmountStart(), getAmountEnd());
		} else if (TypeUtil.isNominallyOrStructurallyAssignable(
				queryColumn.getFeatureType(), TypeSystem.get(CurrencyAmount.class))) {
			BigDecimal amountStart = getAmountStart();
			BigDecimal amountEnd = getAmountEnd();
			range = new ValueRange<CurrencyAmount>(amountStart != null ?
					new CurrencyAmount(amountStart, CurrencyUtil.getDefaultCurrency()) : null,
					amountEnd != null ?
					new CurrencyAmount(amountEnd, CurrencyUtil.getDefaultCurrency()) : null);
		} else {
			throw new IllegalArgumentException("Query column " + queryColumn.getName() +
					" has a feature type, " + queryColumn.getFeatureType() + ", that is inapplicable to financial criterion.");
		}
		return range;
	}

	private BigDecimal getAmountStart() {
		return getOwner().getAmountStart();
	}

	private BigDecimal getAmountEnd() {
		return getOwner().getAmountEnd();
	}
}
