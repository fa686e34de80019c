/*
 * Measures the span between a start time and either an end time or, while no end time is set, a
 * current time fixed when the object is built, and renders that span as text. The long form splits
 * whole seconds into days, hours and minutes and appends localized unit labels, plus a running
 * label when asked. A separate static chain of short formatters works upward from milliseconds to
 * days, passing to the next larger unit whenever the smaller unit leaves no remainder.
 */
package gw.api.web.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.Date;

public class Duration implements Comparable<Duration> {
  private Date _startTime;
  private Date _endTime;
  private Date _now;

  /**
   * Reads the current time from the database once, here, so a running duration keeps that value
   * and does not grow afterwards.
   */
  public Duration(Date startTime, Date endTime) {
    this(startTime, endTime, DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase());
  }

  public Duration(Date startTime, Date endTime, Date now) {
    _startTime = startTime;
    _endTime = endTime;
    _now = now;
  }

  public static String getDisplayString(long totalSeconds) {
    return getTextFormat(
      PLDisplayKeys.Java_Duration_Days.localize(),
      PLDisplayKeys.Java_Duration_Hours.localize(),
      PLDisplayKeys.Java_Duration_Minutes.localize(),
      PLDisplayKeys.Java_Duration_Running.localize(),
      totalSeconds,
      false);
  }

  public String getDisplayString() {
    return getTextFormat(
      PLDisplayKeys.Java_Duration_Days.localize(),
      PLDisplayKeys.Java_Duration_Hours.localize(),
      PLDisplayKeys.Java_Duration_Minutes.localize(),
      PLDisplayKeys.Java_Duration_Running.localize());
  }

  public String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage, boolean running) {
    return getTextFormat(daysFormat, hoursFormat, minutesFormat, runningMessage, durationInSeconds(), running);
  }

  public String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage) {
    boolean running = false;
    // A missing end time marks the duration as running, which both adds the running label and
    // makes durationInSeconds measure up to _now.
    if (_endTime == null) {
      running = true;
    }

    return getTextFormat(daysFormat, hoursFormat, minutesFormat, runningMessage, durationInSeconds(), running);
  }


  public static String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage, long totalSeconds, boolean running) {
    // Seconds below a whole minute are dropped. For 93784 seconds: 1563 minutes, 26 hours and 1
    // day, leaving 3 minutes and 2 hours, so the text is 1 day, 2 hours, 3 minutes with their
    // labels.
    long totalMinutes = totalSeconds / 60;
    long totalHours = totalMinutes / 60;
    long totalDays = totalHours / 24;

    long minutes = totalMinutes - (totalHours * 60);
    long hours = totalHours - (totalDays * 24);
    long days = totalDays;

    StringBuffer buffer = formatForField(new StringBuffer(), days, daysFormat);
    buffer = formatForField(buffer, hours, hoursFormat);


    // Minutes are written when nonzero or when nothing else was, so 30 seconds still reads as 0
    // minutes, while 3600 seconds yields only the hour field.
    if (minutes > 0 || buffer.length() == 0) {
      buffer.append(minutes).append(' ').append(minutesFormat);
    }

    if (running) {
      buffer.append(" ").append(runningMessage);
    }

    return buffer.toString();
  }

  private static StringBuffer formatForField(StringBuffer buffer, long value, String unit) {
    if (value > 0) {
      buffer.append(value).append(' ').append(unit).append(' ');
    }

    return buffer;
  }

  private long durationInSeconds() {
    Date endTimeOrNow = _endTime == null ? _now : _endTime;
    // Integer division truncates the millisecond difference toward zero, so 1999 ms counts as 1
    // second.
    return (endTimeOrNow.getTime() - _startTime.getTime()) / 1000;
  }

  public long getTotalSeconds() {
    return durationInSeconds();
  }

  @Override
  public int compareTo(Duration o) {
    // Orders by start time, then end time, then the captured current time.
    if(o._startTime.equals(_startTime)) {
      if(o._endTime.equals(_endTime)) {
        return _now.compareTo(o._now);
      } else {
        return _endTime.compareTo(o._endTime);
      }
    }
    return _startTime.compareTo(o._startTime);
  }

  /**
   * Print a short duration string, leaving out units that are zero.
   */
  public static String shortFormatMillisecs(long millisecs) {
    // Format is:
    //
    // (x H h [y M m])([z S s])z MS ms

    long ms = millisecs < 0 ? -millisecs : millisecs;

    // Each step formats the magnitude, so a negative input prints like its positive value. With no
    // millisecond remainder the chain moves to whole seconds, except for zero, which uses the
    // millisecond key. For 3723000 ms: 3723 seconds gives 3 seconds over 62 minutes, which gives 2
    // minutes over 1 hour, which gives 1 hour over 0 days.
    long milli = ms % 1000;
    long seconds = ms / 1000;

    return milli == 0 && ms != 0 ? shortFormatSeconds(seconds) :
      PLDisplayKeys.Java_Duration_ShortFormat_Millisecs.localize(seconds != 0 ? shortFormatSeconds(seconds) : "", milli);
  }

  public static String shortFormatSeconds(long seconds) {
    // Format is:
    //
    // (x H h [y M m])([z S s])

    long ss = seconds < 0 ? -seconds : seconds;

    long secs = ss % 60;
    long minutes = ss / 60;

    return secs == 0 ? shortFormatMinutes(minutes) :
      PLDisplayKeys.Java_Duration_ShortFormat_Seconds.localize(minutes != 0 ? shortFormatMinutes(minutes) : "", secs);
  }

  public static String shortFormatMinutes(long minutes) {
    // Format is:
    //
    // (x H h [y M m])

    long mm = minutes < 0 ? -minutes : minutes;

    long mins = mm % 60;
    long hours = mm / 60;

    return mins == 0 ? shortFormatHours(hours) :
      PLDisplayKeys.Java_Duration_ShortFormat_Minutes.localize(hours != 0 ? shortFormatHours(hours) : "", mins);
  }

  public static String shortFormatHours(long hours) {
    // Format is:
    //
    // (y D d [x H h])

    long hh = hours < 0 ? -hours : hours;

    long hrs = hh % 24;
    long days = hh / 24;

    return hrs == 0 ? shortFormatDays(days) :
      PLDisplayKeys.Java_Duration_ShortFormat_Hours.localize(days != 0 ? shortFormatDays(days) : "", hrs);
  }

  public static String shortFormatDays(long days) {
    return PLDisplayKeys.Java_Duration_ShortFormat_Days.localize("", days);
  }
}
