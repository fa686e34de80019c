package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.CurrencyFormatNode;
import com.elnovio.commons.metadata.schema.i18n.NumberFormatNode;
import com.elnovio.pl.metadata.datatype2.fieldvalidator.FieldValidatorInfo;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.number.LocalizedNumberFormatter;
import com.ibm.icu.number.NumberFormatter;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.CurrencyAmount;
import com.ibm.icu.util.ULocale;

import gw.api.util.CurrencyUtil;

import java.math.RoundingMode;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * Responsible for rendering and formatting currency
 */
public class GWCurrencyFormat extends GWNumberFormat {

  private static final Logger logger = PLLoggerCategory.UI;

  private String _zeroValue;

  private int _fractionDigits;

  private String _positivePatternPrefix;

  private String _positivePatternSuffix;

  /**
   * Set only by the legacy branches of the ICU-based constructors. While it is null,
   * validateGroupingPlacement accepts any input.
   */
  private Pattern _thousandsPattern = null;

  /**
   * In legacy mode values are rendered with the configured patterns instead of the
   * ICU localized formatter. See {@link #render(Number, boolean)}
   * and {@link #render(CurrencyAmount, boolean)}
   */
  private boolean _legacyMode = false;

  /**
   * Built lazily under the instance lock and discarded whenever the decimal or thousands symbol
   * changes.
   */
  private LocalizedNumberFormatter _localizedFormatter = null;

  /**
   * Set only by defaultCurrencySetup. When non-null, render(Number) formats with this currency as
   * the unit.
   */
  private Currency _currency = null;

  /**
   * @param numberFormatNode       Machine number format definition
   * @param positivePattern        Java decimal format pattern for positive numbers
   * @param negativePattern        Java decimal format pattern for negative numbers
   * @param zeroValue              Representation of zero value
   * @param fractionDigits         Shortcut to specify number of fraction digits explicitly
   */
  public GWCurrencyFormat(NumberFormatNode numberFormatNode, String positivePattern, String negativePattern,
                          String zeroValue, @Nullable Integer fractionDigits) {
    super(numberFormatNode);
    logger.trace("GWCurrencyFormat <init> #1");
    setPositivePattern(positivePattern);
    setNegativePattern(negativePattern);
    _zeroValue = zeroValue;
    // A null value falls back to the money scale without a currency. That throws
    // IllegalStateException if no application scale exists.
    setFractionDigits(fractionDigits);
  }

  public DecimalFormatSymbols getDecimalFormatSymbolsForOutput() {
    return ((DecimalFormat) super.getJavaNumberFormat()).getDecimalFormatSymbols();
  }

  public int getMultiplier() {
    return ((DecimalFormat) super.getJavaNumberFormat()).getMultiplier();
  }

  /**
   * Only raises the scale of an ICU BigDecimal, never lowers it. With 2 fraction digits, 12.5
   * becomes 12.50 and 12.345 is left as is. Other Number types pass through unchanged.
   */
  private Number normalizeCurrency(Number value) {
    if(value instanceof BigDecimal) {
      BigDecimal bd = (BigDecimal) value;
      if(bd.scale() < getMinFractionDigits(true, false)) {
        return bd.setScale(getMinFractionDigits(true, false));
      }
    }
    return value;
  }

  public String formatUsingJavaNumberFormat(Number number) {
    return super.getJavaNumberFormat().format(number);
  }
  
  @Override
  public Number parseUsingJavaNumberFormat(String strValue) throws ParseException {
    Number value = null;
    try {
      // Tries the output format first and the input format only if that fails. A second
      // ParseException propagates. The cast below expects an ICU BigDecimal from the parent
      // parsers.
      value = super.parseUsingJavaNumberFormat(strValue);
    } catch(ParseException pe) {
      value = super.parseUsingJavaNumberFormatForInput(strValue);
    }
    return normalizeCurrency((BigDecimal) value);
  }

  /**
   * Return a formatted value ready for display to the client in an input field.
   *
   * @param value  The number to format.
   * @return  The formatted value ready for display to the client in an input field.
   */
  public String formatForInput(Number value) {
    return formatForInput(value, false);
  }

  String formatForInput(Number value, boolean exact) {
    // A negative value that formats to all zeros is returned without its minus sign.
    NumberFormat numberFormat = exact ? super.getJavaNumberFormatExactForInput() : super.getJavaNumberFormatForInput();
    String initialResult = numberFormat.format(value);
    // For example, -0.001 at two digits formats as "-0.00" and is returned as "0.00". A string
    // with no digits also counts as all zeros.
    if (initialResult.startsWith("-") && allDigitsZero(initialResult)) {
      return initialResult.substring(1);
    }
    return initialResult;
  }

  String formatForInput(CurrencyAmount value, boolean exact) {
    // A negative value that formats to all zeros is returned without its minus sign.
    NumberFormat numberFormat = exact ? super.getJavaNumberFormatExactForInput() : super.getJavaNumberFormatForInput();
    String initialResult = numberFormat.format(value);
    if (initialResult.startsWith("-") && allDigitsZero(initialResult)) {
      return initialResult.substring(1);
    }
    return initialResult;
  }

  /**
   * Unlike parseUsingJavaNumberFormat, this has no fallback to the input format.
   */
  Number parseUsingOutputFormatOnly(String strValue) throws ParseException {
    return normalizeCurrency(super.parseUsingJavaNumberFormat(strValue)); 
  }

  private static boolean allDigitsZero(String initialResult) {
    return initialResult.chars().filter(Character::isDigit).allMatch(c -> c == '0');
  }

  /**
   * This method has restricted access.For internal use only.  Use
   * {@link #render(Number, boolean)} instead for rendering and/or
   * {@link #formatUsingJavaNumberFormat(Number)} for number formatting.
   *
   * @return An ICU NumberFormat for use when formatting an ibm decimal type
   */
  @Deprecated
  @Override
  public final NumberFormat getJavaNumberFormat() {
    return super.getJavaNumberFormat();
  }

  /**
   * This method has restricted access.
   *
   * @return An ICU NumberFormat for use when formatting an ibm decimal type for input.
   */
  @Deprecated
  @Override
  public final NumberFormat getJavaNumberFormatForInput() {
    return super.getJavaNumberFormatForInput();
  }

  /**
   * This method has restricted access.
   *
   * @return An ICU NumberFormat for use when formatting an ibm decimal type
   */
  @Deprecated
  @Override
  public final NumberFormat getJavaNumberFormatExact() {
    return super.getJavaNumberFormatExact();
  }

  @Deprecated
  @Override
  public final NumberFormat getJavaNumberFormatExactForInput() {
    return super.getJavaNumberFormatExactForInput();
  }

  /**
   * @param numberFormatNode       Machine number format definition
   * @param currencyFormatNode     Currency format definition taken from the configration. Null if not available.
   * @param currencyCode           3 letter String representing ISO 4217 currency code.
   */
  public GWCurrencyFormat(final NumberFormatNode numberFormatNode, final CurrencyFormatNode currencyFormatNode,
                          final ULocale uLocale,
                          final String currencyCode) {
      super(numberFormatNode, uLocale);
      logger.trace("GWCurrencyFormat <init> #2");

      Currency currency = null;
      boolean useCurrencyAmount = true;
      // Currency.getInstance throws IllegalArgumentException for an unknown code. That forces the
      // legacy branch below.
      try {
        if (currencyCode != null) {
          currency = Currency.getInstance(currencyCode);
          if(logger.isTraceEnabled()) {
            if (currency != null) {
              logger.trace("Just set non-null currency by currencyCode {}", currencyCode);
            }
            else {
              logger.trace("Set currency to null by currencyCode {}", currencyCode);
            }
          }
        }
      } catch (IllegalArgumentException e) {
        // Invalid currency code: fall back to the legacy setup
        useCurrencyAmount = false;
      }

      // ICU defaults apply only when there is no format node and the code was accepted. Any format
      // node selects the legacy patterns.
      if (currencyFormatNode == null && useCurrencyAmount) { // Newest acceptable mode
        defaultCurrencySetup(numberFormatNode, currencyCode, uLocale, null);
      }
      else { // Old-style config and code
        _legacyMode = true;

        // Reached when the code is invalid and no format node was given. Legacy setup cannot
        // proceed without the node's patterns.
        if (currencyFormatNode == null) {
          // still need some look and feel modifiers if no CurrencyFormatNode specified.
          throw new NullPointerException("currencyFormatNode is required for custom (aka \"Legacy\") currency format setup");
        }

        String positivePattern = currencyFormatNode.getPositivePattern();
        String negativePattern = currencyFormatNode.getNegativePattern();
        _zeroValue = currencyFormatNode.getZeroValue();
        logger.trace("Zero value set to '{}' from currencyFormatNode", _zeroValue);

        // Each thread builds its own format on first use, so format instances are not shared
        // across threads.
        ThreadLocal<NumberFormat> currencyFormat = new ThreadLocal<NumberFormat>() {
          @Override
          protected NumberFormat initialValue() {
            // Return a non-exact NumberFormat
            // The third argument (exactMatch) should be rendered irrelevant by
            // the second argument (useZeroForDigits) but set to true in case the
            // latter is changed in the future.
            return createNumberFormat(false, true, true);
          }
        };
        ThreadLocal<NumberFormat> currencyFormatExact = new ThreadLocal<NumberFormat>() {
          @Override
          protected NumberFormat initialValue() {
            // Return an exact NumberFormat
            return createNumberFormat(false, false, true);
          }
        };
        setNumberFormat(currencyFormat);
        setNumberFormatExact(currencyFormatExact);

        // Matches the escaped separator followed by exactly three digits. With "," this is
        // \,\d{3}. It is built from the symbol at this point and not rebuilt if the symbol changes
        // later.
        _thousandsPattern = Pattern.compile("\\" + getThousandsSymbol() + "\\d{3}");

        // currency trumps set pattern/fractionDigits
        setPositivePattern(positivePattern);
        setNegativePattern(negativePattern);
        // currency is null when the code was null or invalid. Fraction digits then come from the
        // money scale alone.
        setFractionDigits(currency);
      }
  }
  /**
   * @param numberFormatNode       Machine number format definition
   * @param currencyFormatNode     ICU based currency format node
   * @param uLocale                ULocale assigned through GWLocale
   * @param fractionDigits         Explicit fraction digits amount (usually explicitly @scaled property)
   */
  public GWCurrencyFormat(NumberFormatNode numberFormatNode, CurrencyFormatNode currencyFormatNode,
                          final ULocale uLocale, Integer fractionDigits) {
    this(numberFormatNode, currencyFormatNode, uLocale, "null");
    logger.trace("GWCurrencyFormat <init> #3");
    // Runs after the delegated constructor. A non-null value replaces the digits derived there. A
    // null value recomputes the money scale without a currency.
    setFractionDigits(fractionDigits);
  }

  /**
   * Uses ICU in a safe default mode for non-existent positivePattern, negativePattern or zeroValue
   * @param numberFormatNode       Machine number format definition
   * @param positivePattern        Java decimal format pattern for positive numbers, NULL if need to use ICU defaults
   * @param negativePattern        Java decimal format pattern for negative numbers, NULL if need to use ICU defaults
   * @param zeroValue              Representation of zero value, NULL if need to use ICU defaults
   * @param currencyCode           3 letter String representing ISO 4217 currency code
   * @param storageScale           Ultimate storage precision of the value that is associated with format, e.g. "12@scale(2)"
   */
  public GWCurrencyFormat(final NumberFormatNode numberFormatNode, String positivePattern, String negativePattern,
                          String zeroValue, final ULocale uLocale, final String currencyCode,
                          @Nullable Integer storageScale) {
    super(numberFormatNode, uLocale);
    if(logger.isTraceEnabled()) {
      logger.trace("GWCurrencyFormat <init> #4, currencyCode={}, storageScale={}", currencyCode, storageScale);
    }
    _zeroValue = zeroValue;
    // A single missing pattern or zero value switches everything to ICU defaults.
    boolean newMode = positivePattern == null || negativePattern == null || zeroValue == null;
    try {
      if (newMode) {
        defaultCurrencySetup(numberFormatNode, currencyCode, uLocale, storageScale);
        // If defaultCurrencySetup throws IllegalArgumentException, the catch below logs it and
        // control reaches the legacy tail with _thousandsPattern still null.
        return;
      }

      _legacyMode = true;
      ThreadLocal<NumberFormat> currencyFormat = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
          // Return a non-exact NumberFormat
          // The third argument (exactMatch) should be rendered irrelevant by
          // the second argument (useZeroForDigits) but set to true in case the
          // latter is changed in the future.
          return createNumberFormat(false, true, true);
        }
      };
      ThreadLocal<NumberFormat> currencyFormatExact = new ThreadLocal<NumberFormat>() {
        @Override
        protected NumberFormat initialValue() {
          // Return an exact NumberFormat
          return createNumberFormat(false, false, true);
        }
      };
      setNumberFormat(currencyFormat);
      setNumberFormatExact(currencyFormatExact);

      _thousandsPattern = Pattern.compile("\\" + getThousandsSymbol() + "\\d{3}");
    } catch (IllegalArgumentException e) {
      // Fall back to the legacy patterns below
      PLLoggerCategory.CONFIG.error("Invalid currency code: " + currencyCode);
    }

    // Reached after legacy setup or after a failed default setup. Missing patterns become "$#" and
    // "-$#". Fraction digits come from storageScale, or else the money scale without a currency.
    _legacyMode = true;
    // currency trumps set pattern/fractionDigits
    setPositivePattern(positivePattern != null ? positivePattern : "$#");
    setNegativePattern(negativePattern != null ? negativePattern : "-$#");
    setFractionDigits(storageScale, null);
  }

  private void defaultCurrencySetup(NumberFormatNode numberFormatNode, String currencyCode, ULocale uLocale,
                                    Integer storageScale) {
    logger.trace("Default currency setup");
    // Throws IllegalArgumentException for an unknown code before _currency is assigned, so it
    // stays null.
    _currency = Currency.getInstance(currencyCode);
    // This instance is only used for its affixes and symbols. It reads _fractionDigits before line
    // 511 updates it. The thread-local formats built below are created on first use, so they see
    // the digits current at that time.
    DecimalFormat icuCurrencyFormat = createDefaultCurrencyFormat(numberFormatNode, _currency, uLocale);
    DecimalFormatSymbols dfs = icuCurrencyFormat.getDecimalFormatSymbols();

    // Turns the ICU affixes into a pattern. A prefix "$" with an empty suffix gives "$#".
    setPositivePattern(icuCurrencyFormat.getPositivePrefix() + "#" + icuCurrencyFormat.getPositiveSuffix());
    setNegativePattern(icuCurrencyFormat.getNegativePrefix() + "#" + icuCurrencyFormat.getNegativeSuffix());
    // A zero value supplied to the constructor is kept. Otherwise the locale's zero digit is used,
    // e.g. "0".
    _zeroValue = _zeroValue == null ? String.valueOf(dfs.getZeroDigit()) : _zeroValue;
    // Take the decimal and grouping symbols from the monetary separators of the ICU currency format.
    setDecimalSymbol(String.valueOf(dfs.getMonetaryDecimalSeparator()));
    // Both setters also discard the cached localized formatter.
    setThousandsSymbol(String.valueOf(dfs.getMonetaryGroupingSeparator()));
    setFractionDigits(storageScale, _currency);
    setNumberFormat(createDefaultCurrencyFormatThreadLocal(numberFormatNode, _currency, uLocale));
    setNumberFormatExact(createDefaultCurrencyFormatThreadLocal(numberFormatNode, _currency, uLocale));
  }

  /**
   * Validate grouping symbols given an entered value is in all the correct places
   *
   * @param valueAsString currency in string form without localization other than grouping symbols
   * @return true if the symbols are in the correct position false otherwise
   */
  public boolean validateGroupingPlacement(String valueAsString) {
    // With no grouping pattern, every input is accepted.
    if (_thousandsPattern == null) {
      return true;
    }

    DecimalFormat decimalFormat = (DecimalFormat) super.getJavaNumberFormat();
    // The affixes are removed first so that separator characters inside them are not counted.
    valueAsString = StringUtils.replace(valueAsString, decimalFormat.getPositivePrefix(), "");
    valueAsString = StringUtils.replace(valueAsString, decimalFormat.getNegativePrefix(), "");
    valueAsString = StringUtils.replace(valueAsString, decimalFormat.getNegativeSuffix(), "");
    valueAsString = StringUtils.replace(valueAsString, decimalFormat.getPositiveSuffix(), "");

    // Make sure number of grouping symbols is equal to number of 3 character clusters ie. 1,234,567.00
    int numGroupingSymbols = StringUtils.countMatches(valueAsString, getThousandsSymbol());

    int numRealGroups = 0;
    // Example: "1,234,567.00" has two separators and two matches, so it passes. "12,34" has one
    // separator and no match, so it fails.
    Matcher match = _thousandsPattern.matcher(valueAsString);
    while (match.find()) {
      numRealGroups++;
    }

    return numGroupingSymbols == numRealGroups;
  }

  /**
   * Standard ICU mode, take best format practices from their specifications.
   *
   * @return Ready-to-use ICU based default currency number format
   */
  private DecimalFormat createDefaultCurrencyFormat(final NumberFormatNode numberFormatNode,
                                                    final Currency currency, final ULocale uLocale) {
    // Only the first character of each configured separator is used. An empty symbol there throws
    // StringIndexOutOfBoundsException.
    DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance(uLocale, NumberFormat.ACCOUNTINGCURRENCYSTYLE);
    if(numberFormatNode != null) {
      DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
      dfs.setMonetaryGroupingSeparator(numberFormatNode.getThousandsSymbol().charAt(0));
      dfs.setMonetaryDecimalSeparator(numberFormatNode.getDecimalSymbol().charAt(0));
      format.setDecimalFormatSymbols(dfs);
    }
    format.setCurrency(currency);
    format.setParseStrict(true);
    // Parsing yields ICU BigDecimal values, which matches the cast in parseUsingJavaNumberFormat.
    format.setParseBigDecimal(true);
    // Reads _fractionDigits at the time this is called.
    format.setMinimumFractionDigits(getFractionDigits());
    return format;
  }

  /**
   * Wraps the above formatter in a {@link ThreadLocal}
   * @return To avoid re-created DecimalFormat objects that uses more cpu, lazily load one version with threadlocal
   */
  private ThreadLocal<NumberFormat> createDefaultCurrencyFormatThreadLocal(final NumberFormatNode numberFormatNode,
                                                                           final Currency currency,  final ULocale uLocale) {
    return new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createDefaultCurrencyFormat(numberFormatNode, currency, uLocale);
      }
    };
  }

  private void setFractionDigits(@Nullable Integer fractionDigits) {
    setFractionDigits(fractionDigits, null);
  }

  private void setFractionDigits(@Nullable Currency currency) {
    setFractionDigits(null, currency);
  }

  private void setFractionDigits(@Nullable Integer fractionDigits, @Nullable Currency currency) {
    // An explicit value wins, including 0. Otherwise the money scale applies, lowered to the
    // currency's digits when a currency is given.
    if(fractionDigits != null) { // This should have higher priority then an implicit fractional digits fetching
      this._fractionDigits = fractionDigits;
      logger.trace("fractionDigits set from parameter to {}", _fractionDigits);
    } else {
      this._fractionDigits = getMoneyScale(currency);
      logger.trace("No fractionDigits parameter specified set to getMoneyScale result: {}", _fractionDigits);
    }
  }

  private static int getMoneyScale() {
    return getMoneyScale(null);
  }

  /**
   * Uses the smaller of the application scale and the currency's default digits. A scale of 2 with
   * a currency of 0 digits gives 0. A scale of 2 with a currency of 3 digits gives 2.
   */
  private static int getMoneyScale(@Nullable Currency currency) {
    // obtain the application scale of the money data type
    Integer scale = new FieldValidatorInfo("MoneyDataType", null).getAppScale();
    logger.trace("Got money scale: {}", scale);

    if (currency != null) {
      int currencyScale = currency.getDefaultFractionDigits();
      if (scale == null || currencyScale < scale) {
        scale = currencyScale;
        logger.trace("Using default fraction digits from currency {} as a scale: {}",
                     currency.getCurrencyCode(), scale);
      }
    }

    // Only possible when there is no application scale and no currency.
    if (scale == null) {
      throw new IllegalStateException("Can't find 'money scale' value in @appscale, @scale or currency (which is not set)");
    }
    return scale;
  }

  /**
   * For input, return whatever the parent format allows; otherwise the money scale.
   */
  @Override
  protected int getMaxFractionDigits(boolean isForInput, boolean allowRounding) {
    if(isForInput) {
      return super.getMaxFractionDigits(true, allowRounding);
    }
    // Output uses the money scale without a currency, independent of _fractionDigits.
    return getMoneyScale();
  }

  @Override
  protected int getMinFractionDigits(boolean isForInput, boolean allowRounding) {
    // Both flags are ignored, so input and output share the same minimum.
    return _fractionDigits; // Determined by setFractionDigits
  }

  @Override
  protected RoundingMode getRoundingMode() {
    return CurrencyUtil.getRoundingMode();
  }

  @Override
  protected void setPositivePattern(String positivePattern) {
    super.setPositivePattern(positivePattern);

    // Save the prefix and suffix of the pattern
    int hashIndex = positivePattern.indexOf('#');
    if (hashIndex >= 0) {
      _positivePatternPrefix = positivePattern.substring(0, hashIndex);
      _positivePatternSuffix = positivePattern.substring(hashIndex + 1);
    }
  }

  public String getPositivePatternPrefix() {
    return _positivePatternPrefix;
  }

  public String getPositivePatternSuffix() {
    return _positivePatternSuffix;
  }

  public String getZeroValue() {
    return _zeroValue;
  }

  public int getFractionDigits() {
    return _fractionDigits;
  }

  /**
   * @param value         The Number to render
   * @param useZeroValue  If true, converts zero to zero-value
   * @return the rendered string for the given value.
   */
  public String render(Number value, boolean useZeroValue) {
    if (value == null) {
      return "";
    }
    // Only this early check uses the zero value. The re-render below passes false, so a value that
    // rounds to zero shows as a formatted zero instead.
    if (useZeroValue && value.doubleValue() == 0) {
      return getZeroValue();
    }
    String resultValue;
    // Legacy mode uses the configured patterns. Otherwise the ICU formatter applies rounding,
    // scale and accounting sign display.
    if(_legacyMode) {
      resultValue = super.getJavaNumberFormat().format(value);
    } else {
        //doing the following also performs rounding/scaling
        if(_currency != null) {
            resultValue = getLocalizedFormatter().unit(_currency).format(value).toString();
        } else {
            resultValue = getLocalizedFormatter().format(value).toString();
        }
    }
    // For example, -0.004 at two digits would show a negative zero. It is rendered again as a
    // positive zero.
    if(value.doubleValue() < 0 && allDigitsZero(resultValue)) {
      return render(BigDecimal.ZERO,false);
    }
    return resultValue;
  }

  /**
   * @param value         The CurrencyAmount to render
   * @param useZeroValue  If true, converts zero to zero-value
   * @return the rendered string for the given value.
   */
  public String render(CurrencyAmount value, boolean useZeroValue) {
    if (value == null) {
      return "";
    }
    if (useZeroValue && value.getNumber().doubleValue() == 0) {
      return getZeroValue();
    }
    String resultValue;
    if(_legacyMode) {
      resultValue = super.getJavaNumberFormat().format(value);
    } else {
      resultValue = getLocalizedFormatter().format(value).toString();
    }
    if(value.getNumber().doubleValue() < 0 && allDigitsZero(resultValue)) {
      // Keeps the original currency when rendering the zero.
      return render(new CurrencyAmount(BigDecimal.ZERO, value.getCurrency()),false);
    }
    return resultValue;
  }

 @Override
 protected void setDecimalSymbol(String decimalSymbol) {
      //the localizedFormatter caches the decimal symbol.  Since this can change
      //after startup and before initialization, set the _localizedFormatter to null
      //and recreate it on next call to getLocalizedFormatter()
      synchronized (this) {
          super.setDecimalSymbol(decimalSymbol);
          //the following will invalidate the formatter so it will be recreated next getLocalizedFormatter()
          _localizedFormatter = null;
      }
  }

  @Override
  protected void setThousandsSymbol(String thousandsSymbol) {
        //the localizedFormatter caches the thousands symbol.  Since this can change
        //after startup and before initialization, set the _localizedFormatter to null
        //and recreate it on next call to getLocalizedFormatter()
        synchronized (this) {
            super.setThousandsSymbol(thousandsSymbol);
            //the following will invalidate the formatter so it will be recreated next getLocalizedFormatter()
            _localizedFormatter = null;
        }
    }

  public LocalizedNumberFormatter getLocalizedFormatter() {
      synchronized (this) {
          if (_localizedFormatter == null) {
              //create and cache LocalizedNumberFormatter
              ULocale locale = _formatterLocale == null ? ULocale.getDefault(ULocale.Category.FORMAT) : _formatterLocale;
              DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
              symbols.setDecimalSeparatorString(getDecimalSymbol());
              symbols.setGroupingSeparatorString(getThousandsSymbol());
              symbols.setMonetaryDecimalSeparatorString(getDecimalSymbol());
              symbols.setMonetaryGroupingSeparatorString(getThousandsSymbol());
              _localizedFormatter = NumberFormatter.withLocale(locale).symbols(symbols).sign(NumberFormatter.SignDisplay.ACCOUNTING);
          }

          return _localizedFormatter;
      }
  }
}
