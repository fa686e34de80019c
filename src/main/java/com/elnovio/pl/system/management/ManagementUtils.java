package com.elnovio.pl.system.management;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.i18n.DateTimeFormat;

import java.text.Format;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class ManagementUtils
{
  private ManagementUtils(){}

  /**
   * Returns a JSON representation of a timestamped event with message and optional throwable.
   * The JSON object created has the following fields:
   * <ul>
   *   <li>{@code timestampAsLong} -> 'Long'</li>
   *   <li>{@code timestamp} -> 'String' formatted date/time</li>
   *   <li>{@code message} -> 'String' optional message associated with event</li>
   *   <li>{@code throwable} -> 'String' optional message of the throwable</li>
   *   <li>{@code throwableStackTrace} -> 'String' optional throwable stacktrace</li>
   * </ul>
   * @param timestamp timestamp of event (when null will not be represented)
   * @param message event message (when null will not be represented)
   * @param throwable optional throwable (when null will not be represented)
   * @return JSON representation of event
   */
  public static String eventAsJson(Long timestamp, String message, Throwable throwable) {
    JSONObject json = new JSONObject(new LinkedHashMap<String,Object>());
    if (timestamp != null) {
      // The raw millis are kept next to the formatted text, so consumers can sort or compute
      // without parsing the date.
      final Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);
      json.put("timestampAsLong", timestamp.longValue())
          .put("timestamp", dateFormat.format(new Date(timestamp)));
    }
    if (message != null) {
      json.put("message", message);
    }
    if (throwable != null) {
      // The message may be null, but the stack trace is still included.
      json.put("throwable", throwable.getMessage())
          .put("throwableStackTrace", Throwables.getStackTraceAsString(throwable));
    }
    return json.toString();
  }

}
