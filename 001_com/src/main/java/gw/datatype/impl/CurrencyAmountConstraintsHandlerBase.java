/*
 * Applies decimal constraints to currency amounts whose currency is read from another property of
 * the same context object; that property's name is given at construction. The currency drives
 * parsing of formatted input and also the scale, because getScale returns the currency's storage
 * scale. As a result, the inherited scale and precision checks follow the currency instead of a
 * fixed number. Values are CurrencyAmount objects, and only their amount goes through the
 * inherited BigDecimal checks.
 */
package gw.datatype.impl;

import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.metadata.datatype2.impl.CurrencyAmountDataTypeDef;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;

import gw.api.financials.CurrencyAmount;
import gw.api.util.CurrencyUtil;
import gw.datatype.handler.IDelayedConstraintsHandler;
import gw.datatype.handler.IMoneyConstraintsHandler;
import gw.lang.reflect.IPropertyInfo;

import java.math.BigDecimal;

public abstract class CurrencyAmountConstraintsHandlerBase
      extends DecimalConstraintsHandlerBase
      implements IMoneyConstraintsHandler, IDelayedConstraintsHandler {

  /**
   * Name of the property on the context that holds the currency; it is passed to
   * CurrencyAmountDataTypeDef on every currency lookup.
   */
  private final String _currencyProperty;

  protected CurrencyAmountConstraintsHandlerBase(String currencyProperty) {
    _currencyProperty = currencyProperty;
  }

  protected BigDecimal parseUserInput(Object ctx, IPropertyInfo pi, String strValue) {
    try {
      // Parses with the property's currency so currency formatting is accepted. Any failure is
      // rethrown as a not-a-decimal data type error carrying the raw text.
      return CurrencyFormatUtil.getAmountFromFormattedCurrency(strValue, getCurrency(ctx, pi));
    } catch (Exception e) {
      throw new PLDataTypeException(e, pi, strValue, e.getMessage(), PLDisplayKeys.Java_Validation_Number_NotADecimal.getTag());
    }
  }

  public void validateValue(Object ctx, IPropertyInfo pi, Object value) {
    // Unwraps the amount so the base class's decimal checks apply to it; the currency itself is
    // not checked here.
    super.validateValue(ctx, pi, ((CurrencyAmount) value).getAmount());
  }


  public Integer getScale(Object ctx, IPropertyInfo pi) {
    return CurrencyUtil.getStorageScale(getCurrency(ctx, pi));
  }

  public Currency getCurrency(Object ctx, IPropertyInfo pi) {
    return CurrencyAmountDataTypeDef.getCurrency(ctx, _currencyProperty);
  }

  @Override
  protected void failCheckScale(Object ctx, IPropertyInfo pi, BigDecimal value, Integer scale) {
    // Reports the currency and its scale, where the base message reports the scale alone.
    throw new PLDataTypeException(pi, value, PLDisplayKeys.Java_Validation_Field_FieldScaleException_Reason.localize(scale),
        PLDisplayKeys.Java_Validation_Number_ExceedsCurrencyScale.getTag(), getCurrency(ctx, pi), scale);
  }
}
