package com.elnovio.pl.system.util;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import gw.api.financials.IMoney;
import gw.api.util.CurrencyUtil;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Utility methods for formatting currencies
 */
public class CurrencyFormatUtil {
    /**
     * Private constructor for to ensure that this class impossible to instantiate
     */
    private CurrencyFormatUtil() {
    }

    /**
     * Renders an amount as currency using the currency associated with that amount.
     * @param value is the amount to format and its currency
     * @return a currency formatted string. The string will
     * include both the amount and currency tag based on locale settings.
     */
    public static String render(IMoney value) {
        // A null IMoney becomes a null amount and a null currency. The false here is escapeHTML,
        // not useZeroValue.
        return render(
                value == null ? null : value.getAmount(),
                value == null ? null : value.getCurrency(),
                false);
    }

    /**
     * Render a value as currency.  The string will contain both the amount and the default
     * currency tag based on locale settings.
     * @param value - the amount to format
     * @param escapeHTML - whether or not to escape the HTML in the result
     * @return a currency formatted string
     */
    public static String render(Number value, boolean escapeHTML) {
        // A null currency resolves to the default in multi-currency mode and is ignored in
        // single-currency mode.
        return render(value, null, escapeHTML);
    }

    /**
     * Renders an amount as currency using the passed in currency if this system is multi-currency.
     * If not in multi-currency mode, then the currency passed in will not be used and the single currency
     * formatting rules will be applied.
     * @param currency - optional parameter for the currency if in multi-currency mode
     * @param value - the amount to format
     * @param escapeHTML - whether or not to escape the HTML in the result
     * @return a currency formatted string
     */
    public static String render(Number value, Currency currency, boolean escapeHTML) {
        String resultValue;
        // Always uses useZeroValue true and the default profile. Escaping happens after
        // formatting, so the zero text is escaped as well.
        resultValue = renderAsCurrency(value, currency, null, true);
        return escapeHTML ? HTMLRenderUtil.escape(resultValue) : resultValue;
    }

    /**
     * Renders a value to a String that can be used for input.
     * @param value the amount to format
     * @param currency - optional parameter for the currency if in multi-currency mode
     * @return the formatted value
     */
    public static String renderForInput(Number value, Currency currency) {
        // Null gives an empty string. Any value whose double is zero, such as 0.00 or -0.0, gives
        // the plain "0", not the formatted zero.
        if (value == null) {
            return "";
        }

        if (value.doubleValue() == 0) {
            return "0";
        }
        // Uses the input number format of the resolved currency, not the display rendering.
        return getCurrencyFormat(currency).getJavaNumberFormatForInput().format(value);
    }

    /**
     * Render a value as currency.  The string will contain both the amount and the currency
     * tag based on locale settings.
     * @param value - The value to be formatted. Can be an IMoney object or a Number
     * @return a currency formatted string
     */
    public static String renderAsCurrency(Object value) {
        //the value is either a money object or a number
        Number amount;
        Currency currency;

        // A value that is neither IMoney nor Number throws ClassCastException here, outside the
        // catch in the four-argument overload. A null value becomes a null amount with no
        // currency.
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
     * Render a value as currency.  The string will contain both the amount and the currency
     * tag based on locale settings.
     * @param value - the value to be formatted
     * @param currency - the currency to associate with the value
     * @return a currency formatted string
     */
    public static String renderAsCurrency(Number value, Currency currency) {
        // Unlike render, this passes useZeroValue false.
        return renderAsCurrency(value, currency, null, false);
    }

    /**
     * Render a value as currency.
     * @param value - the value to be formatted
     * @param currency - the currency to associate with the value
     * @param currencyFormatProfile - the currency format profile to use when formatting, or null for the default.
     * @param useZeroValue - Whether or not to use the zero value
     * @return a currency formatted string
     */
    public static String renderAsCurrency(Number value, Currency currency, String currencyFormatProfile, boolean useZeroValue) {
        String resultValue;
        // Any Throwable, Errors included, is logged and replaced by the localized error text, so
        // callers get text instead of an exception.
        try {
          GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
          resultValue = renderAsCurrency(locale, value, currency, useZeroValue, currencyFormatProfile);
        } catch (Throwable t) {
          LoggerFactory.getInstance().getLogger(CurrencyFormatUtil.class).error(
              "Error rendering value " + value + " as currency " + currency,
              t);
          resultValue = PLDisplayKeys.Java_Error.localize();
        }
        return resultValue;
    }

    /**
     * Returns the currency format associated with the passed in currency. If not
     * in multi-currency mode, then the single currency format is returned no matter
     * what currency is passed in.
     * @param currency the currency to associate
     * @return the associated format
     */
    public static GWCurrencyFormat getCurrencyFormat(Currency currency) {
        GWLocale locale = PLDependencies.getCommonDependencies().getLocale();
        return getCurrencyFormat(locale, currency);
    }

    /**
     * Formats a value as currency. If in multi-currency mode, this uses the passed in currency as the currency
     * for formatting. If not in multi-currency mode, then passed in currency is ignored and the
     * single currency formatting rules are used.
     * @param locale - The locale to use when formatting.  Most of the time the PLDependencies.getLocale is used.
     * @param number - the value to format
     * @param currency - the currency to associate if in multi-currency mode
     * @param useZeroValue - whether to include the zero value
     * @param profile - the currency format profile to use when formatting, or null for the default.
     * @return the formatted amount
     */
    private static String renderAsCurrency(GWLocale locale, Number number, Currency currency, boolean useZeroValue, String profile) {
        String result;
        // In single-currency mode both the currency and the profile are ignored.
        if (CurrencyUtil.isMultiCurrencyMode()) {
            // A null currency resolves to the default before its code is taken.
            String currencyCode = CurrencyUtil.resolveNullCurrencyToDefault(currency).getCode();
            result = locale.renderAsCurrency(number, currencyCode, useZeroValue, profile);
        } else {
            result = locale.getSingleCurrencyFormat().render(number, useZeroValue);
        }
        return result;
    }

    /**
     * Gets a currency format instance from the passed in locale and currency. If not in multi-currency mode
     * then the currency is thrown out and a single currency format is returned.
     * @param locale - The locale to use when looking up the format. Most of the time the PLDependencies.getLocale is used.
     * @param currency the currency to look up the format with
     * @return the formatter
     */
    public static GWCurrencyFormat getCurrencyFormat(GWLocale locale, Currency currency) {
        GWCurrencyFormat currencyFormat;
        // Same mode split as the private renderAsCurrency, so lookup and rendering agree on the
        // format.
        if (CurrencyUtil.isMultiCurrencyMode()) {
            String currencyCode = CurrencyUtil.resolveNullCurrencyToDefault(currency).getCode();
            currencyFormat = locale.getCurrencyFormat(currencyCode);
        } else {
            currencyFormat = locale.getSingleCurrencyFormat();
        }
        return currencyFormat;
    }
    
    /**
     * Get a bigdecimal from a string which is a formatted currency value for the passed currency.
     * If the string can't be parsed as a currency value, then 
     * see if the string can be parsed as a normal number.
     *
     * @param value A currency value
     * @param currency The currency of the value
     * @return A big decimal value
     */
    public static java.math.BigDecimal getAmountFromFormattedCurrency( String value, Currency currency )  {
      try {
        // Falls back to plain number parsing only on ParseException; other exceptions propagate.
        // Empty input returns null from parse and never reaches the fallback.
        return parse(value, currency);
      } catch (ParseException e) {
        return NumberFormatUtil.parse(value);
      }
    }

  /**
   * Parses a currency string value using the given currency
   *
   * @param valueAsString String to be parsed
   * @param currency The currency to use to parse the value
   * @return The numeric result of the parse, or null if the string is empty
   */
  public static java.math.BigDecimal parse(String valueAsString, Currency currency) throws ParseException {
    java.math.BigDecimal result = null;
    // Null or empty input returns null, not zero.
    if (!StringUtils.isEmpty(valueAsString)) {
      GWCurrencyFormat currencyFormat = getCurrencyFormat(currency);
      // The format's exact zero text is matched before number parsing and maps directly to
      // BigDecimal.ZERO.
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
