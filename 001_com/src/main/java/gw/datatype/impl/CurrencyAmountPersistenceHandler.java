package gw.datatype.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.metadata.datatype2.impl.CurrencyAmountDataTypeDef;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.financials.CurrencyAmount;
import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;

import java.math.BigDecimal;

/**
 * Base handler field that supports currency amounts.
 */
public class CurrencyAmountPersistenceHandler extends DecimalPersistenceHandler {

  /**
   * This is the name of the property that contains the currency. It can be a foreign key or a string.
   */
  private final String _currencyProperty;


  public CurrencyAmountPersistenceHandler(final int precision, int scale, String currencyProperty) {
    super(precision, scale);
    _currencyProperty = currencyProperty;
  }

  /**
   * Wraps the stored amount in the bean's current currency. A null currency is an error unless ctx
   * is null or retired. In those cases the amount is returned with a null currency.
   */
  public Object beanToApplication(Bean ctx, IEntityPropertyInfo pi, Object beanValue) {
    Currency currency = getCurrency(ctx);
    BigDecimal amount = (BigDecimal) super.beanToApplication(ctx, pi, beanValue);

    if (currency == null) {

      // If there is no currency this would indicate an error in the data (or the associated currency has been set to null s/no currency amount was stored here)
      // But if the ctx is a retireable that has been retired this is to be expected.
      if (ctx != null && !isRetired(ctx)) {
        throw new IllegalStateException("Can't get the currency amount when currency is null. Ctx: " + ctx + ", currencyProperty: " + _currencyProperty);
      }

    } else {

      // Rescales to the currency's scale, e.g. 12.5000 becomes 12.50 for a two-digit currency.
      // setScale without rounding throws if digits would be lost. The amount then keeps its stored
      // scale, and only a warning is logged.
      int currencyScale = CurrencyUtil.getStorageScale(currency);

      try {
        amount = amount.setScale(currencyScale);
      } catch (ArithmeticException e) {
        // This typically means that a currency amount was set on an object before the currency.
        PLLoggerCategory.SERVER.warn("Amount " + amount + " could not be scaled to scale " + currencyScale +
            ". This could indicate that a currency amount is being set before the currency.", e);
      }

    }
    return CurrencyAmount.valueOf(amount, currency);
  }

  public Object applicationToBean(Bean ctx, IEntityPropertyInfo pi, Object applicationValue) {
    CurrencyAmount currencyAmount = (CurrencyAmount) applicationValue;

    Currency expectedCurrency = getCurrency(ctx);

    Currency amountCurrency = currencyAmount.getCurrency();
    // The check is skipped when either currency is null, so an amount can be set before the bean's
    // currency.
    if (amountCurrency != null &&
        expectedCurrency != null &&
        !amountCurrency.equals(expectedCurrency)) {
      throw new PLDataTypeException(pi,
          applicationValue,
          PLDisplayKeys.Java_Validation_Field_MismatchedCurrenciesException_Reason.localize(amountCurrency, expectedCurrency),
          PLDisplayKeys.Java_Validation_Currency_MismatchedCurrencies.getTag(),
          amountCurrency,
          expectedCurrency);
    }
    // Only the bare amount is stored. Scale and rounding follow the decimal handler.
    return super.applicationToBean(ctx, pi, currencyAmount.getAmount());
  }

  @Override
  protected DataTypeException failSetScale(Bean ctx, IEntityPropertyInfo pi, Object applicationValue, int scale) {
    DisplayKey displayKey;
    Object[] displayKeyArgs;
    Currency currency = getCurrency(ctx);

    // Without a currency, the message falls back to the plain scale limit.
    if (currency == null) {
      displayKey = PLDisplayKeys.Java_Validation_Number_ExceedsScale;
      displayKeyArgs = new Object[]{scale};
    } else {
      displayKey = PLDisplayKeys.Java_Validation_Number_ExceedsCurrencyScale;
      displayKeyArgs = new Object[]{currency, CurrencyUtil.getStorageScale(currency)};
    }
    throw new PLDataTypeException(pi,
        applicationValue,
        PLDisplayKeys.Java_Validation_Field_FieldScaleException_Reason.localize(scale),
        displayKey.getTag(),
        displayKeyArgs);
  }

  private boolean isRetired(Bean ctx) {
    // Boolean.TRUE.equals treats a null retired flag as not retired.
    return (ctx instanceof EditableRetireable) && Boolean.TRUE.equals(((EditableRetireable) ctx).isRetired());
  }

  private Currency getCurrency(Bean ctx) {
    return CurrencyAmountDataTypeDef.getCurrency(ctx, _currencyProperty);
  }
}
