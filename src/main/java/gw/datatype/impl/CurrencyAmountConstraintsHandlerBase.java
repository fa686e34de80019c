/*
 * Decimal constraints for currency amounts, where the currency is read from a named property on
 * the context object. User text is parsed with currency formatting. The allowed scale is the
 * currency's storage scale. validateValue unwraps a CurrencyAmount so the decimal checks see only
 * its amount, and scale failures name the currency.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.metadata.datatype2.impl.CurrencyAmountDataTypeDef;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.util.CurrencyFormatUtil;

import gw.api.financials.CurrencyAmount;
import gw.api.util.CurrencyUtil;
import gw.datatype.handler.IDelayedConstraintsHandler;
import gw.datatype.handler.IMoneyConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

import typekey.Currency;

public abstract class CurrencyAmountConstraintsHandlerBase
  extends DecimalConstraintsHandlerBase
  implements IMoneyConstraintsHandler, IDelayedConstraintsHandler
{
  private final String _currencyProperty;

  protected CurrencyAmountConstraintsHandlerBase(String currencyProperty) {

    _currencyProperty = currencyProperty;
  }

  @Override
  protected BigDecimal parseUserInput(Object ctx, IPropertyInfo property, String strValue) {
    try {
      // Any parse failure is rethrown as a NotADecimal PLDataTypeException that keeps the cause.
      return CurrencyFormatUtil.getAmountFromFormattedCurrency(strValue, getCurrency(ctx, property));
    } catch (Exception e) {
      throw new PLDataTypeException(e, property, strValue, e.getMessage(), new DisplayKey("Java.Validation.Number.NotADecimal").getTag());
    }
  }

  @Override
  public void validateValue( Object ctx, IPropertyInfo property, Object value )
  {
    // The value must be a CurrencyAmount; the base checks expect a BigDecimal, so only the amount
    // is passed on.
    super.validateValue(ctx, property, ((CurrencyAmount) value).getAmount()  );
  }

  @Override
  public Integer getScale(Object ctx, IPropertyInfo property)
  {
    // For example, a currency with a storage scale of 2 makes checkScale reject 1.234.
    return CurrencyUtil.getStorageScale(getCurrency(ctx, property));
  }

  public Currency getCurrency(Object ctx, IPropertyInfo property) {
    // The property argument is not used; the currency depends only on the context and
    // _currencyProperty.
    return CurrencyAmountDataTypeDef.getCurrency(ctx, _currencyProperty);
  }

  @Override
  protected void failCheckScale( Object ctx, IPropertyInfo property, BigDecimal value, Integer scale )
  {
    // Unlike the base message, this one carries the currency as well as the scale.
    throw new PLDataTypeException(property,
        value,
        gw.api.locale.DisplayKey.get( "Java.Validation.Field.FieldScaleException.Reason", scale),
        new DisplayKey("Java.Validation.Number.ExceedsCurrencyScale").getTag(),
        getCurrency(ctx, property), scale
    );
  }
}
