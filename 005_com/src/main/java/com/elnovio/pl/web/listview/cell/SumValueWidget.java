/*
 * Computes and formats the footer sum for an iterator column. getSumValue asks the enclosing
 * iterator widget for the sum only when the config has a sum expression. A DBException or
 * NumberFormatException becomes a log entry, a request-scoped error message and a default
 * IteratorSumValue. The string, numeric, footer and formatted accessors all build on that one
 * result, and the format type falls back to the referenced cell's value widget config.
 * getReflectedSumValue and the package-private formatting overloads let the AJAX handler recompute
 * and format a sum from edited cell strings.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.FormatType;
import com.elnovio.pl.web.iterator.data.IteratorSumValue;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.IMoney;
import gw.api.locale.DisplayKey;
import gw.api.util.LocationUtil;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.StringUtil;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Optional;

import typekey.Currency;

/**
 * A value widget which displays the sum of values in cell widgets of an iterator.
 */
public class SumValueWidget<T extends SumValueWidgetConfig> extends IteratorFacetValueWidget<T> {

  static final String CAL_SUM_PARAM = "calSum";

  public SumValueWidget(T config) {
    super(config);
  }

  /**
   * The lambda ignores the expression itself: its presence only decides whether the iterator is
   * asked. The iterator is asked on every call of this method, and each accessor below calls it
   * again.
   */
  public Optional<IteratorSumValue> getSumValue() {
    try {
      return getSumValueExpr().map(e -> getIteratorWidget().getSumOfValue(this));
    }
    // On a NumberFormatException or any DBException no sum is available
    catch (DBException | NumberFormatException e) {
      PLLoggerCategory.UI.error("The sum for widget '{}' at '{}' could not be calculated due to an error '{}'",
        getConfig(), getFileAndLineNumber(), e.getClass().getSimpleName());
      LocationUtil.addRequestScopedErrorMessage(DisplayKey.get("Java.Error.CalculateSum.Failure"));
      // Returns a present, default-constructed IteratorSumValue rather than an empty Optional, so
      // callers still receive a value object after a failure.
      return Optional.of(new IteratorSumValue());
    }
  }

  /**
   * Yields null when no sum expression is configured; the cast relies on the iterator's sum being
   * a BigDecimal.
   */
  @Override
  public BigDecimal getNumericValue(){
    // the sum serves as the numeric value of this widget
    return (BigDecimal) getSumValue().map(IteratorSumValue::getSum).orElse(null);
  }

  /**
   * Calculates the sum based on updated values
   *
   * @param updatedValues a mapping from cell widgets to string values
   * @return the sum calculation of these values
   */
  Optional<IteratorSumValue> getReflectedSumValue( Map<CellWidget<?>, String> updatedValues ) {
    // The iterator gets this widget to identify the column, and the map overrides the current
    // values of the given cells with the raw strings a user typed.
    return getIteratorWidget().getReflectedSumOfValue(this, updatedValues);
  }

  private Optional<IMethodHandle> getSumValueExpr() {
    // A null sum expression in the config yields an empty Optional, and the iterator is then never
    // queried.
    return Optional.ofNullable( getConfig().getSumValue() );
  }

  @Override
  public String getCurrentValueAsString() {
    // Checks isSumAvailable, whereas hasFooterValue checks isAvailable; an unavailable or absent
    // sum gives "" rather than null.
    return getSumValue()
      .filter( IteratorSumValue::isSumAvailable )
      .map( IteratorSumValue::getSum )
      .map( StringUtil::asStringOrEmpty )
      .orElse( "" );
  }

  @Override
  public boolean hasFooterValue() {
    return getSumValue().filter( IteratorSumValue::isAvailable ).isPresent();
  }

  @Override
  public FormatType getFormatType() {
    // Order of precedence: this widget's own format type; then, only if it is null and the config
    // sets no format, the referenced value widget's format type; then that widget's default for
    // the property. A configured format that still yields null here is returned as null.
    FormatType formatType = super.getFormatType();
    if ( formatType == null && getConfig().getFormat() == null ) {
      formatType = getConfig().getValueWidgetConfig().getFormatType();
      if ( formatType == null ) {
        formatType = getConfig().getValueWidgetConfig().getDefaultFormatType(getPropertyInfo());
      }
    }
    return formatType;
  }

  public boolean isSumReflectionOn() {
    return getConfig().isSumReflectionAvailable();
  }

  public Object getSumValueForEntryValue(Object entryValue) {
    IMethodHandle sumExpr = getConfig().getSumValue();
    // The sum expression is evaluated once per entry with this widget and the entry value.
    Object sumValue = sumExpr.invoke(this, entryValue);

    // with no sum value, fall back to a money value carrying the datatype's currency and a null amount
    if (sumValue == null) {
      IDataType dataType = getDataType();
      if (dataType != null) {
        // The currency is resolved against the root object for this entry, which is null when no
        // root expression is configured.
        Currency currency = dataType.asConstrainedDataType().getCurrency(getSumValueRoot(entryValue), getPropertyInfo());
        if (currency != null) {
          // A money value with a currency but no amount, so the entry contributes its currency but
          // no number.
          sumValue = new IMoney() {
            public BigDecimal getAmount() {
              return null;
            }

            public Currency getCurrency() {
              return currency;
            }
          };
        }
      }
    }

    return sumValue;
  }

  // Return the root object on which the sum function was defined
  private Object getSumValueRoot(Object entryValue) {
    IMethodHandle sumValueRoot = getConfig().getSumValueRoot(); //Get the sumValueRoot from the SumValueWidgetConfig
    // Null when the config has no root expression.
    return sumValueRoot != null ? sumValueRoot.invoke(this, entryValue) : null;
  }

  @Override
  public IPropertyInfo getPropertyInfo() {
    return getConfig().getValueWidgetConfig().getPropertyInfo();
  }

  public String getFormattedSum() {
    // Null when no sum expression is configured, or the sum is unavailable or null.
    return getSumValue().map( this::getFormattedSum ).orElse( null );
  }

  String getFormattedSum(IteratorSumValue sumValue) {
    if ( sumValue.isSumAvailable() && sumValue.getSum() != null ) {
      return getFormattedSum(sumValue.getSum(), sumValue.getSumCurrency());
    }
    return null;
  }

  private String getFormattedSum(Number sum, Currency sumCurrency) {
    FormatType formatType = getFormatType();
    // Example: format CURRENCY with a known currency renders through CurrencyAmount; CURRENCY with
    // a null currency, or any other format, falls back to the plain string form. The cast assumes
    // a BigDecimal sum.
    if(formatType == FormatType.CURRENCY && sumCurrency != null) {
      CurrencyAmount value = new CurrencyAmount((BigDecimal) sum, sumCurrency);
      return getFormattedValue(value, CurrencyFormatUtil.render(value), formatType);
    }
    return getFormattedValue(sum, StringUtil.asStringOrEmpty(sum), formatType);
  }

  public String getFormattedAltSum() {
    return getSumValue().map( this::getFormattedAltSum ).orElse( null );
  }

  String getFormattedAltSum(IteratorSumValue sumValue) {
    if ( sumValue.isAltSumAvailable() && sumValue.getAltSum() != null ) {
      return getFormattedAltSum(sumValue.getAltSum(), sumValue.getAltSumCurrency());
    }
    return null;
  }

  private String getFormattedAltSum(Number altSum, Currency altSumCurrency) {
     FormatType formatType = getFormatType();
     if(formatType == FormatType.CURRENCY && altSumCurrency != null) {
       CurrencyAmount value = new CurrencyAmount((BigDecimal) altSum, altSumCurrency);
       // The "= " prefix is added in both branches, so the alternate sum always reads as an
       // equivalent of the primary sum.
       return "= " + getFormattedValue(value, CurrencyFormatUtil.render(value), formatType);
     }
     return "= " + getFormattedValue(altSum, StringUtil.asStringOrEmpty(altSum), formatType);
  }
}
