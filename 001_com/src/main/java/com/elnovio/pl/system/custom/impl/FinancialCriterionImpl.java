/*
 * Financial amount criterion that may carry option strings. When it is set, it turns its start and
 * end amounts into a ValueRange typed to the query column and adds that range to a Restriction.
 * setOptions can pick the only option automatically, isSet gates addToRestriction, and getRange
 * chooses the value type from the column's feature type.
 */
package com.elnovio.pl.system.custom.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.custom.FinancialCriterion;
import com.elnovio.pl.system.custom.gen.FinancialCriterionStub;
import com.elnovio.pl.system.database.Restriction;

import gw.api.database.Range;
import gw.api.database.ValueRange;
import gw.api.financials.CurrencyAmount;
import gw.entity.IQueryColumn;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.math.BigDecimal;

@SuppressWarnings({"serial"})
public class FinancialCriterionImpl extends FinancialCriterionStub implements FinancialCriterion {

  private String[] _options = new String[0];

  public void setOptions(String[] options) {
    _options = options;
    // With exactly one option, that option is chosen at once, so a one-string array makes the
    // string the chosen option.
    if (_options.length == 1) {
      setChosenOption(_options[0]);
    }
  }

  public String[] getOptions() {
    return _options;
  }

  @Override
  public KeyableBean cloneBeanForBundleTransfer() {
    FinancialCriterionImpl clone = (FinancialCriterionImpl) super.cloneBeanForBundleTransfer();
    // The clone gets its own copy of the options rather than sharing the original array.
    clone._options = (String[])_options.clone();
    return clone;
  }

  public boolean isSet() {
    // With no options, no choice is needed. At least one amount bound must be present, so a start
    // of 100 with no end counts as set.
    return (getChosenOption() != null || _options.length == 0) && (getAmountStart() != null || getAmountEnd() != null);
  }

  public void addToRestriction(Restriction restriction, IQueryColumn queryColumn) {
    if (isSet()) {
      Range<?> range = getRange(queryColumn);
      if (!range.isAll()) {
        restriction.compareRange(queryColumn, range, true);
      }
    }
  }

  public Range<?> getRange(IQueryColumn queryColumn) {
    final Range<?> range;
    
    // BigDecimal columns get the raw amounts and CurrencyAmount columns get them wrapped; any
    // other feature type throws IllegalArgumentException.
    if (queryColumn.getFeatureType().isAssignableFrom(IJavaType.BIGDECIMAL)) {
      range = new ValueRange<BigDecimal>(getAmountStart(), getAmountEnd());
    } else if (queryColumn.getFeatureType().isAssignableFrom(TypeSystem.get(CurrencyAmount.class))) {
      range = new ValueRange<CurrencyAmount>(CurrencyAmount.wrap(getAmountStart()), CurrencyAmount.wrap(getAmountEnd()));
    } else {
      throw new IllegalArgumentException("Query column " + queryColumn.getName() + " has a feature type, "
          + queryColumn.getFeatureType() + ", that is inappicable to financial criterion.");
    }
    return range;
  }

}
