package gw.api.util;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.pl.domain.currency.ExchangeRate;
import com.elnovio.pl.domain.currency.ExchangeRateSet;
import com.elnovio.pl.domain.currency.config.MultiCurrencyDisplayMode;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.system.util.EqualityUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.ArgCheck;

import gw.api.financials.CurrencyAmount;
import gw.api.financials.CurrencyAmountPair;
import gw.api.financials.IMoney;
import gw.api.system.PLConfigParameters;
import gw.datatype.IDataType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.exchangerate.IExchangeRateSetPlugin;
import gw.transaction.Transaction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

@PublishInGosu
public class CurrencyUtil {

  /**
   * Built lazily and rebuilt by getExchangeRateMathContext whenever the configured exchange rate
   * precision no longer matches the cached one.
   */
  private static MathContext exchangeRateMathContext;


  /**
   * Gets the market exchange rate between two currencies.
   *
   * @param baseCurrency  the base (from) currency
   * @param priceCurrency the price (to) currency
   * @return the market exchange rate from the base to the price currency; or one if the active market exchange rate set
   * has no such rate, or if no market exchange rate set is active and the two currencies are equal. If no market
   * exchange rate set is active and the currencies differ, a UserDisplayableException is thrown.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static BigDecimal getMarketExchangeRate(Currency baseCurrency, Currency priceCurrency) {
    // No entity means either the active set has no such rate or no set is active and the
    // currencies match; both cases yield a rate of one.
    ExchangeRate exchRate = getMarketExchangeRateEntity(baseCurrency, priceCurrency);
    return exchRate == null ? BigDecimal.ONE : exchRate.getRate();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static ExchangeRate getMarketExchangeRateEntity(Currency baseCurrency, Currency priceCurrency) {
    // Null currencies are resolved first, so a null base and a null price compare as equal default
    // currencies.
    baseCurrency = resolveNullCurrencyToDefault(baseCurrency);
    priceCurrency = resolveNullCurrencyToDefault(priceCurrency);
    ExchangeRateSet rateSet = PLDependencies.getExchangeRatesCache().getMarketExchangeRates();
    // No market set is active: only an identity conversion is allowed, and any other pair fails
    // with a user-facing message.
    if (rateSet == null) {
      if (!ObjectUtils.equals(baseCurrency, priceCurrency)) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Currency_NoExchangeRateSet.localize(baseCurrency, priceCurrency));
      }
      return null;
    }
    return rateSet.getExchangeRateEntity(baseCurrency, priceCurrency);
  }

  /**
   * Gets the reporting (or default application) currency.
   * <p/>
   * The reporting currency is the currency in which statistics will be collected for reporting purposes.
   *
   * @return the currency in which statistics will be reported in
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Currency getReportingCurrency() {
    // The reporting currency is always the default application currency.
    return getDefaultCurrency();
  }

  /**
   * Gets the default (or reporting application) currency.
   *
   * @return the currency in which amounts will be presented by default.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Currency getDefaultCurrency() {
    // The configured code must name an existing Currency typekey, or every caller of this method
    // fails.
    String defaultCurrencyCode = PLConfigParameters.DefaultApplicationCurrency.getValue();
    Currency currency = Currency.getTypeKey(defaultCurrencyCode);
    if (currency == null) {
      throw new IllegalStateException("DefaultApplicationCurrency not found: " + defaultCurrencyCode);
    }
    return currency;
  }

  /**
   * Gets the application-wide rounding mode.
   *
   * @return rounding mode that is currently used throughout the application
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static RoundingMode getRoundingMode() {
    // HALF_UP: 2.345 becomes 2.35 and 2.344 becomes 2.34 at scale 2.
    return RoundingMode.HALF_UP;
  }

  /**
   * Returns the rounding mode that should be used in any calculations impacting a payment.
   *
   * @return DOWN rounding mode.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static RoundingMode getPaymentRoundingMode() {
    // DOWN truncates toward zero, so 2.349 becomes 2.34 at scale 2.
    return RoundingMode.DOWN;
  }

  /**
   * @return RoundingMode.UP, the rounding mode that should be used in any calculations impacting a reserve
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static RoundingMode getReserveRoundingMode() {
    // UP rounds away from zero, so 2.341 becomes 2.35 at scale 2.
    return RoundingMode.UP;
  }

  /**
   * Converts amount of the specified currency to the amount denominated in the passed in currency. It does not do any
   * rate override.
   *
   * @param amount             Amount to convert, denominated in its own currency
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static CurrencyAmount convertAmount(IMoney amount, Currency currencyTypeToConvertTo) {
    // The amount's value and currency are read here, so a null amount is not tolerated by this
    // overload.
    return convertAmount(amount.getAmount(), amount.getCurrency(), currencyTypeToConvertTo);
  }

  /**
   * Converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   *
   * @param amount             Decimal amount to convert
   * @param amountCurrency     Currency type which the passed in amount is already denominated
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency, Currency currencyTypeToConvertTo) {
    // No override, so the market rate is used in the multiplying direction.
    return convertAmount(amount, amountCurrency, currencyTypeToConvertTo, null);
  }

  /**
   * Converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   *
   * @param amount             Decimal amount to convert
   * @param amountCurrency     Currency type which the passed in amount is already denominated
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency, Currency currencyTypeToConvertTo, BigDecimal exchangeRateOverride) {
    // Defaults to multiplying by the rate.
    return convertAmount(amount, amountCurrency, currencyTypeToConvertTo, exchangeRateOverride, true);
  }

  /**
   * Converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   *
   * @param amount             Decimal amount to convert
   * @param amountCurrency     Currency type which the passed in amount is already denominated
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @param rateIsToCurrencyRate   if true, the exchangeRateOverride is the rate of currencyTypeToConvertTo to amount currency
   * @return CurrencyAmount converted.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency, Currency currencyTypeToConvertTo, BigDecimal exchangeRateOverride,
                                             boolean rateIsToCurrencyRate) {
    return convertAmount(amount, amountCurrency, currencyTypeToConvertTo, exchangeRateOverride, rateIsToCurrencyRate, null);
  }

  /**
   * Converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   *
   * @param amount             Decimal amount to convert
   * @param amountCurrency     Currency type which the passed in amount is already denominated
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @param rateIsToCurrencyRate   if true, the exchangeRateOverride is the rate of currencyTypeToConvertTo to amount currency
   * @param roundingMode           rounding mode to use; the application rounding mode if null
   * @return the converted CurrencyAmount, or null if amount is null
   */

  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(BigDecimal amount, Currency amountCurrency, Currency currencyTypeToConvertTo, BigDecimal exchangeRateOverride,
                                             boolean rateIsToCurrencyRate, RoundingMode roundingMode) {
    // Null in, null out, before any currency or rate lookup.
    if (amount == null) {
      return null;
    }
    amountCurrency = resolveNullCurrencyToDefault(amountCurrency);
    currencyTypeToConvertTo = resolveNullCurrencyToDefault(currencyTypeToConvertTo);
    // A null mode falls back to the application mode, HALF_UP.
    if (roundingMode == null) {
      roundingMode = getRoundingMode();
    }
    CurrencyAmount newAmount;
    // Same currency: no rate is looked up and any override is ignored, so only rescaling happens.
    if (amountCurrency.equals(currencyTypeToConvertTo)) {
      newAmount = roundToCurrencyScale(amount, currencyTypeToConvertTo, roundingMode);
    } else {
      // With no override, the market rate is looked up in the direction the arithmetic below
      // expects. When rateIsToCurrencyRate is true the lookup is from amountCurrency to the target
      // and the amount is multiplied. Otherwise the lookup is from the target to amountCurrency
      // and the amount is divided.
      if (exchangeRateOverride == null) {
        if (rateIsToCurrencyRate) {
          exchangeRateOverride = getMarketExchangeRate(amountCurrency, currencyTypeToConvertTo);
        } else {
          exchangeRateOverride = getMarketExchangeRate(currencyTypeToConvertTo, amountCurrency);
        }
      }
      if (rateIsToCurrencyRate) {
        // Multiply first, then round once to the target's storage scale. Example: 10.00 × 1.2345 =
        // 12.345000, which HALF_UP at scale 2 makes 12.35.
        newAmount = roundToCurrencyScale(exchangeRateOverride.multiply(amount), currencyTypeToConvertTo, roundingMode);
      } else {
        // divide directly at the storage scale of the target currency
        int newScale = getStorageScale(currencyTypeToConvertTo);
        // The scale is passed to divide so that quotients with no exact decimal form, such as 100
        // / 3, are rounded rather than throwing ArithmeticException. A zero rate still throws.
        // Example: 100 / 1.25 at scale 2 gives 80.00.
        newAmount = CurrencyAmount.get(amount.divide(exchangeRateOverride, newScale, roundingMode), currencyTypeToConvertTo);
      }
    }
    return newAmount;
  }

  /**
   * converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   * exchangeRateOverride can be used to override the market exchange rate. If it is unspecified, the market exchange
   * rate is used
   *
   * @param amount             Amount to be converted.  Currency MUST equal amountCurrency or an IllegalArgumentException will be thrown.
   * @param amountCurrency     Currency type which the passed in amount is already denominated
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency, Currency currencyTypeToConvertTo, BigDecimal exchangeRateOverride) {
    // Defaults to multiplying by the rate.
    return convertAmount(amount, amountCurrency, currencyTypeToConvertTo, exchangeRateOverride, true);
  }

  /**
   * converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   * exchangeRateOverride can be used to override the market exchange rate. If it is unspecified, the market exchange
   * rate is used
   *
   * @param amount             Amount to be converted.  Currency MUST equal amountCurrency or an IllegalArgumentException will be thrown.
   * @param amountCurrency     Currency type which the passed in amount is already denominated.
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @param rateIsToCurrencyRate   if true, the exchangeRateOverride is the rate of currencyTypeToConvertTo to amount currency
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency, Currency currencyTypeToConvertTo, BigDecimal exchangeRateOverride,
                                             boolean rateIsToCurrencyRate) {
    return convertAmount(amount, amountCurrency, currencyTypeToConvertTo, exchangeRateOverride, rateIsToCurrencyRate, null);
  }

  /**
   * converts from an amount in the specified currency to the amount denominated in the currency we are converting to.
   * exchangeRateOverride can be used to override the market exchange rate. If it is unspecified, the market exchange
   * rate is used
   *
   * @param amount             Amount to be converted.  Currency MUST equal amountCurrency or an IllegalArgumentException will be thrown.
   * @param amountCurrency     Currency type which the passed in amount is already denominated.
   * @param currencyTypeToConvertTo Currency type which to convert the passed in amount to
   * @param exchangeRateOverride   override value of the exchange rate. If not null then this value is used instead of the market exchange rate
   * @param rateIsToCurrencyRate   if true, the exchangeRateOverride is the rate of currencyTypeToConvertTo to amount currency
   * @return CurrencyAmount object that represents the amount converted to the new currency
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount convertAmount(IMoney amount, Currency amountCurrency, Currency currencyTypeToConvertTo,
                                             BigDecimal exchangeRateOverride, boolean rateIsToCurrencyRate, RoundingMode roundingMode) {
    if (amount == null) {
      return null;
    }
    final Currency currencyAmountCurrency = amount.getCurrency();
    // The money's own currency must match amountCurrency; a mismatch is rejected rather than
    // converted.
    if (!areCurrenciesEqual(currencyAmountCurrency, amountCurrency)) {
      throw new IllegalArgumentException("Passed a CurrencyAmount to CurrencyUtil.convertAmount() where CurrencyAmount.Currency: \"" +
          amount.getCurrency() + "\" != the specified amountCurrency: \"" + amountCurrency + "\".");
    } else if (currencyAmountCurrency != null) {
      amountCurrency = currencyAmountCurrency;
    }
    return convertAmount(amount.getAmount(), amountCurrency, currencyTypeToConvertTo, exchangeRateOverride, rateIsToCurrencyRate, roundingMode);
  }

  /**
   * Rounds the value to the currency's appropriate scale.
   *
   * @param decimalValue DecimalValue to be rounded to the currency specific scale
   * @param currencyTypeToConvertTo currency whose storage scale is used
   * @return the value as a CurrencyAmount in that currency, scaled appropriately
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount roundToCurrencyScale(BigDecimal decimalValue, Currency currencyTypeToConvertTo, RoundingMode roundingMode) {
    // Checked before the null value test, so a null roundingMode fails even when decimalValue is
    // null.
    ArgCheck.nonNull(roundingMode, "roundingMode");
    if (decimalValue == null) {
      return null;
    }
    int newScale = getStorageScale(currencyTypeToConvertTo);
    return CurrencyAmount.get(decimalValue, currencyTypeToConvertTo).setScale(newScale, roundingMode);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static int getStorageScale(Currency currency) {
    int newScale;
    // In single-currency mode every currency uses the money datatype scale, and per-currency
    // storage scales are ignored.
    if (isSingleCurrencyMode()) {
      newScale = getMoneyScale();
    } else {
      // A null currency is resolved to the default before its code is read.
      GWCurrencyType gwCurrencyType = MetadataDependencies.getLocaleFactory().getCurrencyType(resolveNullCurrencyToDefault(currency).getCode());
      if (gwCurrencyType != null) {
        newScale = gwCurrencyType.getStorageScale();
      } else {
        newScale = getMoneyScale();  // fall back to the scale of the money data type
      }
    }
    return newScale;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static Currency resolveNullCurrencyToDefault(Currency currency) {
    return currency == null ? getDefaultCurrency() : currency;
  }

  /**
   * Adds a secondary money component to the primary amount.  This will return a CurrencyAmountPair object.
   *
   * @param exchangeRate the exchangeRate value to be applied
   * @param primaryAmount the primary amount; if null, null is returned
   * @param secondaryCurrency the currency of the secondary component
   * @return a CurrencyAmountPair consisting of the primary amount and a converted amount in the secondary currency
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmountPair addSecondaryMoneyComponent(CurrencyAmount primaryAmount, Currency secondaryCurrency, BigDecimal exchangeRate) {
    if (primaryAmount != null) {
      // The conversion is delegated to the amount itself; a null primary amount yields null.
      return primaryAmount.addSecondaryMoneyComponent(secondaryCurrency, exchangeRate);
    }
    else {
      return null;
    }
  }

  /**
   * Compares two Currencies and returns true if they are the same; false otherwise.
   *
   * @return true if Money currencies are the same; false otherwise
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static boolean areCurrenciesEqual(Currency firstCurrency, Currency pSecondCurrency) {
    return EqualityUtil.nullOrEqual(firstCurrency, pSecondCurrency);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void invokeMarketExchangeRateSetPlugin() {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    IExchangeRateSetPlugin plugin = pluginConfig.getPlugin(IExchangeRateSetPlugin.class);
    ExchangeRateSet ers = plugin.createExchangeRateSet();
    // The plugin's new set is committed at once in its own bundle, separately from any caller's
    // transaction.
    ers.getBundle().commit();
  }

  /**
   * Gets the multi-currency display mode used by this application.
   *
   * @return the multi-currency display mode
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static MultiCurrencyDisplayMode getMultiCurrencyDisplayMode() {
    // The config value is upper-cased before matching the enum constant. A value naming no
    // constant throws IllegalArgumentException.
    return MultiCurrencyDisplayMode.valueOf(PLConfigParameters.MulticurrencyDisplayMode.getValue().toUpperCase());
  }

  /**
   * Indicates if the multi-currency features of the system is on or off.
   *
   * @return true if multi-currency display mode is currently on; false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isMultiCurrencyMode() {
    // Exactly the negation of isSingleCurrencyMode.
    return !MultiCurrencyDisplayMode.SINGLE.equals(getMultiCurrencyDisplayMode());
  }

  /**
   * Indicates if the single-currency for the system is on.
   *
   * @return true if single-currency display mode is currently on; false otherwise
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static boolean isSingleCurrencyMode() {
    return MultiCurrencyDisplayMode.SINGLE.equals(getMultiCurrencyDisplayMode());
  }


  @Scriptable(ScriptabilityModifier.ALL)
  public static String renderAsCurrency(IMoney amount) {
    return CurrencyFormatUtil.renderAsCurrency(amount);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String renderAsCurrency(BigDecimal amount, Currency currency) {
    return CurrencyFormatUtil.renderAsCurrency(amount, currency);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String renderAsCurrency(BigDecimal amount, Currency currency, boolean useZeroValue) {
    return CurrencyFormatUtil.renderAsCurrency(amount, currency, null, useZeroValue);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static IDataType getExchangeRateDataType() {
    return PLDataTypes.exchangerate();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static MathContext getExchangeRateMathContext() {
    Integer exchangeRatePrecision = getExchangeRateDataType().asConstrainedDataType().getPrecision(null, null);
    // A missing precision becomes 0, which MathContext treats as unlimited.
    // calcInverseExchangeRate then throws ArithmeticException for rates like 3, whose inverse has
    // no exact decimal form.
    if (exchangeRatePrecision == null) {
      exchangeRatePrecision = 0;
    }

    // Compares with the cached precision so a changed datatype precision takes effect on the next
    // call without a restart.
    if (exchangeRateMathContext == null || exchangeRateMathContext.getPrecision() != exchangeRatePrecision) {
      exchangeRateMathContext = new MathContext(exchangeRatePrecision, getRoundingMode());
    }
    return exchangeRateMathContext;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static BigDecimal calcInverseExchangeRate(BigDecimal exchangeRate) {
    if (exchangeRate == null) {
      return null;
    }
    // Example: a rate of 1.25 gives 0.8; with precision 10, a rate of 3 gives 0.3333333333 under
    // HALF_UP.
    return BigDecimal.ONE.divide(exchangeRate, getExchangeRateMathContext());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExchangeRate createInverseExchangeRate(ExchangeRate original) {
    // The inverse swaps base and price currencies. If the original belongs to a set, the inverse
    // is added to that same set. Otherwise it is only created in the original's bundle and belongs
    // to no set.
    ExchangeRateSet originalExchangeRateSet = original.getExchangeRateSet();
    if (originalExchangeRateSet != null) {
      return createExchangeRate(original.getPriceCurrency(), original.getBaseCurrency(), calcInverseExchangeRate(original.getRate()), originalExchangeRateSet);
    }
    // if there is no exchange rate set, create new exchange rate in the same bundle
    else {
      return createExchangeRate(original.getPriceCurrency(), original.getBaseCurrency(), calcInverseExchangeRate(original.getRate()), original.getBundle());
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExchangeRate createCustomExchangeRateWithSet(
      BigDecimal exchangeRate,
      String description,
      Currency baseCurrency,
      Currency priceCurrency,
      EntityBundle bundle) {
    // The custom set is flagged as non-market, takes effect now and has no expire date. Its
    // localized name includes the creation time.
    final ExchangeRateSet rateSet = ExchangeRateSet.TYPE.newInstance(bundle);
    rateSet.setMarketRates(Boolean.FALSE);
    rateSet.setDescription(description);
    final Date currentTime = DateTimeUtil.getNow();
    rateSet.setEffectiveDate(currentTime);
    rateSet.setName(PLDisplayKeys.Java_ExchangeRate_CustomSingleRateSet_Name.localize(currentTime));
    return createExchangeRate(baseCurrency, priceCurrency, exchangeRate, rateSet);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static ExchangeRateSet createMarketExchangeRateSet(String name, String description, Date effectiveDate, Date expireDate,
                                                            List<ExchangeRate> rates) {
    // An empty list is rejected because the bundle for the new set is taken from the first rate.
    if (rates.size() == 0) {
      throw new IllegalArgumentException("rates cannot be empty");
    }

    EntityBundle bundle = rates.get(0).getBundle();

    for (ExchangeRate rate : rates) {
      // Bundles are compared by identity, so every rate must live in the very bundle the set is
      // created in.
      if (rate.getBundle() != bundle) {
        throw new IllegalArgumentException("all rates must be in the same bundle");
      }
    }

    ExchangeRateSet rateSet = ExchangeRateSet.TYPE.newInstance(bundle);
    rateSet.setName(name);
    rateSet.setDescription(description);
    rateSet.setEffectiveDate(effectiveDate);
    rateSet.setExpireDate(expireDate);
    rateSet.setMarketRates(true);

    for (ExchangeRate rate : rates) {
      rateSet.addToExchangeRates(rate);
    }
    return rateSet;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate) {
    // Requires a current transaction; the rate is created in its bundle.
    return createExchangeRate(baseCurrency, priceCurrency, rate, Transaction.getCurrent().getBundle());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate, EntityBundle bundle) {
    ExchangeRate rateEntity = ExchangeRate.TYPE.newInstance(bundle);
    rateEntity.setBaseCurrency(baseCurrency);
    rateEntity.setPriceCurrency(priceCurrency);
    rateEntity.setRate(rate);
    return rateEntity;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ExchangeRate createExchangeRate(Currency baseCurrency, Currency priceCurrency, BigDecimal rate, ExchangeRateSet exchangeRateSet) {
    // The rate is created in the set's bundle before being attached, keeping both in one bundle.
    final ExchangeRate exchangeRate = createExchangeRate(baseCurrency, priceCurrency, rate, exchangeRateSet.getBundle());
    exchangeRateSet.addToExchangeRates(exchangeRate);
    return exchangeRate;
  }

  /**
   * Returns an expression that is used to format a value of the given currency type according to its currency format.
   * <p>
   * The expression is "#.##" surrounded by the positive pattern prefix and suffix of the currency format.
   *
   * @param currencyType the currency whose format is used; the default currency if null
   * @return expression that is used to format a value of the given currency type according to its currency format.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static String getCurrencyFormatExpression(Currency currencyType) {
    // A null currency uses the default currency's format.
    if (null == currencyType) {
      currencyType = getDefaultCurrency();
    }
    GWCurrencyFormat currencyFormat = CurrencyFormatUtil.getCurrencyFormat(currencyType);
    String prefix = currencyFormat.getPositivePatternPrefix();
    String suffix = currencyFormat.getPositivePatternSuffix();
    // Example: a prefix of "$" and an empty suffix give "$#.##".
    return prefix + "#.##" + suffix;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static CurrencyAmount checkCurrencyAmountCurrency(CurrencyAmount value, Currency requiredCurrency) {
    // A null value passes through unchecked.
    if (value != null && !areCurrenciesEqual(value.getCurrency(), requiredCurrency)) {
      throw new IllegalArgumentException("Attempted to set money amount column to a CurrencyAmount whose Currency value '" + value.getCurrency()
          + "' is different than the currency currently set for this money amount column: '"
          + requiredCurrency + "'");
    }
    return value;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static BigDecimal cleanseCurrency(CurrencyAmount value) {
    return CurrencyAmount.getAmountOrNull(value);
  }

  private static int getMoneyScale() {
    final Integer scale = PLDataTypes.money().asConstrainedDataType().getScale(null, null);
    // The money datatype must define a scale, since storage scales fall back to it.
    if (scale == null) {
      throw new IllegalStateException("Money scale cannot be null");
    }
    return scale;
  }
}
