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
 * Formatter for converting currency values into String representations and parsing
 * strings back into amounts.
 */
public class CurrencyFormatUtil
{
  private CurrencyFormatUtil()
  {
  }

  /**
   * A null money renders as a null amount with a null currency, without the zero value, and
   * without HTML escaping.
   */
  public static String render( IMoney value )
  {
    return render(
        (value != null) ? value.getAmount() : (Number) null,
        (value != null) ? value.getCurrency() : (Currency) null,
        false );
  }

  public static String render( Number value, boolean escapeHTML )
  {
    return render( value, null, escapeHTML );
  }

  public static String render( Number value, Currency currency, boolean escapeHTML )
  {
    String resultValue;
    // Unlike the two-argument renderAsCurrency, this passes useZeroValue as true, so zero renders
    // as the format's zero value.
    resultValue = renderAsCurrency( value, currency, null, true );
    if( escapeHTML )
    {
      // Escaping runs after the error fallback, so the error text is escaped as well.
      resultValue = HTMLEscapeUtil.escape( resultValue );
    }
    return resultValue;
  }

  public static String renderForInput( Number value, Currency currency )
  {
    if( value == null )
    {
      return "";
    }
    // Compares as a double, so BigDecimal "0.00" and values too small for a double, such as
    // 1E-400, all give "0" and bypass the format.
    if( value.doubleValue() == 0.0 )
    {
      return "0";
    }
    return CurrencyFormatUtil.getCurrencyFormat( currency ).formatForInput( value );
  }

  public static String renderAsCurrency( Object value )
  {
    final Number amount;
    final Currency currency;
    if( value instanceof IMoney )
    {
      amount = ((IMoney) value).getAmount();
      currency = ((IMoney) value).getCurrency();
    }
    else
    {
      // Any value that is neither IMoney nor Number throws ClassCastException here, outside the
      // error handling of the four-argument overload. Null becomes a null amount.
      amount = (Number) value;
      currency = null;
    }
    return CurrencyFormatUtil.renderAsCurrency( amount, currency );
  }

  /**
   * Renders the construct of a value and currency in format according to configured locale.
   *
   * @param value    A Number object. May be <code>null</code>.
   * @param currency currency to render the number in. If currencies are NOT enabled or null is passed in then the default currency is used.
   * @return the formatted currency. If a rendering error occurs then "Error" is displayed.
   * This is logged in the regular log file and includes the value n currency not rendered.
   */
  public static String renderAsCurrency( Number value, Currency currency )
  {
    return renderAsCurrency( value, currency, null, false );
  }

  /**
   * Renders the construct of a value and currency, optionally including zero value according to configured locale.
   *
   * @param value                 A Number object. May be <code>null</code>.
   * @param currency              currency to render the number in. If currencies are NOT enabled or null is passed in then the default currency is used.
   * @param currencyFormatProfile the currency format profile to render with. May be <code>null</code>.
   * @param useZeroValue          whether zero is rendered using the format's zero value.
   * @return the formatted currency. If a rendering error occurs then "Error" is displayed.
   * This is logged in the regular log file and includes the value n currency not rendered.
   */
  public static String renderAsCurrency( Number value, Currency currency, String currencyFormatProfile, boolean useZeroValue )
  {
    String resultValue;
    try
    {
      // Catching Throwable means any failure, including locale lookup, is logged and returned as
      // the "Java.Error" display text; this method never throws.
      GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
      resultValue = renderAsCurrency( currentLocale, value, currency, useZeroValue, currencyFormatProfile );
    }
    catch( Throwable t )
    {
      LoggerFactory.getLogger( CurrencyFormatUtil.class ).error( "Error rendering value " + value + " as currency " + currency, t );
      resultValue = DisplayKey.get( "Java.Error" );
    }
    return resultValue;
  }

  /**
   * return the {@code GWCurrencyFormat} of the currency in the current locale in multi-currency mode,
   * otherwise the single currency format.
   *
   * @param currency currency to render the number in. If currencies are NOT enabled or null is passed in then the default currency is used.
   * @return format
   */
  public static GWCurrencyFormat getCurrencyFormat( Currency currency )
  {
    GWLocale currentLocale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale();
    return getCurrencyFormat( currentLocale, currency );
  }

  /**
   * Renders a number as currency in the given locale, using the currency's format in multi-currency mode,
   * otherwise the single currency format.
   *
   * @param currency currency to render the number in. If null is passed in then the default currency is used.
   * @return the formatted currency
   */
  private static String renderAsCurrency( GWLocale locale, Number number, Currency currency, boolean useZeroValue, String profile )
  {
    String result;
    if( CurrencyUtil.isMultiCurrencyMode() )
    {
      // A null currency becomes the default only in multi-currency mode. In single-currency mode
      // both the currency and the profile are ignored.
      String currencyCode = CurrencyUtilInternal.resolveNullCurrencyToDefault( currency ).getCode();

      result = locale.renderAsCurrency( number, currencyCode, useZeroValue, profile );
    }
    else
    {
      result = locale.getSingleCurrencyFormat().render( number, useZeroValue );
    }

    return result;
  }

  /**
   * return the {@code GWCurrencyFormat} of the currency in the given locale in multi-currency mode,
   * otherwise the single currency format.
   *
   * @param locale   the locale
   * @param currency currency to render the number in. If currencies are NOT enabled or null is passed in then the default currency is used.
   * @return format
   */
  public static GWCurrencyFormat getCurrencyFormat( GWLocale locale, Currency currency )
  {
    GWCurrencyFormat currencyFormat;
    if( CurrencyUtil.isMultiCurrencyMode() )
    {
      String currencyCode = CurrencyUtilInternal.resolveNullCurrencyToDefault( currency ).getCode();
      currencyFormat = locale.getCurrencyFormat( currencyCode );
    }
    else
    {
      currencyFormat = locale.getSingleCurrencyFormat();
    }

    return currencyFormat;
  }

  /**
   * If parsing to a currency fails, then use a plain number parsing fall back.
   */
  public static BigDecimal getAmountFromFormattedCurrency( String value, Currency currency )
  {
    try
    {
      // Only ParseException, such as misplaced grouping separators, falls back to plain number
      // parsing; other exceptions propagate. Null or empty input gives null without any fallback.
      return parse( value, currency );
    }
    catch( ParseException e )
    {
      return NumberFormatUtil.parse( value );
    }
  }

  /**
   * Method used to take an input string representing a currency and return a
   * value that:
   * <li> parses using the Java currency format parser for the defined locale
   * <li> has the exact grouping placement as defined by the locale.
   *
   * @param valueAsString - the currency represented as a string.
   * @return BigDecimal - if the string can parse as an expected <code>BigDecimal</code>, or <code>null</code> for an empty string
   * @throws ParseException when the grouping separators in the given value are not placed as the
   *                        currency format requires.
   */
  public static BigDecimal parse( final String valueAsString, Currency currency ) throws ParseException
  {
    final BigDecimal result;
    // Only null and "" count as empty; whitespace-only input still goes through grouping
    // validation and parsing.
    if( !StringUtils.isEmpty( valueAsString ) )
    {
      // Grouping placement is checked before the zero-value comparison, so even the zero value
      // must pass validation. The comparison is an exact string match.
      final GWCurrencyFormat currencyFormat = getCurrencyFormat( currency );

      // Check to verify that the currency meets formatting conventions
      if( !currencyFormat.validateGroupingPlacement( valueAsString ) )
      {
        // The error offset is always 0, whatever position caused the failure.
        throw new ParseException( DisplayKey.get( "Java.Currency.ParseException", valueAsString ), 0 );
      }

      // The currency string is valid so lets parse it.
      if( ObjectUtils.equals( valueAsString, currencyFormat.getZeroValue() ) )
      {
        // The user has entered the format's zero value
        result = BigDecimal.ZERO;
      }
      else
      {
        final Number number = currencyFormat.parseUsingJavaNumberFormat( valueAsString );
        result = NumberUtil.toBigDecimal( number );
      }
    }
    else
    {
      result = null;
    }
    return result;
  }
}
