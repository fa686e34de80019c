package gw.api.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Thread-safe date formatter for one pattern, time zone and locale; the default time zone and
 * locale are the JVM's.
 */
public class UltraFastDateFormat extends Format
{
  private final FastDateFormat _format;

  private UltraFastDateFormat(FastDateFormat format) {
    _format = format;
  }

  public static UltraFastDateFormat getInstance(String pattern) {
    return getInstance(pattern, TimeZone.getDefault(), Locale.getDefault());
  }

  public static UltraFastDateFormat getInstance(String pattern, Locale locale) {
    return getInstance(pattern, TimeZone.getDefault(), locale);
  }

  public static UltraFastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale) {
    return new UltraFastDateFormat(FastDateFormat.getInstance(pattern, timeZone, locale));
  }

  public String format(Date date) {
    return _format.format(date);
  }

  @Override
  public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
    return _format.format(obj, toAppendTo, pos);
  }

  @Override
  public Object parseObject(String source, ParsePosition pos) {
    return _format.parseObject(source, pos);
  }

  /** The pattern this formatter was made for, in SimpleDateFormat form. */
  public String getPattern() {
    return _format.getPattern();
  }
}
