/*
 * Builds ICU DecimalFormat instances for showing and parsing numbers. They come from a positive
 * and a negative pattern, each holding exactly one '#' that is replaced by a base grouping
 * pattern, plus one-character decimal and thousands symbols. Constructors set the base pattern
 * first and then the patterns and symbols. Each of the four thread-local formatters is built from
 * that state the first time a thread asks for it. Parsing trims input, requires the whole string
 * to be consumed, and adjusts BigDecimal scale so trailing zeros the user typed are kept.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.NumberFormatNode;
import com.ibm.icu.math.BigDecimal;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

import java.math.RoundingMode;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.MissingResourceException;

public class GWNumberFormat
{
  /**
   * Base grouping pattern put in place of the '#' in the positive and negative patterns and used
   * alone for input formatters; the locale constructor replaces it with the locale's pattern up to
   * its decimal point.
   */
  private String BASE_NUMBER_PATTERN = "#,##0";
  private static final String DEFAULT_POSITIVE_PATTERN = "#";
  private static final String DEFAULT_NEGATIVE_PATTERN = "-#";
  private static final int DEFAULT_MAX_FRACTION_DIGITS = 8;

  private String _positivePattern;
  private String _negativePattern;
  private String _localizedPositivePattern;
  private String _localizedNegativePattern;
  private String _expandedPositivePattern;
  private String _expandedNegativePattern;
  private String _decimalSymbol;
  private String _thousandsSymbol;
  private char _decimalSymbolChar;
  private char _thousandsSymbolChar;

  /**
   * When non-null, every formatter starts from this locale's DecimalFormat; when null, from a
   * default DecimalFormat.
   */
  ULocale _formatterLocale;
  /**
   * Set as a side effect of getPatternLocale; the locale constructor reads its symbols as
   * fallbacks.
   */
  private DecimalFormat _decimalFormat;

  /**
   * Each thread gets its own formatter, created on its first get() from the fields as they stand
   * at that moment, so setter calls made afterwards don't change an instance a thread already
   * holds.
   */
  private ThreadLocal<NumberFormat> _numberFormat = ThreadLocal.withInitial(() -> createNumberFormat(false, true));
  private ThreadLocal<NumberFormat> _numberFormatForInput = ThreadLocal.withInitial(() -> createNumberFormat(true, true));
  /**
   * The exact variants lift the cap on fraction digits instead of rounding to 8.
   */
  private ThreadLocal<NumberFormat> _numberFormatExact = ThreadLocal.withInitial(() -> createNumberFormat(false, false));
  private ThreadLocal<NumberFormat> _numberFormatExactForInput = ThreadLocal.withInitial(() -> createNumberFormat(true, false));

  public GWNumberFormat( NumberFormatNode numberFormatNode )
  {
    // A null node leaves patterns and symbols unset.
    if( numberFormatNode != null ) {
      setupDecimalFormats(numberFormatNode.getDecimalSymbol(), numberFormatNode.getThousandsSymbol());
    }
  }

  /**
   * Replaces the whole per-thread supplier, so formatters cached by the previous ThreadLocal are
   * no longer returned.
   */
  protected void setNumberFormat(ThreadLocal<NumberFormat> newNumberFormat) {
    _numberFormat = newNumberFormat;
  }

  protected void setNumberFormatExact(ThreadLocal<NumberFormat> newNumberFormat) {
    _numberFormatExact = newNumberFormat;
  }

  public GWNumberFormat( NumberFormatNode numberFormatNode, ULocale uLocale ) {
    _formatterLocale = uLocale;

    // getPatternLocale also sets _decimalFormat, which the next line needs, and the base pattern
    // must be in place before setupDecimalFormats expands the patterns against it.
    BASE_NUMBER_PATTERN = getPatternLocale(uLocale);

    DecimalFormatSymbols dfs = _decimalFormat.getDecimalFormatSymbols();

    String decimalSeparator;
    String groupingSeparator;
    if (numberFormatNode == null) {
      decimalSeparator = String.valueOf(dfs.getDecimalSeparator());
      groupingSeparator = String.valueOf(dfs.getGroupingSeparator());
    } else {
      // Each symbol the node leaves null falls back to the locale's own separator, e.g. a node
      // giving only a decimal symbol keeps the locale's grouping separator.
      decimalSeparator = numberFormatNode.getDecimalSymbol() != null ? numberFormatNode.getDecimalSymbol() : String.valueOf( dfs.getDecimalSeparator() );
      groupingSeparator = numberFormatNode.getThousandsSymbol() != null ? numberFormatNode.getThousandsSymbol() : String.valueOf( dfs.getGroupingSeparator()  );
    }
    setupDecimalFormats( decimalSeparator, groupingSeparator );
  }

  public GWNumberFormat()
  {
    setPositivePattern( DEFAULT_POSITIVE_PATTERN );
    setNegativePattern( DEFAULT_NEGATIVE_PATTERN );
    setDecimalSymbol( "." );
    setThousandsSymbol( "," );
  }

  private void setupDecimalFormats(final String decimalSymbol, final String groupingSymbol) {
    // With the default base, '#' and '-#' expand to '#,##0' and '-#,##0'; the symbols are then
    // checked to be one character each.
    setPositivePattern( DEFAULT_POSITIVE_PATTERN );
    setNegativePattern( DEFAULT_NEGATIVE_PATTERN );
    setDecimalSymbol(decimalSymbol);
    setThousandsSymbol(groupingSymbol);
  }

  public NumberFormat getJavaNumberFormat()
  {
    return _numberFormat.get();
  }

  public NumberFormat getJavaNumberFormatForInput()
  {
    return _numberFormatForInput.get();
  }

  public NumberFormat getJavaNumberFormatExact()
  {
    return _numberFormatExact.get();
  }

  public NumberFormat getJavaNumberFormatExactForInput()
  {
    return _numberFormatExactForInput.get();
  }

  /**
   * Builds a new, uncached formatter on every call from the caller's pattern, with display
   * settings: grouping on and at most 8 fraction digits.
   */
  public NumberFormat getCustomJavaNumberFormat( String strFormat )
  {
    return createNumberFormat( strFormat, false, true );
  }

  protected NumberFormat createNumberFormat( boolean isForInput, boolean allowRounding, boolean legacyCurrencyInstance )
  {
    return createNumberFormat( null, isForInput, allowRounding, legacyCurrencyInstance );
  }

  protected NumberFormat createNumberFormat( boolean isForInput, boolean allowRounding )
  {
    return createNumberFormat( null, isForInput, allowRounding );
  }

  protected NumberFormat createNumberFormat( String strFormat, boolean isForInput, boolean allowRounding )
  {
    return createNumberFormat(strFormat, isForInput, allowRounding, false);
  }

  protected NumberFormat createNumberFormat( String strFormat, boolean isForInput, boolean allowRounding, boolean legacyCurrencyInstance ) {
    DecimalFormat df = _formatterLocale != null ? (DecimalFormat) DecimalFormat.getInstance(_formatterLocale) : new DecimalFormat();
    // A given pattern wins; otherwise input uses the bare base pattern, and display joins the
    // expanded patterns, e.g. '#,##0;-#,##0' for the defaults.
    String pattern = strFormat == null ? (isForInput ? BASE_NUMBER_PATTERN : _expandedPositivePattern + ";" + _expandedNegativePattern) : strFormat;
    if (!legacyCurrencyInstance) {
      df.setParseStrict(true);
      df.applyPattern(pattern);
    } else {
      df.setPositivePrefix(getPrefix(_positivePattern));
      df.setPositiveSuffix(getSuffix(_positivePattern));
      df.setNegativePrefix(getPrefix(_negativePattern));
      df.setNegativeSuffix(getSuffix(_negativePattern));
      df.setParseStrict(false);
    }
    df.setMaximumFractionDigits( getMaxFractionDigits( isForInput, allowRounding ) );
    df.setMinimumFractionDigits( getMinFractionDigits( isForInput, allowRounding ) );
    // Input formatters neither print nor expect grouping separators.
    df.setGroupingUsed( !isForInput );

    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
    // Symbols are replaced only when they differ from the formatter's own, overriding the locale's
    // separators with the configured ones.
    if (_decimalSymbolChar != dfs.getDecimalSeparator() || _thousandsSymbolChar != dfs.getGroupingSeparator()) {
      dfs.setDecimalSeparator(_decimalSymbolChar);
      dfs.setGroupingSeparator(_thousandsSymbolChar);
      df.setDecimalFormatSymbols(dfs);
    }

    // The enum's ordinal is passed as ICU's int rounding mode; HALF_EVEN gives 6.
    df.setRoundingMode(getRoundingMode().ordinal());
    // Parse results come back as BigDecimal, which parseUsingNumberFormat relies on to adjust the
    // scale.
    df.setParseBigDecimal(true);
    return df;
  }

  /**
   * Changes the caller's formatter in place and returns it. It sets grouping, the configured
   * symbols and BigDecimal parsing, and leaves its pattern, fraction digits and rounding as they
   * were.
   */
  public DecimalFormat modifyNumberFormat(DecimalFormat df) {
    df.setGroupingUsed(true);

    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
    if (_decimalSymbolChar != dfs.getDecimalSeparator() || _thousandsSymbolChar != dfs.getGroupingSeparator()) {
      dfs.setDecimalSeparator(_decimalSymbolChar);
      dfs.setGroupingSeparator(_thousandsSymbolChar);
      df.setDecimalFormatSymbols(dfs);
    }

    df.setParseBigDecimal(true);
    return df;
  }

  /**
   * Caps fraction digits at 8 when rounding is allowed, otherwise at Integer.MAX_VALUE; isForInput
   * has no effect here.
   */
  protected int getMaxFractionDigits( boolean isForInput, boolean allowRounding )
  {
    return (allowRounding) ? DEFAULT_MAX_FRACTION_DIGITS : Integer.MAX_VALUE;
  }

  protected int getMinFractionDigits( boolean isForInput, boolean allowRounding )
  {
    return 0;
  }

  protected RoundingMode getRoundingMode()
  {
    return RoundingMode.HALF_EVEN;
  }

  public Number parseJavaNumberFormat( String data ) throws ParseException
  {
    return parseUsingJavaNumberFormat( data );
  }

  /**
   * Parses against this thread's display formatter, the one built from the expanded positive and
   * negative patterns.
   */
  public Number parseUsingJavaNumberFormat(String strValue)
    throws ParseException
  {
    return parseUsingNumberFormat(getJavaNumberFormat(), strValue);
  }

  /**
   * Parses against the input formatter, which uses the bare base pattern without grouping.
   */
  public Number parseUsingJavaNumberFormatForInput(String value) throws ParseException {
    return parseUsingNumberFormat(getJavaNumberFormatForInput(), value);
  }

  private Number parseUsingNumberFormat(NumberFormat nf, String strValue)
    throws ParseException
  {
    // Trimming lets surrounding whitespace pass the full-consumption check below.
    strValue = strValue.trim();
    ParsePosition parsePos = new ParsePosition( 0 );
    Number number = nf.parse( strValue, parsePos );
    // Fails when the parser reports an error, stops before the end (e.g. '12abc' stops at index 2
    // of 5), or the input is empty; the exception offset is where parsing stopped.
    if(( parsePos.getErrorIndex() >= 0 ) ||
       ( parsePos.getIndex() != strValue.length() ) ||
         (strValue.length() == 0) ) {
      throw new ParseException( "Unparseable number: \"" + strValue + "\"", parsePos.getIndex() );
    } else if (number instanceof BigDecimal) {
      BigDecimal bd = (BigDecimal) number;
      if (bd.scale() <= 0) {
        // Normalize a non-positive scale to zero
        bd = bd.setScale(0);
      }
      //else if present, restore desired scale
      Integer desiredScale = originalScale(strValue);
      // Trailing zeros typed after the decimal symbol are kept, e.g. '1.50' ends with scale 2
      // instead of the parser's scale.
      if (desiredScale != null) {
        bd = bd.setScale(desiredScale);
      }
      return bd;
    } else {
      return number;
    }
  }

  /**
   * Returns how many fraction digits to keep when the text ends in a zero after the decimal
   * symbol, otherwise null so the parsed scale stands.
   */
  private Integer originalScale(String strValue) {
    int start = 0;
    int end = strValue.length() - 1;
    // Strips leading and trailing non-digits such as signs, prefixes and suffixes, e.g. '(1.50)'
    // becomes '1.50'; a string with no digits ends up empty.
    for ( ; start < strValue.length() && !Character.isDigit(strValue.charAt(start)); start++) {};
    for ( ; end > start && !Character.isDigit(strValue.charAt(end)); end--) {};
    strValue = strValue.substring(start, end + 1);

    // The last decimal symbol splits integer digits from fraction digits.
    int decimalPoint = strValue.lastIndexOf(_decimalSymbolChar);
    if (decimalPoint < 0) {
      return null; //no fractional part
    }

    try {
      DecimalFormat df = _formatterLocale != null ? (DecimalFormat) DecimalFormat.getInstance(_formatterLocale) : new DecimalFormat();
      DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
      // Returns null when the exponent separator occurs after index 0 and at or before the decimal
      // symbol.
      if (strValue.lastIndexOf(dfs.getExponentSeparator(), decimalPoint) > 0) {
        return null; //no defined fractional part in exponential representation
      }
    } catch (MissingResourceException mre) {
      //cannot provide exponent separator
      return null;
    }

    // For example, '1.5' returns null here while '1.50' continues.
    if (strValue.charAt(strValue.length() - 1) != '0') {
      return null; //no trailing zeros to preserve
    }

    // For '1.50' the decimal symbol is at 1 and the length is 4, giving 4 - 1 - 1 = 2.
    return strValue.length() - decimalPoint - 1; //number of digits after the decimal point
  }

  public String getPositivePattern()
    {
      return _positivePattern;
    }

  /**
   * Removes single quotes, which mark literal text in pattern syntax.
   */
  public String getPositivePatternForJavascript()
    {
      return _positivePattern.replaceAll( "'", "" );
    }

  public String getPositiveLocalizedPatternForJavascript()
    {
      return _localizedPositivePattern.replaceAll( "'", "");
    }

  public String getNegativePattern()
    {
      return _negativePattern;
    }

  public String getNegativePatternForJavascript()
    {
      return _negativePattern.replaceAll( "'", "" );
    }

  public String getNegativeLocalizedPatternForJavascript()
    {
      return _localizedNegativePattern.replaceAll( "'", "");
    }

  public String getDecimalSymbol()
    {
      return _decimalSymbol;
    }

  public String getThousandsSymbol()
    {
      return _thousandsSymbol;
    }

  /**
   * Validates and expands at once, so an invalid pattern throws here rather than when a formatter
   * is built.
   */
  protected void setPositivePattern( String positivePattern )
    {
      _positivePattern = positivePattern;
      _expandedPositivePattern = expandPattern( _positivePattern );
    }

  protected void setPositiveLocalizedPattern( String positiveLocalizedPattern )
    {
      _localizedPositivePattern = positiveLocalizedPattern;
    }

  protected void setNegativeLocalizedPattern( String negativeLocalizedPattern )
    {
      _localizedNegativePattern = negativeLocalizedPattern;
    }

  protected void setNegativePattern( String negativePattern )
    {
      _negativePattern = negativePattern;
      _expandedNegativePattern = expandPattern( _negativePattern );
    }

  /**
   * For a locale pattern such as '#,##0.###' this returns '#,##0', and it stores the locale's
   * DecimalFormat for the constructor.
   */
  private String getPatternLocale(ULocale uLocale) {
    _decimalFormat = (DecimalFormat) DecimalFormat.getInstance(uLocale);
    String pattern =_decimalFormat.toPattern();
    return pattern.substring(0, pattern.indexOf("."));
  }

  /**
   * The string is stored before the length check; the char copy, which formatters and
   * originalScale use, changes only once the check passes.
   */
  protected void setDecimalSymbol( String decimalSymbol )
    {
      _decimalSymbol = decimalSymbol;
      if( _decimalSymbol.length() != 1 ) {
        throw new RuntimeException( "Localization decimal symbol \"" + decimalSymbol + "\" is invalid: must be exactly 1 character" );
      }
      _decimalSymbolChar = decimalSymbol.charAt(0);
    }

  protected void setThousandsSymbol( String thousandsSymbol )
    {
      _thousandsSymbol = thousandsSymbol;
      if( _thousandsSymbol.length() != 1 ) {
        throw new RuntimeException( "Localization thousands symbol \"" + thousandsSymbol + "\" is invalid: must be exactly 1 character" );
      }
      _thousandsSymbolChar = _thousandsSymbol.charAt(0);
    }

  /**
   * Requires exactly one '#' and no ASCII digits, then puts the base pattern in its place, e.g.
   * '(#)' becomes '(#,##0)'.
   */
  private String expandPattern( String numberPattern )
    {
      int poundIndex = numberPattern.indexOf( '#' );
      if( poundIndex == -1 ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": must include a # character" );
      }
      if( numberPattern.indexOf( '#' ) != numberPattern.lastIndexOf( '#' ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include more than one # character" );
      }
      if( !numberPattern.equals( numberPattern.replaceAll( "[0-9]", "" ) ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include numbers." );
      }

      return numberPattern.substring( 0, poundIndex ) + getBaseNumberPattern() + numberPattern.substring( poundIndex+1 );
    }

    /**
     * Applies the same checks as expandPattern and returns the text before '#', e.g. '(' for
     * '(#)'.
     */
    private String getPrefix( String numberPattern ) {
      int poundIndex = numberPattern.indexOf( '#' );
      if( poundIndex == -1 ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": must include a # character" );
      }
      if( numberPattern.indexOf( '#' ) != numberPattern.lastIndexOf( '#' ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include more than one # character" );
      }
      if( !numberPattern.equals( numberPattern.replaceAll( "[0-9]", "" ) ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include numbers." );
      }
      return numberPattern.substring(0, poundIndex);
    }

    /**
     * Returns the text after '#', e.g. ')' for '(#)'.
     */
    private String getSuffix( String numberPattern ) {
      int poundIndex = numberPattern.indexOf( '#' );
      if( poundIndex == -1 ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": must include a # character" );
      }
      if( numberPattern.indexOf( '#' ) != numberPattern.lastIndexOf( '#' ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include more than one # character" );
      }
      if( !numberPattern.equals( numberPattern.replaceAll( "[0-9]", "" ) ) ) {
        throw new RuntimeException( "Invalid localization number pattern \"" + numberPattern + "\": cannot include numbers." );
      }
      return numberPattern.substring(poundIndex + 1);
    }

  private String getBaseNumberPattern()
    {
      return BASE_NUMBER_PATTERN;
    }
}
