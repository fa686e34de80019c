/*
 * Thin conversion helpers: string, boolean and date parsing go to the shared coercion manager,
 * while date-time formatting uses two fixed patterns.
 */
package com.elnovio.pl.system.util;

import gw.config.CommonServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertUtil {
  /**
   * The pattern follows the layout of Date.toString. SimpleDateFormat is not thread-safe, so each
   * shared formatter is locked while it formats.
   */
  private static final SimpleDateFormat DATE_FORMATTER =
      new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
  private static final SimpleDateFormat DATEWITHMILLI_FORMATTER =
      new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS zzz yyyy");

  public static String makeString(Object obj) {
    return CommonServices.getCoercionManager().makeStringFrom(obj);
  }

  public static Boolean makeBoolean(Object obj) {
    return CommonServices.getCoercionManager().makeBooleanFrom(obj);
  }

  public static Date parseDateTime(String str) throws ParseException {
    return CommonServices.getCoercionManager().parseDateTime(str);
  }

  public static String formatDateTime(Date date) {
    synchronized (DATE_FORMATTER) {
      return DATE_FORMATTER.format(date);
    }
  }

  /**
   * Same as formatDateTime, but adds milliseconds after the seconds.
   */
  public static String formatDateTimeMilli(Date date) {
    synchronized (DATEWITHMILLI_FORMATTER) {
      return DATEWITHMILLI_FORMATTER.format(date);
    }
  }
}
