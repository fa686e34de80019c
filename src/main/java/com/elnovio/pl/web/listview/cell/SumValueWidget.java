/*
 * Footer widget that shows the sum of an iterator column. The sum is computed by the enclosing
 * iterator widget, and only when the config has a sum-value expression. A database or
 * number-format error is logged and shown as a request-scoped message. An empty IteratorSumValue
 * is then returned so the page still loads. The widget formats the sum and an alternate sum
 * (prefixed "= ") and supplies the per-entry value to be summed. Format type falls back to the
 * referenced value widget config.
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

public class SumValueWidget<T extends SumValueWidgetConfig> extends IteratorFacetValueWidget<T> {

  public SumValueWidget(T config) {
    super(config);
  }

  public Optional<IteratorSumValue> getSumValue(){
    try {
      // The expression only decides whether a sum is computed; the value itself comes from the
      // iterator widget, and there is no result without an expression.
      return getSumValueExpr()
        .map( (expr) -> getIteratorWidget().getSumOfValue( this ) );
    }
    catch (DBException | NumberFormatException e) {
      // Inform the user that the sum could not be computed, without preventing the page from loading
      PLLoggerCategory.UI.error("The sum for widget '{}' at '{}' could not be calculated due to an error '{}'",
                                new Object[]{getConfig(), getFileAndLineNumber(), e.getClass().getSimpleName()});
      LocationUtil.addRequestScopedErrorMessage(DisplayKey.get("Java.Error.CalculateSum.Failure"));
      return Optional.of(new IteratorSumValue());
    }
  }

  @Override
  public BigDecimal getNumericValue() {
    // null when there is no sum expression.
    return getSumValue().map( IteratorSumValue::getSum ).orElse( null );
  }

  Optional<IteratorSumValue> getReflectedSumValue(Map<CellWidget<?>, String> updatedValues) {
    return getIteratorWidget().getReflectedSumOfValue( this, updatedValues );
  }

  private Optional<IMethodHandle> getSumValueExpr(){
    return Optional.ofNullable( getConfig().getSumValue() );
  }

  @Override
  public String getCurrentValueAsString() {
    // Returns an empty string when there is no sum or isSumAvailable is false.
    return getSumValue()
      .filter( IteratorSumValue::isSumAvailable )
      .map( IteratorSumValue::getSum )
      .map( StringUtil::asStringOrEmpty )
      .orElse( "" );
  }

  @Override
  public boolean hasFooterValue() {
    // Checks isAvailable, a different flag from the isSumAvailable used for the value text.
    return getSumValue()
      .filter( IteratorSumValue::isAvailable )
      .isPresent();
  }

  @Override
  public FormatType getFormatType() {
    FormatType formatType = super.getFormatType();
    // Falls back only when neither the widget nor this config sets a format. It first tries the
    // referenced value config's format type, then the default derived from the property info.
    if( formatType == null && getConfig().getFormat() == null ) {
      formatType = getConfig().getValueWidgetConfig().getFormatType();
      if( formatType == null ) {
        formatType = getConfig().getValueWidgetConfig().getDefaultFormatType(getPropertyInfo());
      }
    }
    return formatType;
  }

  public boolean isSumReflectionOn( ) {
    return getConfig().isSumReflectionAvailable();
  }

  public Object getSumValueForEntryValue(Object entryValue) {
    IMethodHandle sumExpr = getConfig().getSumValue();
    // The entry value is passed as the argument to the sum expression.
    Object sumValue = sumExpr.invoke( this, entryValue );
    // A null sum with a currency-constrained data type becomes an IMoney with a null amount that
    // still carries the currency, so the currency is kept.
    if (sumValue == null) {
      IDataType dataType = getDataType();
      if (dataType != null) {
        Currency currency = dataType.asConstrainedDataType().getCurrency(getSumValueRoot(entryValue), getPropertyInfo());
        if (currency != null) {
          sumValue = new IMoney() {
              @Override
              public BigDecimal getAmount() {
                return null;
              }

              @Override
              public Currency getCurrency() {
                return currency;
              }
            };
        }
      }
    }
    return sumValue;
  }

  private Object getSumValueRoot(Object entryValue) {
    IMethodHandle sumValueRoot = getConfig().getSumValueRoot();
    // No root expression gives a null root.
    return sumValueRoot != null ? sumValueRoot.invoke( this, entryValue ) : null;
  }


  @Override
  public IPropertyInfo getPropertyInfo() {
    return getConfig().getValueWidgetConfig().getPropertyInfo();
  }

  public String getFormattedSum() {
    return getSumValue().map( this::getFormattedSum ).orElse( null );
  }

  String getFormattedSum( IteratorSumValue sumValue ) {
    if( sumValue.isSumAvailable() ) {
      // Only a non-null sum that is marked available is formatted; otherwise the result is null.
      if( sumValue.getSum() != null ) {
        return getFormattedSum( sumValue.getSum(), sumValue.getSumCurrency() );
      }
    }
    return null;
  }

  private String getFormattedSum( Number sum, Currency sumCurrency ) {
    String formatted;
    FormatType formatType = getFormatType();
    // Only the CURRENCY format with a known currency renders as a currency amount; every other
    // case formats the plain number text.
    if (formatType == FormatType.CURRENCY && sumCurrency != null) {
      CurrencyAmount value = new CurrencyAmount((BigDecimal) sum, sumCurrency);
      formatted = getFormattedValue( value, CurrencyFormatUtil.render( value ), formatType );
    } else {
      formatted = getFormattedValue( sum, StringUtil.asStringOrEmpty(sum), formatType );
    }
    return formatted;
  }

  public String getFormattedAltSum() {
    return getSumValue().map( this::getFormattedAltSum ).orElse( null );
  }

  String getFormattedAltSum( IteratorSumValue sumValue ) {
    if( sumValue.isAltSumAvailable() ) {
      if( sumValue.getAltSum() != null ) {
        return getFormattedAltSum( sumValue.getAltSum(), sumValue.getAltSumCurrency() );
      }
    }
    return null;
  }

  private String getFormattedAltSum( Number altSum, Currency altSumCurrency ) {
    String formatted;
    FormatType formatType = getFormatType();
    if (formatType == FormatType.CURRENCY && altSumCurrency != null) {
      CurrencyAmount value = new CurrencyAmount((BigDecimal) altSum, altSumCurrency);
      // The alternate sum is prefixed so it reads, for example, "= " followed by the formatted
      // amount.
      formatted = "= " + getFormattedValue( value, CurrencyFormatUtil.render( value ), formatType );
    } else {
      formatted = "= " + getFormattedValue( altSum, StringUtil.asStringOrEmpty( altSum), formatType );
    }
    return formatted;
  }

}
