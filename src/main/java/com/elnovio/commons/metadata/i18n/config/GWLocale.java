/*
 * Builds one configured locale from a locale metadata node and the currencies node: it copies
 * code, name, typecode and default calendar, wraps the date, time, number and currency patterns,
 * validates them, and derives the Java locale, collator and symbol arrays. Parsing goes through
 * per-thread non-lenient formats, while output uses shared format maps keyed by date size, then
 * time size. When the node carries a Japanese Imperial date format, an era table is read from the
 * ICU Japanese calendar and pruned, and matching per-thread imperial formats are built. The
 * constructor order matters: _javaLocale before the collator and symbols, _amPmStrings before the
 * calendar setup, and the calendar setup before both format builders, which read its pattern, era
 * renames and calendar. The parent locale is looked up lazily through the locale factory, and
 * equality uses the code alone.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.gosu.libraries.DateLibrary;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactoryImpl;
import com.elnovio.commons.metadata.i18n.LocaleUtil;
import com.elnovio.commons.metadata.schema.currency.CurrenciesNode;
import com.elnovio.commons.metadata.schema.currency.CurrencyFormatProfileNode;
import com.elnovio.commons.metadata.schema.currency.CurrencyTypeNode;
import com.elnovio.commons.metadata.schema.i18n.CalendarType;
import com.elnovio.commons.metadata.schema.i18n.CollationStrength;
import com.elnovio.commons.metadata.schema.i18n.CurrencyFormatNode;
import com.elnovio.commons.metadata.schema.i18n.CurrencyFormatOverrideNode;
import com.elnovio.commons.metadata.schema.i18n.CurrencyTypeOverrideNode;
import com.elnovio.commons.metadata.schema.i18n.GWLocaleNode;
import com.elnovio.commons.metadata.schema.i18n.JapaneseImperialDateFormatNode;
import com.elnovio.commons.metadata.schema.i18n.LinguisticSearchCollationNode;
import com.elnovio.commons.metadata.schema.i18n.NumberFormatNode;
import com.elnovio.commons.metadata.schema.i18n.SortCollationNode;
import com.elnovio.util.ArgCheck;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.ibm.icu.util.ULocale;

import gw.api.system.PLConfigParameters;
import gw.api.util.UltraFastDateFormat;
import gw.i18n.DateTimeFormat;
import gw.i18n.ILocale;
import gw.util.concurrent.LazyVar;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.collections.map.UnmodifiableOrderedMap;
import org.apache.commons.lang.ArrayUtils;

/**
 * This is the configured metadata-friendly implementation of {@link ILocale}
 * that is built from a {@link GWLocaleNode}.
 */
public class GWLocale implements ILocale {
  /**
   * Public and not final; getDisplayPropertiesFile puts it under the code, e.g. code "en_US" gives
   * "en_US/display.properties".
   */
  public static String DISPLAY_KEY_FILE_NAME = "display.properties";

  /**
   * Computed once when the class loads, as 140 years before the date at that moment;
   * initJapaneseCalendar drops eras whose start plus their year count falls before it.
   */
  private static java.util.Date MIN_JP_IMPERIAL_DATE = DateLibrary.instance().addYears(DateLibrary.instance().currentDate(), -140);

  /**
   * The parent is found on the first getParent call rather than in the constructor, so building a
   * locale never queries the locale factory.
   */
  private LazyVar<ParentHolder> _parent = new LazyVar<ParentHolder>() {
    protected ParentHolder init() {
      return new ParentHolder();
    }
  };

  private String _name;
  private String _code;
  private String _typecode;
  private GWDateFormat _dateFormat;
  private GWTimeFormat _timeFormat;
  private GWNumberFormat _numberFormat;
  private NumberFormatNode _numberFormatNode;
  /**
   * Used for any currency code that has no entry in _currencyFormatsByCurrencyCode; it is built
   * with a null storage scale.
   */
  private GWCurrencyFormat _currencyFormat;

  // Holds the formats for each currency, keyed by currency code.
  private Map<String, CurrencyFormats> _currencyFormatsByCurrencyCode = new HashMap<String, CurrencyFormats>();

  private CollationStrength _sortCollationStrength;
  private CollationStrength _linguisticSearchCollationStrength;
  private Locale _javaLocale;
  private GWCollator _collator;

  /**
   * Each input format is per thread because java.text.SimpleDateFormat keeps parse state in the
   * instance; every thread gets its own non-lenient copy on first get.
   */
  private ThreadLocal<DateFormat> _inputTimeFormat;
  private ThreadLocal<DateFormat> _inputDateFormat;
  private ThreadLocal<DateFormat> _inputDateTimeFormat;
  private ThreadLocal<DateFormat> _inputMediumDateFormat;
  private ThreadLocal<DateFormat> _inputMediumDateTimeFormat;
  /**
   * Keyed by SHORT, MEDIUM, LONG and INPUT_FORMAT; the date-time map is keyed by date size first
   * and time size second.
   */
  private Map<DateTimeFormat, UltraFastDateFormat> _outputDateFormats;
  private Map<DateTimeFormat, UltraFastDateFormat> _outputTimeFormats;
  private Map<DateTimeFormat, Map<DateTimeFormat, UltraFastDateFormat>> _outputDateTimeFormats;
  private String[] _months;
  private String[] _shortMonths;
  private String[] _weekdays;
  private String[] _shortWeekdays;
  private String[] _amPmStrings;

  // Only set when Japanese Imperial Calendar has been specified
  private GWDateFormat _japaneseImperialDateFormat;
  private String _japaneseImperialYearSymbol;
  private String _japaneseImperialMonthSymbol;
  private String _japaneseImperialDaySymbol;

  /**
   * Each thread gets its own non-lenient ICU Japanese calendar, and every imperial format is made
   * from the calling thread's instance.
   */
  private ThreadLocal<JapaneseCalendar> _japaneseCalendar;

  /**
   * ICU era index mapped to its name with the era's first full year appended; left null unless
   * some era name repeats, and then used to rewrite era symbols in the imperial input formats.
   */
  private Map<Integer, String> _japaneseImperialEraNamesToFix;

  /**
   * True when the ICU imperial formatter's am/pm strings differ from the Java symbols for this
   * locale; imperial formats then get _amPmStrings.
   */
  private boolean _bFixJapaneseImperialAmPmStrings;

  /** Map of era name -> Integer[] {first full year of the era, max year in era (at most 99)} */
  private OrderedMap _japaneseEraInfo;

  /**
   * Formats only the era name; getJapaneseImperialYear pairs it with the year-only format below.
   */
  private ThreadLocal<SimpleDateFormat> _japaneseImperialEraOnlyFormat;

  private ThreadLocal<SimpleDateFormat> _japaneseImperialYearOnlyFormat;

  private ThreadLocal<SimpleDateFormat> _inputJpImperialDateFormat;
  private ThreadLocal<SimpleDateFormat> _inputJpImperialDateTimeFormat;

  private ThreadLocal<Map<DateTimeFormat, SimpleDateFormat>> _outputJpImperialDateFormats;
  private ThreadLocal<Map<DateTimeFormat, Map<DateTimeFormat, SimpleDateFormat>>> _outputJpImperialDateTimeFormats;

  /**
   * Stays true unless the short imperial pattern contains G and the remaining era names differ in
   * length.
   */
  private boolean _fixedEraNameLength;
  private final CalendarType _defaultCalendar;

  /**
   * The short imperial pattern, with every G run replaced by as many G letters as the era names
   * are long when they all share one length.
   */
  private String _japaneseImperialDateInputPattern;

  /**
   * Drops the loaded locales, so the next lookup rereads the localization and currencies files.
   */
  public static void clear() {
    // Only a LocaleFactoryImpl can be reset; with any other factory this method does nothing.
    if (MetadataDependencies.getLocaleFactory() instanceof LocaleFactoryImpl) {
      ((LocaleFactoryImpl) MetadataDependencies.getLocaleFactory()).reset();
    }
  }

  /**
   * Each init step reads fields set by earlier ones, so moving a call can leave a field null when
   * a later step reads it.
   */
  public GWLocale(GWLocaleNode element, CurrenciesNode availableCurrencies) {
    _code = element.getCode();
    _name = element.getName();
    _typecode = element.getTypecode();
    _defaultCalendar = element.getDefaultCalendar();

    _dateFormat = new GWDateFormat(element.getDateFormat());
    _timeFormat = new GWTimeFormat(element.getTimeFormat());
    JapaneseImperialDateFormatNode jIDFnode = element.getJapaneseImperialDateFormat();
    if (jIDFnode != null) {
      _japaneseImperialDateFormat = new GWDateFormat(jIDFnode);
      _japaneseImperialYearSymbol = jIDFnode.getYearSymbol();
      _japaneseImperialMonthSymbol = jIDFnode.getMonthSymbol();
      _japaneseImperialDaySymbol = jIDFnode.getDaySymbol();
    }
    _numberFormatNode = element.getNumberFormat();
    _numberFormat = new GWNumberFormat(element.getNumberFormat());
    CurrencyFormatNode currencyFormat = element.getCurrencyFormat();
    // The local currency format takes the locale's number format plus the locale's own positive,
    // negative and zero patterns.
    _currencyFormat = new GWCurrencyFormat(element.getNumberFormat(),
                        currencyFormat.getPositivePattern(),
                        currencyFormat.getNegativePattern(),
                        currencyFormat.getZeroValue(), 
                        null); // Use default storage scale for the local currency

    // Must come before the collator, the DateFormatSymbols and every format, because all of them
    // read _javaLocale.
    initJavaLocale();
    initSortCollationStrength(element);
    initLinguisticSearchCollationStrength(element);
    initCollator();

    // A bad pattern stops construction here with a RuntimeException naming it, before any format
    // object is built.
    validateFormats();
    // Locale info
    DateFormatSymbols symbols = new DateFormatSymbols(_javaLocale);
    _months = symbols.getMonths();
    _shortMonths = symbols.getShortMonths();
    _weekdays = symbols.getWeekdays();
    _shortWeekdays = symbols.getShortWeekdays();
    // _amPmStrings must be set before initJapaneseCalendar, which asserts it is non-null and
    // compares the ICU am/pm strings with it.
    _amPmStrings = symbols.getAmPmStrings();

    // Must run before both format builders: they read the imperial input pattern, the era renames
    // and the per-thread calendar it creates.
    initJapaneseCalendar();
    initInputDateFormats();
    initOutputDateFormats();

    // Runs last; each available currency gets formats, with this locale's overrides applied.
    initCurrencies(element, availableCurrencies);
  }

  /**
   * Does nothing unless an imperial date format was configured. It scans every era the calendar
   * knows, builds the ordered era table, prunes unsupported eras, records era renames and the
   * am/pm mismatch, then prepares the input pattern and the era-only and year-only formatters.
   */
  private void initJapaneseCalendar() {
    if (_japaneseImperialDateFormat != null) {
      assert _inputJpImperialDateFormat == null && _inputJpImperialDateTimeFormat == null : "Should not have initialized JP input formats before initializing JP calendar";
      // Initialize jp calendar
      _japaneseCalendar = new ThreadLocal<JapaneseCalendar>() {
        protected JapaneseCalendar initialValue() {
          // Setting the calendar keyword to "japanese" on the Japan locale makes
          // Calendar.getInstance return a JapaneseCalendar; non-lenient so out-of-range fields
          // fail.
          JapaneseCalendar jpImperialCalendar = (JapaneseCalendar) Calendar.getInstance(ULocale.JAPAN.setKeywordValue("calendar", "japanese"));
          jpImperialCalendar.setLenient(false);
          return jpImperialCalendar;
        }
      };
      // A local of the same name as the field: the constructing thread's calendar, used here only
      // to scan the eras.
      JapaneseCalendar _japaneseCalendar = this._japaneseCalendar.get();

      // The time style NONE and the pattern "G" make format return just the era name of whatever
      // era the calendar is set to.
      final SimpleDateFormat formatEraOnly = (SimpleDateFormat) _japaneseCalendar.getDateTimeFormat(DateFormat.SHORT, SimpleDateFormat.NONE, getJavaLocale());
      formatEraOnly.applyPattern("G");
      ListOrderedMap eraInfo = new ListOrderedMap();
      // ICU numbers the eras with consecutive ints, so low to high covers every era.
      final int low = _japaneseCalendar.getActualMinimum(Calendar.ERA);
      final int high = _japaneseCalendar.getActualMaximum(Calendar.ERA);

      Map<Integer,String> eraNamesToFix = new HashMap<Integer, String>();

      String highestEraFixed = null;
      String earilestEraAllowed = null;
      // Walks from the newest era to the oldest, so the newest era keeps its plain name when names
      // repeat.
      for (int era = high; era >= low; era--) {
        // clear resets all fields, so only ERA is set; EXTENDED_YEAR then gives the Gregorian year
        // stored as the era's first full year.
        _japaneseCalendar.clear();
        _japaneseCalendar.set(Calendar.ERA, era);
        int fullYear = _japaneseCalendar.get(Calendar.EXTENDED_YEAR);
        String eraName =  formatEraOnly.format(_japaneseCalendar);

        // The era's longest year count; the table keeps at most 99 of it.
        int maxYearInEra = _japaneseCalendar.getActualMaximum(Calendar.YEAR);
        // Because the walk goes newest first, an older era whose name was already seen is renamed,
        // e.g. a second era named "X" starting in 1100 becomes "X1100"; highestEraFixed keeps the
        // newest renamed era.
        if (eraInfo.containsKey(eraName)) {
          // Era names can repeat; make this one unique by appending its first full year.
          eraNamesToFix.put(era, eraName + fullYear);
          eraName += fullYear;  // append full year
          if (highestEraFixed == null) {
            highestEraFixed = eraName;
          }
        }
        // Insert at the front, so the map ends up ordered from oldest to newest era
        eraInfo.put(0, eraName,
          new Integer[]{fullYear,  Math.min(maxYearInEra, 99)});

        // Remember the most recent era that begins before the minimum supported date
        // or ends before MIN_JP_IMPERIAL_DATE
        Date beginDate = _japaneseCalendar.getTime();
        // Only the first match is kept, and since the walk is newest first that is the newest era
        // that either starts before MinAllowedDate or whose start plus its year count lies before
        // MIN_JP_IMPERIAL_DATE.
        if ((beginDate.compareTo(PLConfigParameters.MinAllowedDate.getValue()) < 0 ||
            DateLibrary.instance().addYears(beginDate, maxYearInEra).compareTo(MIN_JP_IMPERIAL_DATE) < 0) && (earilestEraAllowed == null)) {
          earilestEraAllowed = eraName;
        }
      }

      // Drop every era up to and including the most recent one that had a duplicated name
      // or lies outside the supported date range.
      int index = -1;
      // index becomes the later position of the two marker eras; removing positions 0..index drops
      // that era and all older ones, e.g. markers at 3 and 5 remove six eras, and no markers leave
      // index at -1 and remove none.
      if (highestEraFixed != null) index = eraInfo.indexOf(highestEraFixed);
      if (earilestEraAllowed != null) index = Math.max(index, eraInfo.indexOf(earilestEraAllowed));
      for (int i = 0; i <= index; i++) {
        eraInfo.remove(0);
      }

      // Drop the oldest remaining eras whose first year is before 1000.
      String key = (String)eraInfo.get(0);
      while (((Integer[])eraInfo.get(key))[0] < 1000) {
        eraInfo.remove(0);
        key = (String)eraInfo.get(0);
      }

      // Exposed read-only through getJapaneseImperialEraInfo: era name to {first full year, max
      // year in era capped at 99}, oldest first.
      _japaneseEraInfo = UnmodifiableOrderedMap.decorate(eraInfo);

      // Left null when no name repeated, which lets makeJapaneseImperialInputFormat skip rewriting
      // era symbols.
      if (!eraNamesToFix.isEmpty()) {
        _japaneseImperialEraNamesToFix = eraNamesToFix;
      }

      // Determine whether or not the am/pm strings for the default JP calendar match the display.
      SimpleDateFormat jpDateFormat = (SimpleDateFormat) _japaneseCalendar.getDateTimeFormat(SimpleDateFormat.NONE, DateFormat.SHORT, getJavaLocale());
      assert _amPmStrings != null: "AM/PM strings not yet initialized";
      // ArrayUtils.isEquals compares the two arrays element by element rather than by reference.
      if (!ArrayUtils.isEquals(_amPmStrings, jpDateFormat.getDateFormatSymbols().getAmPmStrings())) {
        // The jp calendar has a different idea about am/pm strings than the display format.
        // (ArrayUtils can work with null in either parameter)
        _bFixJapaneseImperialAmPmStrings = true;
      }
    
      _fixedEraNameLength = true;
      _japaneseImperialDateInputPattern = _japaneseImperialDateFormat.getShort();
      // Only a pattern with an era field is rewritten; the loop checks the pruned table, since
      // eraInfo is the same map that was just wrapped.
      if (_japaneseImperialDateInputPattern.matches(".*G+.*")) {
        int eraLength = -1;
        for (Object key1 : eraInfo.keySet()) {
          if (eraLength < 0) {
            eraLength = ((String) key1).length();
          } else if (((String) key1).length() != eraLength) {
            _fixedEraNameLength = false;
            break;
          }
        }
        if (_fixedEraNameLength) {
          // We can replace the era pattern in the input pattern with
          // a string of G of the appropriate length
          char[] eraPattern = new char[eraLength];
          for (int i = 0; i < eraPattern.length; i++) {
            eraPattern[i] = 'G';
          }
          // Example: with every era name two characters long, "GGGGy/M/d" becomes "GGy/M/d"; every
          // G run is replaced, not just the first.
          _japaneseImperialDateInputPattern =
          _japaneseImperialDateInputPattern.replaceAll("G+", String.valueOf(eraPattern));
        }
      }

      // Per-thread because each is cut from that thread's calendar; getJapaneseImperialYear uses
      // both.
      _japaneseImperialEraOnlyFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
          return makeJapaneseImperialFormat(SimpleDateFormat.SHORT, SimpleDateFormat.NONE, "G");
        }
      };

      _japaneseImperialYearOnlyFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
          return makeJapaneseImperialFormat(SimpleDateFormat.SHORT, SimpleDateFormat.NONE, "y");
        }
      };

    }
  }

  /**
   * Writes the renamed names into the era symbol array at their ICU era indexes, then writes the
   * symbols back with setDateFormatSymbols so the format sees the new names.
   */
  private void overrideEraNamesForDateFormat(SimpleDateFormat dateFormat, Map<Integer,String> eraNamesToOverride) {
    String[] eras = dateFormat.getDateFormatSymbols().getEras();
    for (Integer index : eraNamesToOverride.keySet()) {
      eras[index] = eraNamesToOverride.get(index);
    }
    com.ibm.icu.text.DateFormatSymbols formatSymbols = dateFormat.getDateFormatSymbols();
    formatSymbols.setEras(eras);
    dateFormat.setDateFormatSymbols(formatSymbols);
  }

  /**
   * The symbols are read, changed and set back onto the format so its am/pm output uses the given
   * strings.
   */
  private void overrideAmPmStringsForTimeFormat(SimpleDateFormat dateFormat, String[] amPmStrings) {
    com.ibm.icu.text.DateFormatSymbols symbols = dateFormat.getDateFormatSymbols();
    symbols.setAmPmStrings(amPmStrings);
    dateFormat.setDateFormatSymbols(symbols);
  }

  public boolean isFixedEraNameLength() {
    return _fixedEraNameLength;
  }

  /**
   * Trims the input and parses from position 0, then accepts the result only if no error was
   * flagged and the whole trimmed text was used. Example: "1/2/2020x" with "M/d/yyyy" stops at 8
   * of 9 characters and throws ParseException with offset 8.
   */
  private Date parseDateStrict(ThreadLocal<DateFormat> dateFormat, String date) throws ParseException {
    ParsePosition pp = new ParsePosition(0);
    String trimmed = date.trim();
    Date result = dateFormat.get().parse(trimmed, pp);
    if (pp.getErrorIndex() < 0 && pp.getIndex() >= trimmed.length()) {
      return result;
    }
    throw new ParseException("Failed to parse date '" + trimmed + "'", pp.getIndex());
  }

  /**
   * Both flags pick short date plus short time, time alone picks short time, and any other case,
   * including neither flag, picks short date.
   */
  public Date parseDate(boolean hasDateComponent, boolean hasTimeComponent, String string) throws ParseException {
    ThreadLocal<DateFormat> dateFormat;
    if (hasDateComponent && hasTimeComponent) {
      dateFormat = _inputDateTimeFormat;
    } else if (hasTimeComponent) {
      dateFormat = _inputTimeFormat;
    } else {
      dateFormat = _inputDateFormat;
    }
    return parseDateStrict(dateFormat, string);
  }

  /**
   * Unlike parseDate, this neither trims nor requires the whole string to be used, and
   * DateFormat.parse(String) throws only when nothing parses. A date whose era is missing from the
   * pruned era table gives null instead of an exception; the era check runs only when a date part
   * was parsed.
   */
  public Date parseJapaneseImperialDate(boolean hasDateComponent, boolean hasTimeComponent, String string) throws ParseException {
    assert(isJapaneseImperialCalendarEnabled()) : "Japanese Imperial Calendar not available";
    Date date;
    if (hasDateComponent && hasTimeComponent) {
      date = _inputJpImperialDateTimeFormat.get().parse(string);
    } else if (hasTimeComponent) {
      date = _inputTimeFormat.get().parse(string);
    } else {
      date = _inputJpImperialDateFormat.get().parse(string);
    }
    if (hasDateComponent && !_japaneseEraInfo.containsKey(getJapaneseImperialYear(date).getEraName())) {
      date = null; // the date falls in an era that is not supported
    }
    return date;
  }

  /**
   * Null when the imperial calendar is not enabled.
   */
  public OrderedMap getJapaneseImperialEraInfo() {
    return _japaneseEraInfo;
  }


  /**
   * Same choice as parseDate but with medium patterns; the date-time variant still pairs the
   * medium date with the short time.
   */
  public Date parseMediumDate(boolean hasDateComponent, boolean hasTimeComponent, String string) throws ParseException {
    ThreadLocal<DateFormat> dateFormat;
    if (hasDateComponent && hasTimeComponent) {
      dateFormat = _inputMediumDateTimeFormat;
    } else if (hasTimeComponent) {
      dateFormat = _inputTimeFormat;
    } else {
      dateFormat = _inputMediumDateFormat;
    }
    return parseDateStrict(dateFormat, string);
  }

  /**
   * With both types null it falls back to the short date alone. INPUT_FORMAT pairs only with
   * INPUT_FORMAT in the date-time map, so mixing it with another size returns null.
   */
  public Format getOutputDateFormat(DateTimeFormat dateType, DateTimeFormat timeType) {
    if (dateType == null && timeType == null) {
      // return default date format
      dateType = DateTimeFormat.SHORT;
    }
    if (dateType != null && timeType != null) {
      return _outputDateTimeFormats.get(dateType).get(timeType);
    }
    else if (dateType != null) {
      return _outputDateFormats.get(dateType);
    }
    else {
      return _outputTimeFormats.get(timeType);
    }
  }

  /**
   * Date and date-time lookups use the calling thread's imperial formats; time-only output falls
   * back to the shared Gregorian time formats, since a time has no era.
   */
  public Format getJapaneseImperialOutputDateFormat(DateTimeFormat dateType, DateTimeFormat timeType) {
    assert(isJapaneseImperialCalendarEnabled()) : "Japanese Imperial Calendar not available";
    if (dateType == null && timeType == null) {
      // return default date format
      dateType = DateTimeFormat.SHORT;
    }
    if (dateType != null && timeType != null) {
      return _outputJpImperialDateTimeFormats.get().get(dateType).get(timeType);
    }
    else if (dateType != null) {
      return _outputJpImperialDateFormats.get().get(dateType);
    }
    else {
      return _outputTimeFormats.get(timeType);
    }
  }

  public boolean isJapaneseImperialCalendarEnabled() {
    return _japaneseImperialDateFormat != null;
  }

  /**
   * Null unless the imperial calendar is enabled.
   */
  public String getJapaneseImperialDateInputPattern() {
    assert isJapaneseImperialCalendarEnabled() : "Japanese Imperial Calendar not available";
    return _japaneseImperialDateInputPattern;
  }

  /**
   * The date shown as the format hint of date inputs for languages that hint with an example:
   * December 31 of the current year at 13:45, so day, month and hour cannot be mistaken for each other.
   */
  public Date getExampleDateForFormatHint() {
    // Takes the year of the current date in the locale's calendar; zeroing milliseconds makes the
    // example exactly 13:45:00.000.
    Calendar cal = Calendar.getInstance(_javaLocale);
    cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 13, 45, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  public String getJapaneseImperialYearSymbol() {
    return _japaneseImperialYearSymbol;
  }

  public String getJapaneseImperialMonthSymbol() {
    return _japaneseImperialMonthSymbol;
  }

  public String getJapaneseImperialDaySymbol() {
    return _japaneseImperialDaySymbol;
  }
  public String getName() {
    return _name;
  }

  public String getCode() {
    return _code;
  }

  public String getTypecode() {
    return _typecode;
  }

  public CalendarType getDefaultCalendar() {
    return _defaultCalendar;
  }

  /**
   * The first call resolves and caches the parent; the result can be null when no ancestor code is
   * known.
   */
  public GWLocale getParent() {
    return _parent.get().getParent();
  }

  /**
   * Returns the same value as getTypecode.
   */
  public String getTypeCode() {
    return _typecode;
  }

  public GWDateFormat getDateFormat() {
    return _dateFormat;
  }

  public GWTimeFormat getTimeFormat() {
    return _timeFormat;
  }

  public GWNumberFormat getNumberFormat() {
    return _numberFormat;
  }

  /**
   * The number format for a value of the given scale: it shows exactly that many fraction digits,
   * e.g. "1.50" for scale 2, and none for a scale below 1.
   */
  public GWNumberFormat getNumberFormat(final int scale) {
    // Both fraction-digit hooks ignore their input and rounding flags, so the fixed scale applies
    // to both parsing and display.
    return new GWNumberFormat(_numberFormatNode) {
      @Override
      protected int getMaxFractionDigits(boolean isForInput, boolean allowRounding) {
        return Math.max(scale, 0);
      }

      @Override
      protected int getMinFractionDigits(boolean isForInput, boolean allowRounding) {
        return Math.max(scale, 0);
      }
    };
  }

  public GWCurrencyFormat getSingleCurrencyFormat() {
    return _currencyFormat;
  }

  public Locale getJavaLocale() {
    return _javaLocale;
  }

  public GWCollator getCollator() {
    return _collator;
  }

  public CollationStrength getSortCollationStrength() {
    return _sortCollationStrength;
  }

  public CollationStrength getLinguisticSearchCollationStrength() {
    return _linguisticSearchCollationStrength;
  }

  /**
   * Unknown currency codes, and a null code, fall back to the locale's single currency format.
   */
  public GWCurrencyFormat getCurrencyFormat(String currencyCode) {
    CurrencyFormats currencyFormats = _currencyFormatsByCurrencyCode.get(currencyCode);
    return currencyFormats == null ? getSingleCurrencyFormat() : currencyFormats.getBaseFormat();
  }

  /**
   * Resolution order: a named profile of the currency converts the value and supplies its own
   * format; an unknown or null profile uses the currency's base format; an unknown currency uses
   * the single locale format.
   */
  public String renderAsCurrency(Number number, String currencyCode, boolean useZeroValue, String profile) {
    CurrencyFormats currencyFormats = _currencyFormatsByCurrencyCode.get(currencyCode);
    Number numberToFormat;
    GWCurrencyFormat currencyFormat;
    if (currencyFormats != null) {
      CurrencyFormatProfile currencyFormatProfile = currencyFormats.getProfileByName(profile);
      if (currencyFormatProfile != null) {
        numberToFormat = currencyFormatProfile.getRenderableValue(number);
        currencyFormat = currencyFormatProfile.getCurrencyFormat();
      } else {
        numberToFormat = number;
        currencyFormat = currencyFormats.getBaseFormat();
      }
    } else {
      numberToFormat = number;
      currencyFormat = getSingleCurrencyFormat();
    }
    return currencyFormat.render(numberToFormat, useZeroValue);
  }

  public String toString() {
    return "GWLocale: " + _code;
  }

  /**
   * Identity is the code alone, so two instances built from different nodes with the same code are
   * equal and hash alike.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GWLocale locale = (GWLocale) o;

    if (!_code.equals(locale._code)) return false;

    return true;
  }

  public int hashCode() {
    return _code.hashCode();
  }

  public String getDisplayPropertiesFile() {
    return _code + "/" + DISPLAY_KEY_FILE_NAME;
  }

  /**
   * Returns whatever the current locale factory holds for the code.
   */
  public static GWLocale parseLocaleCode(String localeCode) {
    return MetadataDependencies.getLocaleFactory().getLocaleByCode(localeCode);
  }

  public String[] getMonths() {
    return _months;
  }

  public String[] getShortMonths() {
    return _shortMonths;
  }

  public String[] getWeekdays() {
    return _weekdays;
  }

  public String[] getShortWeekdays() {
    return _shortWeekdays;
  }

  /**
   * Unlike the other symbol arrays, it is read from ICU on each call and not cached.
   */
  public String[] getNarrowWeekdays() {
    return com.ibm.icu.text.DateFormatSymbols.getInstance(_javaLocale).getWeekdays(com.ibm.icu.text.DateFormatSymbols.FORMAT, com.ibm.icu.text.DateFormatSymbols.NARROW);
  }

  /**
   * As java.util.Calendar numbers it: 1 is Sunday.
   */
  public int getFirstDayOfWeek() {
    return Calendar.getInstance(_javaLocale).getFirstDayOfWeek();
  }

  public String[] getAmPmStrings() {
    return _amPmStrings;
  }

  /**
   * Formats the date twice, once for the era name and once for the year within the era, and parses
   * the year as an int, e.g. year 3 of an era gives (name, 3). Needs the imperial calendar;
   * otherwise the formatter field is null.
   */
  public JapaneseImperialYear getJapaneseImperialYear(Date date) {
    ArgCheck.nonNull(date, "Date");
    String era = _japaneseImperialEraOnlyFormat.get().format(date);
    int year = Integer.parseInt(_japaneseImperialYearOnlyFormat.get().format(date));
    return new JapaneseImperialYear(era, year);
  }

  /**
   * Immutable pair of an era name and a year number within that era.
   */
  public static class JapaneseImperialYear {
    private final String _eraName;
    private final int _yearInEra;

    public JapaneseImperialYear(String eraName, int yearInEra) {
      _eraName = eraName;
      _yearInEra = yearInEra;
    }

    public String getEraName() {
      return _eraName;
    }

    public int getYearInEra() {
      return _yearInEra;
    }
  }

  /**
   * One currency's formats: a base format plus named profiles that all start from the same
   * resolved patterns.
   */
  private static class CurrencyFormats {
    final GWCurrencyFormat _baseFormat;
    final Map<String, CurrencyFormatProfile> _profilesByName = new HashMap<String, CurrencyFormatProfile>();

    /**
     * Each of the three patterns comes from this locale's override when it sets one and from the
     * currency's own format otherwise; the storage scale goes only to the base format.
     */
    CurrencyFormats(GWLocaleNode element, CurrencyTypeNode currencyTypeNode, Integer storageScale) {
      com.elnovio.commons.metadata.schema.currency.CurrencyFormatNode currencyFormatNode = currencyTypeNode.getCurrencyFormat();
      CurrencyFormatOverrideNode overrideNode = getCurrencyFormatOverrideIfAny(element, currencyTypeNode);
      String positivePattern = getOverridableAttribute(currencyFormatNode, overrideNode, com.elnovio.commons.metadata.schema.currency.CurrencyFormatNode.POSITIVE_PATTERN, CurrencyFormatOverrideNode.POSITIVE_PATTERN);
      String negativePattern = getOverridableAttribute(currencyFormatNode, overrideNode, com.elnovio.commons.metadata.schema.currency.CurrencyFormatNode.NEGATIVE_PATTERN, CurrencyFormatOverrideNode.NEGATIVE_PATTERN);
      String zeroValue = getOverridableAttribute(currencyFormatNode, overrideNode, com.elnovio.commons.metadata.schema.currency.CurrencyFormatNode.ZERO_VALUE, CurrencyFormatOverrideNode.ZERO_VALUE);
      _baseFormat = new GWCurrencyFormat(element.getNumberFormat(),
        positivePattern, negativePattern, zeroValue, storageScale);
      addProfiles(currencyFormatNode.getChildList(CurrencyFormatProfileNode.class), element,
        positivePattern, negativePattern, zeroValue);
    }

    void addProfiles(List<CurrencyFormatProfileNode> currencyFormatProfiles, GWLocaleNode element,
                     String parentPositivePattern, String parentNegativePattern, String zeroValue) {
      // A profile name given twice keeps the later profile.
      for(CurrencyFormatProfileNode currencyFormatProfileNode : currencyFormatProfiles) {
        _profilesByName.put(currencyFormatProfileNode.getName(),
          new CurrencyFormatProfile(element, currencyFormatProfileNode,
            parentPositivePattern, parentNegativePattern, zeroValue));
      }
    }

    String getOverridableAttribute(com.elnovio.commons.metadata.schema.currency.CurrencyFormatNode currencyFormatNode, CurrencyFormatOverrideNode overrideNode,
                                          XMLAttributeDeclaration<String> attribute, XMLAttributeDeclaration<String> overrideAttribute) {
      // Only a null override value falls through to the currency's attribute.
      String overrideValue = overrideNode == null ? null : overrideNode.getAttributeValue(overrideAttribute);
      return overrideValue == null ? currencyFormatNode.getAttributeValue(attribute) : overrideValue;
    }

    CurrencyFormatOverrideNode getCurrencyFormatOverrideIfAny(GWLocaleNode element, CurrencyTypeNode currencyTypeNode) {
      // The first override whose code matches wins; its format override may itself be null, which
      // leaves every attribute at the currency's value.
      for(CurrencyTypeOverrideNode currencyTypeOverrideNode: element.getCurrencyTypeOverrides()) {
        if(currencyTypeNode.getCode().equals(currencyTypeOverrideNode.getCode())) {
          return currencyTypeOverrideNode.getCurrencyFormatOverride();
        }
      }
      return null;
    }

    GWCurrencyFormat getBaseFormat() {
      return _baseFormat;
    }

    CurrencyFormatProfile getProfileByName(String profileName) {
      return _profilesByName.get(profileName);
    }
  }

  private void initSortCollationStrength(GWLocaleNode element) {
    SortCollationNode sortCollationNode = element.getSortCollation();
    // Secondary strength is the default when the node has no sort collation.
    _sortCollationStrength = sortCollationNode == null ? CollationStrength.secondary : sortCollationNode.getStrength();
  }

  private void initLinguisticSearchCollationStrength(GWLocaleNode element) {
    LinguisticSearchCollationNode linguisticSearchCollation = element.getLinguisticSearchCollation();
    _linguisticSearchCollationStrength = linguisticSearchCollation == null ? CollationStrength.secondary : linguisticSearchCollation.getStrength();
  }

  /**
   * One entry per currency type, keyed by code; a repeated code keeps the last entry.
   */
  private void initCurrencies(GWLocaleNode element, CurrenciesNode availableCurrencies) {
    for (CurrencyTypeNode currencyTypeNode : availableCurrencies.getCurrencyTypes()) {
      _currencyFormatsByCurrencyCode.put(currencyTypeNode.getCode(), new CurrencyFormats(element, currencyTypeNode, currencyTypeNode.getStorageScale()));
    }
  }

  /**
   * Characters 0-1 become the language and everything from position 3 becomes the second Locale
   * argument, e.g. "en_US" gives ("en", "US") and "fr" gives ("fr"). A code shorter than two
   * characters fails at substring before the try block.
   */
  private void initJavaLocale() {
    String code = getCode();
    String localeLanguageCode = code.substring(0, 2);
    try {
      if (code.length() > 2) {
        String language = code.substring(3);
        _javaLocale = new java.util.Locale(localeLanguageCode, language);
      } else {
        _javaLocale = new java.util.Locale(localeLanguageCode);
      }
    } catch (Throwable t) {
      throw new RuntimeException("Unable to set a GWLocale with code=\"" + code + "\"", t);
    }
  }

  /**
   * Reads _sortCollationStrength, so initSortCollationStrength must run first.
   */
  private void initCollator() {
    _collator = new GWCollator(_javaLocale, _sortCollationStrength.getCollatorValue());
  }

  /**
   * Builds a 3x3 grid of date size by time size, each joined by one space, e.g. a short date
   * "M/d/yyyy" and short time "h:mm a" give "M/d/yyyy h:mm a".
   */
  private void initOutputDateFormats() {
    _outputDateFormats = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputDateFormats.put(DateTimeFormat.SHORT, makeOutputFormat(_dateFormat.getShort()));
    _outputDateFormats.put(DateTimeFormat.MEDIUM, makeOutputFormat(_dateFormat.getMedium()));
    _outputDateFormats.put(DateTimeFormat.LONG, makeOutputFormat(_dateFormat.getLong()));

    _outputTimeFormats = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputTimeFormats.put(DateTimeFormat.SHORT, makeOutputFormat(_timeFormat.getShort()));
    _outputTimeFormats.put(DateTimeFormat.MEDIUM, makeOutputFormat(_timeFormat.getMedium()));
    _outputTimeFormats.put(DateTimeFormat.LONG, makeOutputFormat(_timeFormat.getLong()));

    _outputDateTimeFormats = new HashMap<DateTimeFormat, Map<DateTimeFormat, UltraFastDateFormat>>();

    Map<DateTimeFormat, UltraFastDateFormat> map;
    map = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputDateTimeFormats.put(DateTimeFormat.SHORT, map);
    map.put(DateTimeFormat.SHORT, makeOutputFormat(_dateFormat.getShort() + ' ' + _timeFormat.getShort()));
    map.put(DateTimeFormat.MEDIUM, makeOutputFormat(_dateFormat.getShort() + ' ' + _timeFormat.getMedium()));
    map.put(DateTimeFormat.LONG, makeOutputFormat(_dateFormat.getShort() + ' ' + _timeFormat.getLong()));

    map = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputDateTimeFormats.put(DateTimeFormat.MEDIUM, map);
    map.put(DateTimeFormat.SHORT, makeOutputFormat(_dateFormat.getMedium() + ' ' + _timeFormat.getShort()));
    map.put(DateTimeFormat.MEDIUM, makeOutputFormat(_dateFormat.getMedium() + ' ' + _timeFormat.getMedium()));
    map.put(DateTimeFormat.LONG, makeOutputFormat(_dateFormat.getMedium() + ' ' + _timeFormat.getLong()));

    map = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputDateTimeFormats.put(DateTimeFormat.LONG, map);
    map.put(DateTimeFormat.SHORT, makeOutputFormat(_dateFormat.getLong() + ' ' + _timeFormat.getShort()));
    map.put(DateTimeFormat.MEDIUM, makeOutputFormat(_dateFormat.getLong() + ' ' + _timeFormat.getMedium()));
    map.put(DateTimeFormat.LONG, makeOutputFormat(_dateFormat.getLong() + ' ' + _timeFormat.getLong()));

    // Editable date inputs show their value in the input pattern, alone or as date and time.
    _outputDateFormats.put(DateTimeFormat.INPUT_FORMAT, makeOutputFormat(_dateFormat.getInputFormat()));
    _outputTimeFormats.put(DateTimeFormat.INPUT_FORMAT, makeOutputFormat(_timeFormat.getInputFormat()));
    map = new HashMap<DateTimeFormat, UltraFastDateFormat>();
    _outputDateTimeFormats.put(DateTimeFormat.INPUT_FORMAT, map);
    map.put(DateTimeFormat.INPUT_FORMAT, makeOutputFormat(_dateFormat.getInputFormat() + ' ' + _timeFormat.getInputFormat()));

    // Imperial output maps are built per thread, the first time each thread asks, from that
    // thread's calendar.
    if (isJapaneseImperialCalendarEnabled()) {
      _outputJpImperialDateFormats = new ThreadLocal<Map<DateTimeFormat, SimpleDateFormat>>() {
        protected Map<DateTimeFormat, SimpleDateFormat> initialValue() {
          Map<DateTimeFormat, SimpleDateFormat> map1 = new HashMap<DateTimeFormat, SimpleDateFormat>();
          // The style arguments only pick the starting ICU format; the pattern applied afterwards
          // decides the output.
          map1.put(DateTimeFormat.SHORT, makeJapaneseImperialFormat(DateFormat.SHORT, SimpleDateFormat.NONE,
            _japaneseImperialDateFormat.getShort()));
          map1.put(DateTimeFormat.MEDIUM, makeJapaneseImperialFormat(DateFormat.MEDIUM, SimpleDateFormat.NONE,
            _japaneseImperialDateFormat.getMedium()));
          map1.put(DateTimeFormat.LONG, makeJapaneseImperialFormat(DateFormat.LONG, SimpleDateFormat.NONE,
            _japaneseImperialDateFormat.getLong()));
          map1.put(DateTimeFormat.INPUT_FORMAT, makeJapaneseImperialFormat(DateFormat.SHORT, SimpleDateFormat.NONE,
            _japaneseImperialDateInputPattern));
          return map1;
        }
      };

      _outputJpImperialDateTimeFormats = new ThreadLocal<Map<DateTimeFormat, Map<DateTimeFormat, SimpleDateFormat>>>() {
        protected Map<DateTimeFormat, Map<DateTimeFormat, SimpleDateFormat>> initialValue() {
          Map<DateTimeFormat, Map<DateTimeFormat, SimpleDateFormat>> map1 =
          new HashMap<DateTimeFormat, Map<DateTimeFormat, SimpleDateFormat>>();
          Map<DateTimeFormat, SimpleDateFormat> temp;
          temp = new HashMap<DateTimeFormat, SimpleDateFormat>();
          map1.put(DateTimeFormat.SHORT, temp);
          temp.put(DateTimeFormat.SHORT, makeJapaneseImperialFormat(DateFormat.SHORT, DateFormat.SHORT,
            _japaneseImperialDateFormat.getShort() + ' ' + _timeFormat.getShort()));
          temp.put(DateTimeFormat.MEDIUM, makeJapaneseImperialFormat(DateFormat.SHORT, DateFormat.MEDIUM,
            _japaneseImperialDateFormat.getShort() + ' ' + _timeFormat.getMedium()));
          temp.put(DateTimeFormat.LONG, makeJapaneseImperialFormat(DateFormat.SHORT, DateFormat.LONG,
            _japaneseImperialDateFormat.getShort() + ' ' + _timeFormat.getLong()));

          temp = new HashMap<DateTimeFormat, SimpleDateFormat>();
          map1.put(DateTimeFormat.MEDIUM, temp);
          temp.put(DateTimeFormat.SHORT, makeJapaneseImperialFormat(DateFormat.MEDIUM, DateFormat.SHORT,
            _japaneseImperialDateFormat.getMedium() + ' ' + _timeFormat.getShort()));
          temp.put(DateTimeFormat.MEDIUM, makeJapaneseImperialFormat(DateFormat.MEDIUM, DateFormat.MEDIUM,
            _japaneseImperialDateFormat.getMedium() + ' ' + _timeFormat.getMedium()));
          temp.put(DateTimeFormat.LONG, makeJapaneseImperialFormat(DateFormat.MEDIUM, DateFormat.LONG,
            _japaneseImperialDateFormat.getMedium() + ' ' + _timeFormat.getLong()));

          temp = new HashMap<DateTimeFormat, SimpleDateFormat>();
          map1.put(DateTimeFormat.LONG, temp);
          temp.put(DateTimeFormat.SHORT, makeJapaneseImperialFormat(DateFormat.LONG, DateFormat.SHORT,
            _japaneseImperialDateFormat.getLong() + ' ' + _timeFormat.getShort()));
          temp.put(DateTimeFormat.MEDIUM, makeJapaneseImperialFormat(DateFormat.LONG, DateFormat.SHORT,
            _japaneseImperialDateFormat.getLong() + ' ' + _timeFormat.getMedium()));
          temp.put(DateTimeFormat.LONG, makeJapaneseImperialFormat(DateFormat.LONG, DateFormat.SHORT,
            _japaneseImperialDateFormat.getLong() + ' ' + _timeFormat.getLong()));

          // As in the Gregorian maps, INPUT_FORMAT pairs only with INPUT_FORMAT.
          temp = new HashMap<DateTimeFormat, SimpleDateFormat>();
          map1.put(DateTimeFormat.INPUT_FORMAT, temp);
          temp.put(DateTimeFormat.INPUT_FORMAT, makeJapaneseImperialFormat(DateFormat.SHORT, DateFormat.SHORT,
            _japaneseImperialDateInputPattern + ' ' + _timeFormat.getInputFormat()));
          return map1;
        }
      };
    }
  }

  /**
   * Parsing uses the short date, the medium date, and each of them plus the short time.
   */
  private void initInputDateFormats() {
    _inputTimeFormat = makeInputFormat(_timeFormat.getShort());
    _inputDateFormat = makeInputFormat(_dateFormat.getShort());
    _inputDateTimeFormat = makeInputFormat(_dateFormat.getShort() + ' ' + _timeFormat.getShort());
    _inputMediumDateFormat = makeInputFormat(_dateFormat.getMedium());
    _inputMediumDateTimeFormat = makeInputFormat(_dateFormat.getMedium() + ' ' + _timeFormat.getShort());

    // Relies on initJapaneseCalendar having already set the imperial input pattern and era
    // renames.
    if (isJapaneseImperialCalendarEnabled()) {
      // handle the JP Imperial format dates for input
      final String inputDatePattern = getJapaneseImperialDateInputPattern();
      _inputJpImperialDateFormat = makeJapaneseImperialInputFormat(DateFormat.SHORT, SimpleDateFormat.NONE, inputDatePattern);
      _inputJpImperialDateTimeFormat =
      makeJapaneseImperialInputFormat(DateFormat.SHORT, DateFormat.SHORT, inputDatePattern + ' ' + _timeFormat.getShort());
    }
  }

  /**
   * The imperial patterns are checked with java.text.SimpleDateFormat as well, so they must be
   * valid patterns for that class too.
   */
  private void validateFormats() {
    verifyNumberFormat(_numberFormat, "number");
    verifyNumberFormat(_currencyFormat, "currency");
    verifyDateFormat(_dateFormat.getShort(), "short date");
    verifyDateFormat(_dateFormat.getMedium(), "medium date");
    verifyDateFormat(_dateFormat.getLong(), "long date");
    verifyDateFormat(_timeFormat.getShort(), "short time");
    verifyDateFormat(_timeFormat.getMedium(), "medium time");
    verifyDateFormat(_timeFormat.getLong(), "long time");
    if (_japaneseImperialDateFormat != null) {
      verifyDateFormat(_japaneseImperialDateFormat.getShort(), "short date");
      verifyDateFormat(_japaneseImperialDateFormat.getMedium(), "medium date");
      verifyDateFormat(_japaneseImperialDateFormat.getLong(), "long date");
    }
  }

  /**
   * Asking for the Java number format makes a bad pattern throw here; the error names the kind and
   * the format's string form.
   */
  private void verifyNumberFormat(GWNumberFormat format, String formatName) {
    try {
      format.getJavaNumberFormat();
    } catch (Exception e) {
      throw new RuntimeException("Invalid " + formatName + " \"" + format + "\"", e);
    }
  }

  /**
   * Only compiles the pattern with the default locale; a bad one, e.g. an unknown letter, becomes
   * a RuntimeException such as Invalid short date.
   */
  private void verifyDateFormat(String format, String formatName) {
    try {
      new java.text.SimpleDateFormat(format);
    } catch (Exception e) {
      throw new RuntimeException("Invalid " + formatName + " \"" + format + "\"", e);
    }
  }

  /**
   * Output formats come from UltraFastDateFormat with this locale.
   */
  private UltraFastDateFormat makeOutputFormat(final String pattern) {
    return UltraFastDateFormat.getInstance(pattern, getJavaLocale());
  }

  /**
   * Starts from the ICU format for the calling thread's Japanese calendar in the given styles, so
   * it keeps that calendar and its eras, then swaps in the pattern and, when flagged, the locale's
   * am/pm strings.
   */
  private SimpleDateFormat makeJapaneseImperialFormat(final int dateFormat, final int timeFormat, final String pattern) {

    SimpleDateFormat format = (SimpleDateFormat) _japaneseCalendar.get().getDateTimeFormat(dateFormat, timeFormat, getJavaLocale());
    format.applyPattern(pattern);
    if (_bFixJapaneseImperialAmPmStrings) {
      overrideAmPmStringsForTimeFormat(format, _amPmStrings);
    }
    return format;
  }

  private ThreadLocal<SimpleDateFormat> makeJapaneseImperialInputFormat(final int dateFormat, final int timeFormat, final String pattern) {
    return new ThreadLocal<SimpleDateFormat>() {
      // Only the first run of each letter is collapsed, e.g. "GGGGyy/MM/dd" parses as "Gy/MM/dd".
      protected SimpleDateFormat initialValue() {
        // Collapse repeated year and era letters to a single one for parsing
        SimpleDateFormat format = makeJapaneseImperialFormat(dateFormat, timeFormat, pattern
          .replaceFirst("yy+", "y")
          .replaceFirst("GG+", "G"));

        // Use the de-duplicated era names so that same-named eras can be told apart when parsing
        if (_japaneseImperialEraNamesToFix != null) {
          overrideEraNamesForDateFormat(format, _japaneseImperialEraNamesToFix);
        }
        return format;
      }
    };
  }

  /**
   * Non-lenient, so values such as month 13 or day 32 fail to parse instead of rolling over.
   */
  private ThreadLocal<DateFormat> makeInputFormat(final String pattern) {
      return new ThreadLocal<DateFormat>(){
        protected DateFormat initialValue() {
          DateFormat format = new java.text.SimpleDateFormat(pattern, getJavaLocale());
          format.setLenient(false);
          return format;
        }
      };
  }


  /**
   * Holds the parent computed once from this locale's code.
   */
  private class ParentHolder {
    final GWLocale _parent;

    ParentHolder() {
      _parent = calculateParent(_code);
    }

    /**
     * Walks up the ancestor codes from LocaleUtil until the factory knows one: if the direct
     * parent code is not loaded, its own parent is tried, and so on; null once no parent code is
     * left.
     */
    GWLocale calculateParent(String localeCode) {
      GWLocale parent;

      String parentCode = LocaleUtil.getParentLocaleCode(localeCode);
      if (parentCode == null) {
        parent = null;
      } else {
        parent = MetadataDependencies.getLocaleFactory().getLocaleByCode(parentCode);
        if (parent == null) {
          parent = calculateParent(parentCode);
        }
      }

      return parent;
    }

    GWLocale getParent() {
      return _parent;
    }
  }
}
