package gw.api.util;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.pl.domain.currency.CurrencyAmountUtil;
import com.elnovio.pl.domain.currency.config.MultiCurrencyDisplayMode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.CurrencyUtilInternal;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.ExchangeRate;
import entity.ExchangeRateSet;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.CurrencyAmountPair;
import gw.api.financials.IMoney;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.plugin.exchangerate.IExchangeRateSetPlugin;
import gw.transaction.Transaction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

import typekey.Currency;

@PublishInGosu
public class CurrencyUtil
{
  private static final org.slf4j.Logger logger = LoggerCategory.CONFIG;
  
  /**
   * Returns the market exchange rate between the two currencies,
   * or ONE if no exchange rate entity is available.
   */
  public static BigDecimal getMarketExchangeRate(Currency from, Currency to)
  {
    // A null rate entity, meaning no conversion is needed, is treated as a rate of one.
    ExchangeRate exchRate = getMarketExchangeRateEntity(from, to);
    return (exchRate == null) ? BigDecimal.ONE : exchRate.getRate();
  }
  
  public static ExchangeRate getMarketExchangeRateEntity(Currency from, Currency to)
  {
    // Null currencies are replaced by the default before the comparison and the lookup. A null
    // paired with the default therefore counts as the same currency.
    from = CurrencyUtilInternal.resolveNullCurrencyToDefault(from);
    to = CurrencyUtilInternal.resolveNullCurrencyToDefault(to);
    ExchangeRateSet rateSet = PLDependencies.getExchangeRatesCache().getMarketExchangeRates();
    
    // With no market rate set loaded, a same-currency request yields null, which
    // getMarketExchangeRate turns into ONE. Any cross-currency request fails with a user-facing
    // error.
    if (rateSet == null)
    {
      if (!ObjectUtils.equals(from, to))
      {
        throw new UserDisplayableException(DisplayKey.get("Java.Currency.NoExchangeRateSet", from, to));
      }
      else
      {
        return null;
      }
    }
    
    return rateSet.getExchangeRateEntity(from, to);
  }

  /**
   * This is the preferred accessor for reporting the exchange rates
   * and conversion amounts in specific reports.  The current reporting
   * currency is implemented to match the default application currency.
   */
  public static Currency getReportingCurrency()
  {
    return getDefaultCurrency();
  }

  public static Currency getDefaultCurrency()
  {
    String defaultCurrencyCode = PLConfigParameters.DefaultApplicationCurrency.getValue();
    Currency currency = Currency.getTypeKey(defaultCurrencyCode);
    // An unknown currency code in DefaultApplicationCurrency is a configuration error and is
    // reported by name.
    if (currency == null)
    {
      throw new IllegalStateException("DefaultApplicationCurrency not found: " + defaultCurrencyCode);
    }
    return currency;
  }

  public static RoundingMode getRoundingMode()
  {
    try
    {
      return RoundingMode.valueOf(PLConfigParameters.DefaultRoundingMode.getValue());
    }
    catch (IllegalArgumentException e)
    {
      // The message lists every RoundingMode name so the configuration can be corrected.
      throw new IllegalStateException("DefaultRoundingMode must be set to a valid RoundingMode, one of " +
              gw.pl.util.StringUtil.join(", ", Arrays.asList(RoundingMode.values())));
    }
  }

  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride)
  {
    return convertAmount(amount, amountCurrency, toCurrency, exchangeRateOverride, true);
  }

  /**
   * Can be used to to explicitly override the defaults in calls
   * to the main implementation (below). The rateIsToCurrencyRate is used default
   * to true.  If set to false, then the rate will be read as the
   * 'to' currency is referenced.
   */
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride,
                                             boolean rateIsToCurrencyRate)
  {
    return convertAmount(amount, amountCurrency, toCurrency, exchangeRateOverride, rateIsToCurrencyRate, null);

  }

  /**
   * General-purpose conversion method. Amount may be null,
   * amountCurrency may be null, toCurrency may be null.
   * <p/>
   * If exchangeRateOverride is not set, then the current application market exchange rate
   * will be used.
   * <p/>
   * The rateIsToCurrencyRate is used to specify whether the multiplicative rate used
   * for converting between rates is being passed in a 'from' perspective or an
   * 'to' perspective.  When it is false, the rate is looked up in the opposite
   * direction and the amount is divided by it.
   */
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride, boolean rateIsToCurrencyRate,
                                             RoundingMode roundingMode)
  {
    CurrencyAmount newAmount;

    // A null amount returns null before any currency or rounding-mode resolution, so no
    // configuration is read.
    if (amount == null)
    {
      return null;
    }

    amountCurrency = CurrencyUtilInternal.resolveNullCurrencyToDefault(amountCurrency);
    toCurrency = CurrencyUtilInternal.resolveNullCurrencyToDefault(toCurrency);

    // A null rounding mode falls back to the configured DefaultRoundingMode.
    if (roundingMode == null)
    {
      roundingMode = CurrencyUtil.getRoundingMode();
    }

    // When both currencies match after null resolution, no exchange rate is looked up and any
    // override is ignored. The amount is only rounded to that currency's storage scale.
    if (amountCurrency.equals(toCurrency))
    {
      // same currency
      // just return the incoming amount rounded to the correct scale for this currency
      newAmount = roundToCurrencyScale(amount, toCurrency, roundingMode);
    }
    else
    {
      // different currency
      // convert to the desired currency
      // check override first
      if (exchangeRateOverride == null)
      {
        // The market rate is fetched in the direction matching how it will be applied below,
        // either multiplied or divided.
        if (rateIsToCurrencyRate)
        {
          exchangeRateOverride = getMarketExchangeRate(amountCurrency, toCurrency);
        }
        else
        {
          exchangeRateOverride = getMarketExchangeRate(toCurrency, amountCurrency);
        }
      }

      // take amount * rate
      if (rateIsToCurrencyRate)
      {
        // return a new CurrencyAmount with the toCurrency
        newAmount = roundToCurrencyScale(exchangeRateOverride.multiply(amount), toCurrency, roundingMode);
      }
      else
      {
        // return a new CurrencyAmount with the toCurrency
        int newScale = getStorageScale(toCurrency);
        // In this direction the rate is looked up as toCurrency to amountCurrency, so the amount
        // is divided by it. The result goes straight to the target storage scale. Example: 100 at
        // rate 1.25 with scale 2 gives 80.00.
        newAmount = new CurrencyAmount(amount.divide(exchangeRateOverride, newScale, roundingMode), toCurrency);
      }
    }
    return newAmount;
  }

  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride)
  {
    return convertAmount(amount, amountCurrency, toCurrency, exchangeRateOverride, true);
  }

  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride, boolean rateIsToCurrencyRate)
  {
    return convertAmount(amount, amountCurrency, toCurrency, exchangeRateOverride, rateIsToCurrencyRate, null);
  }

  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency,
                                             Currency toCurrency, BigDecimal exchangeRateOverride, boolean rateIsToCurrencyRate,
                                             RoundingMode roundingMode)
  {
    if (amount == null)
    {
      return null;
    }

    Currency currencyAmountCurrency = amount.getCurrency();
    // The amount's own currency must agree with amountCurrency. When the amount carries a
    // currency, that one is used; otherwise the given amountCurrency is used.
    if (CurrencyUtilInternal.areCurrenciesEqual(currencyAmountCurrency, amountCurrency))
    {
      amountCurrency = (currencyAmountCurrency != null) ? currencyAmountCurrency : amountCurrency;
      return convertAmount(amount.getAmount(), amountCurrency, toCurrency, exchangeRateOverride, rateIsToCurrencyRate, roundingMode);
    }
    else
    {
      throw new IllegalArgumentException("Passed a CurrencyAmount to CurrencyUtil.convertAmount() "
              + "where CurrencyAmount.Currency: \"" + amount.getCurrency() + "\" != the specified "
              + "amountCurrency: \"" + amountCurrency + "\".");

    }
  }

  /**
   * Rounds the amount to the storage scale of the given currency.
   * If the amount is null (uninitialized), it returns null.
   */
  public static CurrencyAmount roundToCurrencyScale(BigDecimal amount, Currency currency, RoundingMode roundingMode)
  {
    // The rounding mode is checked before the null-amount shortcut, so a null mode fails even when
    // the amount is null.
    ArgCheck.nonNull(roundingMode, "roundingMode");

    if (amount == null)
    {
      return null;
    }
    int newScale = getStorageScale(currency);
    // Example: 12.345 at scale 2 with HALF_UP becomes 12.35.
    return new CurrencyAmount(amount, currency).setScale(newScale, roundingMode);
  }

  public static int getStorageScale(Currency currency)
  {
    int newScale;
    // In single-currency mode every currency shares the money data type scale. Otherwise each
    // currency uses its own storage scale from locale metadata, falling back to the money scale
    // when the code has no currency type.
    if (isSingleCurrencyMode())
    {
      newScale = getMoneyScale();
    }
    else
    {
      GWCurrencyType gwCurrencyType = MetadataDependencies.getLocaleFactory().getCurrencyType(
              CurrencyUtilInternal.resolveNullCurrencyToDefault(currency).getCode());
      if (gwCurrencyType != null)
      {
        newScale = gwCurrencyType.getStorageScale();
        logger.trace("Storage scale got from non-null gwCurrencyType: {}", newScale);
      }
      else
      {
        newScale = getMoneyScale();
        logger.trace("gwCurrencyType == null, delegated to getMoneyScale, result: {}", newScale);
      }
    }
    return newScale;
  }

  public static CurrencyAmountPair addSecondaryMoneyComponent(CurrencyAmount primaryAmount,
                                                              Currency secondaryCurrency, BigDecimal exchangeRate)
  {
    if (primaryAmount != null)
    {
      return primaryAmount.addSecondaryMoneyComponent(secondaryCurrency, exchangeRate);
    }
    return null;
  }

  public static void invokeMarketExchangeRateSetPlugin()
  {
    PluginConfig        pluginConfig = PLDependencies.getPluginConfig();
    IExchangeRateSetPlugin  plugin = pluginConfig.getPlugin(IExchangeRateSetPlugin.class);
    ExchangeRateSet         ers = plugin.createExchangeRateSet();
    // The plugin's new set is committed in its own bundle right away, so it is persisted when this
    // method returns.
    ers.getBundle().commit();
  }

  public static boolean isMultiCurrencyMode()
  {
    // This is always the exact negation of isSingleCurrencyMode.
    return !MultiCurrencyDisplayMode.SINGLE.equals(CurrencyUtilInternal.getMultiCurrencyDisplayMode());
  }

  public static boolean isSingleCurrencyMode()
  {
    return MultiCurrencyDisplayMode.SINGLE.equals(CurrencyUtilInternal.getMultiCurrencyDisplayMode());
  }

  public static String renderAsCurrency(IMoney amount)
  {
    return CurrencyFormatUtil.renderAsCurrency(amount);
  }

  public static String renderAsCurrency(BigDecimal amount, Currency currency)
  {
    return CurrencyFormatUtil.renderAsCurrency(amount, currency);
  }

  public static String renderAsCurrency(BigDecimal amount, Currency currency, boolean useZeroValue)
  {
    return CurrencyFormatUtil.renderAsCurrency(amount, currency, null, useZeroValue);
  }

  /**
   *  Divides unity by the exchange rate
   */
  public static BigDecimal calcInverseExchangeRate(BigDecimal exchangeRate)
  {
    if (exchangeRate == null)
    {
      return null;
    }
    // Uses the exchange-rate math context for precision. Example: a rate of 1.25 gives 0.8. A zero
    // rate throws ArithmeticException from BigDecimal division.
    return BigDecimal.ONE.divide(exchangeRate, CurrencyUtilInternal.getExchangeRateMathContext());
  }

  /**
   * Creates a custom exchange rate together with its own rate set.
   * The set is not a market rate set.
   *
   * Note the effective date of the rateset is the current date.
   */
  public static ExchangeRate createCustomExchangeRateWithSet(BigDecimal exchangeRate,
                                                             String description,
                                                             Currency fromCurrency,
                                                             Currency toCurrency,
                                                             Bundle bundle)
  {
    ExchangeRateSet rateSet = new ExchangeRateSet(bundle);
    rateSet.setMarketRates(Boolean.FALSE);
    rateSet.setDescription(description);
    Date currentTime = DateTimeUtil.getNow();
    rateSet.setEffectiveDate(currentTime);
    // The name embeds the creation time, so each custom set gets a distinct label.
    rateSet.setName(DisplayKey.get("Java.ExchangeRate.CustomSingleRateSet.Name", currentTime));
    return CurrencyUtilInternal.createExchangeRate(fromCurrency, toCurrency, exchangeRate, rateSet);
  }

  /**
   * Creates a market ExchangeRateSet for a group of ExchangeRate objects,
   * which must all be in the same bundle.
   */
  public static ExchangeRateSet createMarketExchangeRateSet(String name,
                                                            String description,
                                                            Date effectiveDate,
                                                            Date expireDate,
                                                            List<ExchangeRate> rates)
  {
    // An empty list is rejected because the bundle for the new set is taken from the first rate.
    if (rates.size() == 0)
      throw new IllegalArgumentException("rates cannot be empty");

    Bundle bundle = rates.get(0).getBundle();
    for (ExchangeRate rate : rates)
    {
      // Bundles are compared by identity. A rate in an equal but distinct bundle is rejected.
      if (rate.getBundle() != bundle)
        throw new IllegalArgumentException("all rates must be in the same bundle");
    }
    ExchangeRateSet rateSet = new ExchangeRateSet(bundle);
    rateSet.setName(name);
    rateSet.setDescription(description);
    rateSet.setEffectiveDate(effectiveDate);
    rateSet.setExpireDate(expireDate);
    // Flagged as market rates, unlike the single custom rate set, which is marked non-market.
    rateSet.setMarketRates(true);
    for (ExchangeRate rate : rates)
    {
      rateSet.addToExchangeRates(rate);
    }
    return rateSet;
  }

  /**
   * Creates an ExchangeRate in the bundle of the current transaction.
   */
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate)
  {
    // Requires a current transaction, since the rate is created in its bundle.
    return CurrencyUtilInternal.createExchangeRate(baseCurrency, priceCurrency, rate, Transaction.getCurrent().getBundle());
  }

  /**
   * Returns the raw Currency Format Expression for the currency,
   * or for the default currency if none is given.
   */
  public static String getCurrencyFormatExpression(Currency currency)
  {
    if (null == currency)
    {
      currency = CurrencyUtil.getDefaultCurrency();
    }

    GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(currency);
    String prefix = currencyFormat.getPositivePatternPrefix();
    String suffix = currencyFormat.getPositivePatternSuffix();
    // Only the positive pattern is used. Example: a prefix "$" with an empty suffix gives "$#.##".
    return prefix + "#.##" + suffix;
  }

  /**
   * For custom code to support check CurrencyAmount values as they are passed
   * to another monetary method (i.e. to convertAmount(amount,... ) method.
   * To use:
   * 1) call at the time the CurrencyAmount value is set
   * 2) implement as a delegate methods so that it is transparent to the user of the class
   * 3) similar to an obj.setter({amount}, {currency}) method that delegates to the nested obj.
   *    with an assertEquals(attribObj, newCurrencyAmountValue)
   *
   * @param value new attribute value
   * @param requiredCurrency current attribute Currency value;
   * @return incoming value
   */
  public static CurrencyAmount checkCurrencyAmountCurrency(CurrencyAmount value, Currency requiredCurrency)
  {
    // A null value passes unchecked and is returned as null.
    if (value != null &&
            !CurrencyUtilInternal.areCurrenciesEqual(value.getCurrency(), requiredCurrency))
    {
      throw new IllegalArgumentException(
              "Attempted to set money amount column to a CurrencyAmount whose Currency value '" +
                      value.getCurrency() + "' is different than the currency currently set for this money amount " +
                      "column: '" + requiredCurrency + "'");
    }
    return value;
  }

  /**
   * Returns the bigDecimal value of the passed in currencyAmount parameter,
   * or null if there is none.
   *
   * @param value existing Currency Amount
   * @return BigDecimal portion of the currency amount
   */
  public static BigDecimal cleanseCurrency(CurrencyAmount value)
  {
    return CurrencyAmountUtil.getAmountOrNull(value);
  }

  /**
   * Returns the bigDecimal value represented by the input string
   *
   * @param value Parameter to be coerrced into a big decimal
   * @param currency currency context
   * @return Big Decimal equivalent of the parameter
   * @throws Exception if it can't be parsed
   */
  public static BigDecimal toBigDecimal( String value, Currency currency )
          throws Exception
  {
    return CurrencyFormatUtil.parse( value, currency );
  }

  /**
   * Returns the currencyAmount value represented by the input string
   *
   * @param value Parameter to be coerrced into a currency amount
   * @param currency currency context
   * @return CurrencyAmount equivalent of the parameter
   * @throws ParseException if it can't be parsed
   */
  public static CurrencyAmount toCurrencyAmount( String value, Currency currency )
          throws ParseException
  {
    BigDecimal bd = CurrencyFormatUtil.parse( value, currency );
    return new CurrencyAmount( bd, currency );
  }

  private static int getMoneyScale()
  {
    Integer scale = PLDataTypes.money().asConstrainedDataType().getScale(null, null);
    // A money data type without a scale is treated as a configuration error.
    if (scale == null)
    {
      throw new IllegalStateException("Money scale cannot be null");
    }
    return scale;
  }

}
