/*
 * Stores CurrencyAmount values as decimals, with the currency read from a named property on the
 * bean. On read, the base decimal is set to the currency's storage scale where possible and
 * wrapped with that currency. On write, the amount's currency is compared with the bean's currency
 * and only the amount is passed to the base. Scale failures produce currency-aware error messages.
 */
package gw.datatype.impl;

import com.elnovio.pl.metadata.datatype2.PLDataTypeException;
import com.elnovio.pl.metadata.datatype2.impl.CurrencyAmountDataTypeDef;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;
import entity.Retireable;

import gw.api.financials.CurrencyAmount;
import gw.api.locale.DisplayKey;
import gw.api.util.CurrencyUtil;
import gw.datatype.DataTypeException;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.math.BigDecimal;

import typekey.Currency;

public class CurrencyAmountPersistenceHandler extends DecimalPersistenceHandler
{
  private final String _currencyProperty;

  public CurrencyAmountPersistenceHandler( int precision, int scale, String currencyProperty )
  {
    super( precision, scale );
    _currencyProperty = currencyProperty;
  }

  @Override
  public Object beanToApplication( Bean ctx, IEntityPropertyInfo property, Object beanValue )
  {
    // The currency is read first because it decides the target scale.
    Currency currency = getCurrency(ctx);
    BigDecimal amount = (BigDecimal) super.beanToApplication( ctx, property, beanValue );
    if (currency != null) {
      int currencyScale = CurrencyUtil.getStorageScale( currency );
      try {
        // setScale without a rounding mode throws when digits would be lost: 1.2 at scale 2
        // becomes 1.20, but 1.234 fails, is logged, and keeps its own scale.
        amount = amount.setScale(currencyScale);
      } catch (ArithmeticException e) {
        PLLoggerCategory.SERVER.warn("Amount " + amount + " could not be scaled to scale " + currencyScale
                          + ". This could indicate that a currency amount is being set before the currency.", e);
      }
    } else if (ctx != null && !isRetired( ctx )) {
      // A missing currency fails only for a non-null bean that is not retired; otherwise a
      // CurrencyAmount with a null currency is returned.
      throw new IllegalStateException("Can't get the currency amount when currency is null. Ctx: " + formatContext(ctx) +
          ", currencyProperty: " + _currencyProperty);
    }
    return new CurrencyAmount(amount, currency);
  }

  /**
   * Gives "Type:id" for keyable beans and only the type name for other beans; used only in the
   * error message.
   */
  private String formatContext( Bean ctx )
  {
    String result;
    if (ctx instanceof KeyableBean) {
      Key id = ((KeyableBean) ctx).getID();
      result = id.getType().getRelativeName() + ":" + id.getValue();
    } else {
      result = ctx.getIntrinsicType().getRelativeName();
    }
    return result;
  }

  @Override
  public Object applicationToBean( Bean ctx, IEntityPropertyInfo property, Object applicationValue )
  {
    CurrencyAmount currencyAmount = (CurrencyAmount) applicationValue;
    Currency expectedCurrency = getCurrency(ctx);
    Currency amountCurrency = currencyAmount.getCurrency();
    // A mismatch is raised only when both currencies are known; if either is null, the amount is
    // stored without a check.
    if ((amountCurrency != null && expectedCurrency != null) && !amountCurrency.equals(expectedCurrency)) {
      throw new PLDataTypeException( property,
          applicationValue,
          DisplayKey.get("Java.Validation.Field.MismatchedCurrenciesException.Reason", amountCurrency, expectedCurrency),
          new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Currency.MismatchedCurrencies").getTag(),
          amountCurrency, expectedCurrency);
    }
    // Only the amount reaches the base handler; this handler does not store the currency.
    return super.applicationToBean( ctx, property, currencyAmount.getAmount());
  }

  @Override
  protected DataTypeException failSetScale( Bean ctx, IEntityPropertyInfo property, Object applicationValue, int scale )
  {
    Currency currency = getCurrency(ctx);
    return buildAndThrowScalingException(property, applicationValue, scale, currency);
  }

  /**
   * Always throws, so the declared return value is never produced. With no currency the tag is
   * ExceedsScale with the given scale; otherwise it is ExceedsCurrencyScale with the currency and
   * its storage scale.
   */
  public static DataTypeException buildAndThrowScalingException( IEntityPropertyInfo property,
                                                                   Object applicationValue, int scale, Currency currency )
  {
    com.elnovio.pl.system.locale.DisplayKey displayKey;
    Object[] displayKeyArgs;
    if (currency == null) {
      displayKey = new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Number.ExceedsScale");
      displayKeyArgs = new Object[] { scale };
    } else {
      displayKey = new com.elnovio.pl.system.locale.DisplayKey("Java.Validation.Number.ExceedsCurrencyScale");
      displayKeyArgs = new Object[] { currency, CurrencyUtil.getStorageScale( currency ) };
    }
    throw new PLDataTypeException( property,
            applicationValue,
            DisplayKey.get( "Java.Validation.Field.FieldScaleException.Reason", scale),
            displayKey.getTag(), displayKeyArgs);
  }

  private boolean isRetired( Bean ctx )
  {
    // A null retired flag counts as not retired.
    return ctx instanceof Retireable && Boolean.TRUE.equals(((Retireable) ctx).isRetired());
  }

  private Currency getCurrency(Bean ctx) {
    return CurrencyAmountDataTypeDef.getCurrency(ctx, _currencyProperty);
  }
}
