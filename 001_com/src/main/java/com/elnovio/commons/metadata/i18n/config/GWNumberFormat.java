/*
 * Builds and caches java.text number formats from a localized positive and negative pattern plus
 * decimal and thousands symbols, and parses text back into numbers. Each user pattern holds one
 * '#' standing for the number, and that '#' is expanded to the grouped integer pattern "#,##0".
 * Four per-thread DecimalFormat instances cover display versus input and rounded versus exact.
 * Each is created on a thread's first access from the patterns, symbols and overridable
 * fraction-digit and rounding hooks current at that moment.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.NumberFormatNode;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class GWNumberFormat {
  /**
   * Replaces the single '#' of a user pattern and is also the whole input pattern, with no prefix
   * or suffix.
   */
  private static final String BASE_NUMBER_PATTERN = "#,##0";
  private static final String DEFAULT_POSITIVE_PATTERN = "#";
  private static final String DEFAULT_NEGATIVE_PATTERN = "-#";
  private static final int DEFAULT_MAX_FRACTION_DIGITS = 8;

  private String _positivePattern;
  private String _negativePattern;
  /**
   * Patterns with '#' replaced by the base pattern, e.g. "-#" becomes "-#,##0"; these, not the raw
   * ones, are passed to DecimalFormat.
   */
  private String _expandedPositivePattern;
  private String _expandedNegativePattern;
  private String _decimalSymbol;
  private String _thousandsSymbol;

  // Java performance of NumberFormat
  private char _decimalSymbolChar;
  private char _thousandsSymbolChar;
  /**
   * DecimalFormat is not thread-safe, so each thread gets its own instance, created lazily by
   * initialValue.
   */
  private ThreadLocal<NumberFormat> _numberFormat;
  private ThreadLocal<NumberFormat> _numberFormatForInput;
  private ThreadLocal<NumberFormat> _numberFormatExact;
  private ThreadLocal<NumberFormat> _numberFormatExactForInput;

  /**
   * Defaults for both patterns are set before the node's symbols; a symbol that is not exactly one
   * character throws and aborts construction.
   */
  public GWNumberFormat(NumberFormatNode n) {
    _numberFormat = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(false, true);
      }
    };
    _numberFormatForInput = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(true, true);
      }
    };
    _numberFormatExact = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(false, false);
      }
    };
    _numberFormatExactForInput = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(true, false);
      }
    };

    // Set the positive pattern
    setPositivePattern(DEFAULT_POSITIVE_PATTERN);

    // Set the negative pattern format
    setNegativePattern(DEFAULT_NEGATIVE_PATTERN);

    // Set the decimal symbol that separates the main value from the fractional amount
    setDecimalSymbol(n.getDecimalSymbol());

    // Set the thousands separator
    setThousandsSymbol(n.getThousandsSymbol());
  }

  public GWNumberFormat() {
    _numberFormat = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(false, true);
      }
    };
    _numberFormatForInput = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(true, true);
      }
    };
    _numberFormatExact = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(false, false);
      }
    };
    _numberFormatExactForInput = new ThreadLocal<NumberFormat>() {
      @Override
      protected NumberFormat initialValue() {
        return createNumberFormat(true, false);
      }
    };

    // Set the positive pattern
    setPositivePattern(DEFAULT_POSITIVE_PATTERN);

    // Set the negative pattern format
    setNegativePattern(DEFAULT_NEGATIVE_PATTERN);

    // Set the decimal symbol that separates the main value from the fractional amount
    setDecimalSymbol(".");

    // Set the thousands separator
    setThousandsSymbol(",");
  }

  public NumberFormat getJavaNumberFormat() {
    return _numberFormat.get();
  }

  public NumberFormat getJavaNumberFormatForInput() {
    return _numberFormatForInput.get();
  }

  public NumberFormat getJavaNumberFormatExact() {
    return _numberFormatExact.get();
  }

  public NumberFormat getJavaNumberFormatExactForInput() {
    return _numberFormatExactForInput.get();
  }

  protected NumberFormat createNumberFormat(boolean forInput, boolean round) {
    // With the defaults the display pattern is "#,##0;-#,##0", so -1234.5 prints as "-1,234.5".
    // Input drops prefix and suffix and turns grouping off, so the same value prints as "-1234.5".
    String pattern = forInput ?  BASE_NUMBER_PATTERN: _expandedPositivePattern + ';' + _expandedNegativePattern;
    DecimalFormat fmt = new DecimalFormat(pattern);
    fmt.setMaximumFractionDigits(getMaxFractionDigits(forInput, round));
    fmt.setMinimumFractionDigits(getMinFractionDigits(forInput, round));
    fmt.setGroupingUsed(! forInput);

    // getDecimalFormatSymbols returns a copy, so changed symbols must be set back. They are
    // replaced only when they differ from the default-locale symbols the pattern constructor
    // picked up.
    DecimalFormatSymbols symbols = fmt.getDecimalFormatSymbols();
    if (_decimalSymbolChar != symbols.getDecimalSeparator() || _thousandsSymbolChar != symbols.getGroupingSeparator()) {
      symbols.setDecimalSeparator(_decimalSymbolChar);
      symbols.setGroupingSeparator(_thousandsSymbolChar);
      fmt.setDecimalFormatSymbols(symbols);
    }

    // setParseBigDecimal makes parsing yield BigDecimal for ordinary input, so parsed values keep
    // their decimal digits without binary rounding.
    fmt.setRoundingMode(getRoundingMode());

    // ensures we always get a BigDecimal
    fmt.setParseBigDecimal(true);

    return fmt;
  }

  /**
   * Hook for subclasses; the base ignores forInput, so input and display share the limit of 8
   * digits when rounding and no limit otherwise.
   */
  protected int getMaxFractionDigits(boolean forInput, boolean round) {
    return round? DEFAULT_MAX_FRACTION_DIGITS: Integer.MAX_VALUE;
  }

  protected int getMinFractionDigits(boolean forInput, boolean round) {
    return 0;
  }

  protected RoundingMode getRoundingMode() {
    return RoundingMode.HALF_EVEN;
  }

  /**
   * Parses with the display format, so the display pattern's prefix, suffix and grouping are
   * accepted. The whole trimmed text must be consumed: "12x" stops at index 2 and throws with that
   * offset, and empty text fails at index 0.
   */
  public Number parseJavaNumberFormat(String value) throws ParseException {
    value = value.trim();
    ParsePosition pos = new ParsePosition(0);
    Number num = getJavaNumberFormat().parse(value, pos);
    if (pos.getErrorIndex() >= 0 || pos.getIndex() != value.length())
      throw new ParseException("Unparseable number: \"" + value + "\"", pos.getIndex());
    return num;
  }

  public String getPositivePattern() {
    return _positivePattern;
  }
  
  /**
   * Strips the single quotes DecimalFormat uses to quote literal text, e.g. "'kr' #" becomes "kr
   * #".
   */
  public String getPositivePatternForJavascript() {
    return _positivePattern.replaceAll("'", "");
  }

  public String getNegativePattern() {
    return _negativePattern;
  }
  
  public String getNegativePatternForJavascript() {
    return _negativePattern.replaceAll("'", "");
  }

  public String getDecimalSymbol() {
    return _decimalSymbol;
  }
  
  public String getThousandsSymbol() {
    return _thousandsSymbol;
  }

  /**
   * Formats are built from the expanded pattern on each thread's first access, so this must run
   * before the formats are used.
   */
  protected void setPositivePattern(String pattern) {
    _positivePattern = pattern;
    _expandedPositivePattern = expandPattern(_positivePattern);
  }

  protected void setNegativePattern(String pattern) {
    _negativePattern = pattern;
    _expandedNegativePattern = expandPattern(_negativePattern);
  }

  private void setDecimalSymbol(String symbol) {
    _decimalSymbol = symbol;

    if (_decimalSymbol.length() != 1) {
      throw new RuntimeException("Localization decimal symbol \"" + symbol + "\" is invalid: must be exactly 1 character");
    }

    _decimalSymbolChar = symbol.charAt(0);
  }

  private void setThousandsSymbol(String symbol) {
    _thousandsSymbol = symbol;

    if (_thousandsSymbol.length() != 1) {
      throw new RuntimeException("Localization thousands symbol \"" + symbol + "\" is invalid: must be exactly 1 character");
    }

    _thousandsSymbolChar = _thousandsSymbol.charAt(0);
  }

  /**
   * Requires exactly one '#' and no digits, since digits are DecimalFormat pattern characters that
   * would change the number layout; e.g. "# €" becomes "#,##0 €", while "##" or "#0" throws.
   */
  private String expandPattern(String pattern) {
    int hashIndex = pattern.indexOf('#');

    if (hashIndex == -1) {
      throw new RuntimeException("Invalid localization number pattern \"" + pattern + "\": " +
              "must include a # character");
    } else if (pattern.indexOf('#') != pattern.lastIndexOf('#')) {
      throw new RuntimeException("Invalid localization number pattern \"" + pattern + "\": " +
              "cannot include more than one # character");
    } else if (!pattern.equals(pattern.replaceAll("[0-9]", ""))) {
      throw new RuntimeException("Invalid localization number pattern \"" + pattern + "\": " +
              "cannot include numbers.");
    }

    String expandedPattern = pattern.substring(0, hashIndex) + getBaseNumberPattern() + pattern.substring(hashIndex + 1);
    return expandedPattern;
  }

  private String getBaseNumberPattern() {
    return BASE_NUMBER_PATTERN;
  }
}
