package com.elnovio.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts date strings in the fixed, locale-independent forms used in data and configuration files:
 * yyyy-MM-dd, optionally followed by a time (HH:mm, HH:mm:ss or HH:mm:ss.SSS) after a space or 'T'.
 */
public class DateConverterUtil {
  private static final DateConverterUtil SHARED_INSTANCE = new DateConverterUtil();

  private static final String[] PATTERNS = {
      "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
      "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
      "yyyy-MM-dd"};

  protected DateConverterUtil() {
  }

  public static DateConverterUtil getSharedInstance() {
    return SHARED_INSTANCE;
  }

  /**
   * @throws ParseException if the whole string is in none of the forms
   */
  public Date convertStringToDate(String str) throws ParseException {
    String text = str.trim();
    for (String pattern : PATTERNS) {
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      if (date != null && position.getIndex() == text.length()) {
        return date;
      }
    }
    throw new ParseException("Unparseable date: \"" + str + "\"", 0);
  }
}
