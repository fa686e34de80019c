package com.elnovio.pl.system.util;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.api.financials.IMoney;
import gw.api.locale.DisplayKey;
import gw.api.util.CurrencyUtil;
import gw.pl.util.HTMLEscapeUtil;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

import typekey.Currency;

/**
 * A util class to help with currency formatting.
 */
public class CurrencyFormatUtil
{

  private CurrencyFormatUtil() {
  }

  /**
   * Renders given monetary value to display in UI.
   *
   * @param value - monetary amount to render
   * @return String formatted amount
   */
  public static String render(IMoney value) {
    // A null money value passes a null amount and a null currency. The null currency then resolves
    // to the default currency in multi-currency mode.
    return render(value == null ? null : value.getAmount(), value == null ? null : value.getCurrency(), false);
  }

  /**
   * Renders given number to display in UI using Elnovio currency formatting rules.
   *
   * @param value      - amount to render
   * @param escapeHTML - if appropriate attributes should be escaped for HTML
   * @return String representing given value using configured currency format rules defined in metadata.
   */
  public static String render(Number value, boolean escapeHTML) {
    return render(value, null, escapeHTML);
  }

  /**
   * Renders given number to display in UI using Elnovio currency formatting rules.
   *
   * @param value      - amount to render
   * @param currency   - currency for given amount
   * @param escapeHTML - if appropriate attributes should be escaped for HTML
   * @return String representing given value using configured currency format rules defined in metadata.
   */
  public static String render(Number value, Currency currency, boolean escapeHTML) {
    // Passes no format profile name, and sets useZeroValue so that a zero amount shows the
    // configured zero value. Failures come back as the error display text, which is escaped too
    // when requested.
    String resultValue = CurrencyFormatUtil.renderAsCurrency(value, currency, null, true);
    return escapeHTML ? HTMLEscapeUtil.escape(resultValue) : resultValue;
  }

  /**
   * Renders the currency amount for text input fields using the current locale and the suggested currency,
   * falling back to the default currency in multi-currency mode when no currency is given.
   *
   * @param value    - amount to render
   * @param currency - currency suggested for this amount
   * @return String representing given value using configured currency format rules defined in metadata.
   */
  public static String renderForInput(Number value, Currency currency) {
    // Null gives an empty field. Zero gives a literal "0" rather than the configured zero value. A
    // BigDecimal too small for a double also converts to 0.0 and so becomes "0".
    if (value == null) {
      return "";
    } else if (value.doubleValue() == 0) {
      return "0";
    } else {
      return getCurrencyFormat(currency).getJavaNumberFormatForInput().format(value);
    }
  }

  /**
   * Renders the currency amount text using the current locale and the amount's currency,
   * falling back to the default currency in multi-currency mode when no currency is known.
   *
   * @param value - amount to render.
   * @return String representing given value using configured currency format rules defined in metadata.
   */
  public static String renderAsCurrency(Object value) {
    // Anything that is not IMoney is cast to Number. Other types throw ClassCastException here,
    // before the error-catching overload, so they are not turned into the error text.
    Number amount;
    Currency currency;

    if (value instanceof IMoney) {
      amount = ((IMoney) value).getAmount();
      currency = ((IMoney) value).getCurrency();
    } else {
      amount = (Number) value;
      currency = null;
    }
    return renderAsCurrency(amount, currency);
  }

  /**
   * Renders the currency amount text using the current locale and the suggested currency,
   * falling back to the default currency in multi-currency mode when no currency is given.
   *
   * @param value    - amount to render
   * @param currency - currency suggested for this amount
   * @return String representing given value using configured currency format rules defined in metadata.
   */

  public static String renderAsCurrency(Number value, Currency currency) {
    return renderAsCurrency(value, currency, null, false);
  }

  /**
   * Renders the currency amount text using the current locale and the suggested currency,
   * falling back to the default currency in multi-currency mode when no currency is given.
   *
   * @param value             - amount to render
   * @param currency          - currency suggested for this amount
   * @param currencyFormatName - profile name to use for rendering.
   * @param useZeroValue      - if {@code value} is zero and this parameter is true, configured zeroValue will be used instead of formatted value by the profile.
   * @return String representing given value using currency format rules defined in metadata for the {@code currencyFormatName} profile.
   */
  public static String renderAsCurrency(Number value, Currency currency, String currencyFormatName, boolean useZeroValue) {
    // Every Throwable, Errors included, is logged and replaced by the localized "Java.Error" text,
    // so rendering never throws to the caller.
    String resultValue;
    try {
      GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      resultValue = renderAsCurrency(locale, value, currency, useZeroValue, currencyFormatName);
    } catch (Throwable t) {
      LoggerFactory.getLogger(CurrencyFormatUtil.class).error("Error rendering value " + value + " as currency " + currency, t);
      resultValue = DisplayKey.get("Java.Error");
    }
    return resultValue;
  }

  public static GWCurrencyFormat getCurrencyFormat(Currency currency) {
    GWLocale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();

    return getCurrencyFormat(locale, currency);
  }

  /**
   * Renders the currency amount text for the given locale and the suggested currency,
   * falling back to the default currency in multi-currency mode when no currency is given.
   *
   * @param locale            - locale to render currency for
   * @param number            - amount to render
   * @param currency          - currency suggested for this amount
   * @param useZeroValue      - if {@code value } is zero and this parameter is true, configured zeroValue will be used instead of formatted value by the profile.
   * @param currencyFormatName - currency format profile name from metadata.
   * @return String representing given value using currency format rules defined in metadata for the {@code currencyFormatName} profile.
   */


  private static String renderAsCurrency(GWLocale locale, Number number, Currency currency, boolean useZeroValue, String currencyFormatName) {
    String result;
    // Only multi-currency mode uses the currency and the profile name. Single-currency mode
    // renders with the locale's single format and ignores both.
    if (CurrencyUtil.isMultiCurrencyMode()) {
      String currencyCode = CurrencyUtilInternal.resolveNullCurrencyToDefault(currency).getCode();
      result = locale.renderAsCurrency(number, currencyCode, useZeroValue, currencyFormatName);
    }
    else {
      result = locale.getSingleCurrencyFormat().render(number, useZeroValue);
    }
    return result;
  }

  /**
   * Gets a currency format based on passed locale and currency.
   *
   * @param locale   - locale to get currency format for
   * @param currency - currency to apply
   * @return currency format info
   */
  public static GWCurrencyFormat getCurrencyFormat(GWLocale locale, Currency currency) {
    GWCurrencyFormat currencyFormat;
    // Uses the same mode split as rendering, so parsing and input formatting match what was
    // displayed.
    if (CurrencyUtil.isMultiCurrencyMode()) {
      String currencyCode = CurrencyUtilInternal.resolveNullCurrencyToDefault(currency).getCode();
      currencyFormat =  locale.getCurrencyFormat(currencyCode);
    }
    else {
      currencyFormat = locale.getSingleCurrencyFormat();
    }
    return currencyFormat;
  }

  /**
   * This method returns BigDecimal value parsed from it's formatted string representation.
   * If string cannot be parsed as a currency value, it tries to parse it as a number value using NumberFormatUtil.
   *
   * @param value     - string representation of the value
   * @param currency  - currency
   * @return BigDecimal parsed value from it's formatted string representation
   */
  public static BigDecimal getAmountFromFormattedCurrency(String value, Currency currency) {
    // Only a ParseException, including a rejected grouping placement, falls back to plain number
    // parsing. Other exceptions propagate.
    try {
      return CurrencyFormatUtil.parse(value, currency);
    } catch (ParseException e) {
      return NumberFormatUtil.parse(value);
    }
  }

  /**
   * parses string as currency value using current locale.
   *
   * @param valueAsString - string representation of the value
   * @param currency      - currency
   * @exception ParseException string cannot be parsed as a currency value.
   * @return BigDecimal parsed value from it's formatted string representation
   */
  public static BigDecimal parse(String valueAsString, Currency currency) throws ParseException {
    // Null or empty input returns null, not zero.
    BigDecimal result = null;
    if (!StringUtils.isEmpty(valueAsString)) {
      GWCurrencyFormat currencyFormat = getCurrencyFormat(currency);
      // The grouping check runs before the zero-value comparison. A zero-value string that fails
      // the grouping check is therefore rejected.
      if (!currencyFormat.validateGroupingPlacement(valueAsString)) {
        throw new ParseException(DisplayKey.get("Java.Currency.ParseException", valueAsString), 0);
      }
      // Null-safe exact string match, so the configured zero value parses to ZERO even if the
      // number format could not read it.
      if (ObjectUtils.equals(valueAsString, currencyFormat.getZeroValue())) {
        result = BigDecimal.ZERO;
      } else {
        Number number = currencyFormat.parseJavaNumberFormat(valueAsString);
        result = NumberUtil.toBigDecimal(number);
      }
    }
    return result;
  }
}
