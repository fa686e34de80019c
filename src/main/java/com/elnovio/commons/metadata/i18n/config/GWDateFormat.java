/*
 * Builds and holds one locale's short, medium and long date patterns, a year-month pattern and an
 * input mask. Patterns come from an IDateFormatNode where it supplies them, otherwise from ICU
 * date instances for the given calendar and locale. Each constructor derives the input mask from
 * the short pattern, so _short has to be set before extractExtShort runs.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.CalendarWidgetNode;
import com.elnovio.commons.metadata.schema.i18n.IDateFormatNode;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

/**
 * Class to hold the date formats of a locale
 */
public class GWDateFormat
{
  private String _short;
  private String _medium;
  private String _long;
  private String _inputMask;
  private String _yearMonth;
  /**
   * Default skeleton handed to ICU for the year-month pattern when no calendar widget setting is
   * given.
   */
  private static String YEAR_MONTH = "yyyyMMM";

  public GWDateFormat(IDateFormatNode dateFormatNode)
  {
    // The node's short pattern must be non-null here, because extractExtShort reads it at the end
    // of this constructor.
    _short = dateFormatNode.getShort();
    _medium = dateFormatNode.getMedium();
    _long = dateFormatNode.getLong();
    // This constructor uses the literal year-month pattern instead of asking ICU.
    _yearMonth = "MMM yyyy";
    extractExtShort();
  }

  public GWDateFormat(IDateFormatNode dateFormatNode, CalendarWidgetNode calendarWidgetNode, Calendar cal, ULocale uLocale)
  {
    if (dateFormatNode == null)
    {
      setupICUPatterns(cal, uLocale);
    }
    else
    {
      _short = dateFormatNode.getShort() != null ? dateFormatNode.getShort() : getICUDatePattern(cal, uLocale, DateFormat.SHORT);
      _medium = dateFormatNode.getMedium() != null ? dateFormatNode.getMedium() : getICUDatePattern(cal, uLocale, DateFormat.MEDIUM);
      // The long pattern falls back to ICU's FULL style, not LONG, the same as in
      // setupICUPatterns.
      _long = dateFormatNode.getLong() != null ? dateFormatNode.getLong() : getICUDatePattern(cal, uLocale, DateFormat.FULL);
    }
    // The configured or default string goes through getPatternInstance, so ICU treats it as a
    // skeleton and returns a locale-ordered pattern instead of using it verbatim.
    _yearMonth = calendarWidgetNode != null ? getICUDatePatternFromString(cal, uLocale, calendarWidgetNode.getYearMonthFormat()) : getICUDatePatternFromString(cal, uLocale, YEAR_MONTH);
    extractExtShort();
  }

  public GWDateFormat(Calendar cal, ULocale uLocale)
  {
    setupICUPatterns(cal, uLocale);
    extractExtShort();
    _yearMonth = getICUDatePatternFromString(cal, uLocale, YEAR_MONTH);
  }

  private void setupICUPatterns(Calendar cal, ULocale uLocale)
  {
    _long = getICUDatePattern(cal, uLocale, DateFormat.FULL); // The ICU way!
    _medium = getICUDatePattern(cal, uLocale, DateFormat.MEDIUM);
    _short = getICUDatePattern(cal, uLocale, DateFormat.SHORT);
  }

  private String getICUDatePattern(Calendar cal, ULocale uLocale, int dateFormat)
  {
    DateFormat icuDateFormat = DateFormat.getDateInstance(cal, dateFormat, uLocale);
    // The cast relies on ICU returning a SimpleDateFormat so the pattern string can be read back.
    return ((SimpleDateFormat)icuDateFormat).toPattern(); // The ICU way
  }

  private String getICUDatePatternFromString(Calendar cal, ULocale uLocale, String pattern)
  {
    DateFormat icuDateFormat = DateFormat.getPatternInstance(cal, pattern, uLocale);
    return ((SimpleDateFormat)icuDateFormat).toPattern();
  }

  private void extractExtShort()
  {
    // Removes quoted literals, collapses whitespace runs, widens every run of d, M or y to dd, MM
    // or yyyy, then trims; for example "'le' d MMMM y" becomes "dd MM yyyy", so textual months end
    // up as two-digit month fields.
    _inputMask = _short.replaceAll("'([^'])*'", "")
                       .replaceAll("\\s+", " ")
                       .replaceAll("d+", "dd")
                       .replaceAll("M+", "MM")
                       .replaceAll("y+", "yyyy")
                       .trim();
  }

  public String getShort()
  {
    return _short;
  }

  public String getMedium()
  {
    return _medium;
  }

  public String getLong()
  {
    return _long;
  }

  public String getInputFormat()
  {
    return _inputMask;
  }

  public String getYearMonth()
  {
    return _yearMonth;
  }

}
