package gw.api.web.tools;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;

import java.util.Date;

import javax.annotation.Nullable;

@SuppressWarnings({"IncompatibleEqualsMethod"})
public class Duration implements Comparable<Duration> {

  private final Date _startTime;
  private final Date _endTime;
  private final Date _now;

  /**
   * Construct duration from the two given times, or if the end time is null, from the given start time to now.
   *
   * @param startTime the start time of the duration
   * @param endTime   the end time of the duration.  Can be null.  If so, construct it as duration from start time
   *                  to the current time of the system clock at construction.
   */
  public Duration(Date startTime, @Nullable Date endTime) {
    // The clock is read once here, so a running duration keeps the same length however long the
    // object lives.
    this(startTime, endTime, PLDependencies.getSystemClock().getDateTime());
  }

  /**
   * Construct duration from the two given times, or if the end time is null, from the given start time to given now
   * time.
   *
   * @param startTime the start time of the duration
   * @param endTime   the end time of the duration.  If null, construct it as duration from start time to the time
   *                  given by the now parameter.
   * @param now       current time
   */
  public Duration(Date startTime, @Nullable Date endTime, Date now) {
    _startTime = startTime;
    _endTime = endTime;
    _now = now;
  }

  /**
   * Convert a duration represented in seconds to a display string
   *
   * @param totalSeconds  Integral number of seconds
   *
   * @return  The display string
   */
  public static String getDisplayString(long totalSeconds) {
    return getTextFormat(DisplayKey.get("Java.Duration.Days"), DisplayKey.get("Java.Duration.Hours"), DisplayKey.get(
            "Java.Duration.Minutes"), DisplayKey.get("Java.Duration.Running"), totalSeconds, false);
  }

  /**
   * @return a string representation of this duration describing the days, hours, minutes, and whether it is running.
   */
  public String getDisplayString() {
    return getTextFormat(DisplayKey.get("Java.Duration.Days"), DisplayKey.get("Java.Duration.Hours"), DisplayKey.get(
            "Java.Duration.Minutes"), DisplayKey.get("Java.Duration.Running"));
  }

  /**
   * @param daysFormat    A format string.  the days in the duration will be shown in this format.
   * @param hoursFormat   A format string.  the hours in the duration will be shown in this format.
   * @param minutesFormat A format string.  the minutes in the duration will be shown in this format.
   * @param runningMessage A string to be shown if the duration is still running.
   * @param running  whether the duration is still running
   *
   * @return a string representation of this duration.
   */
  public String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage, boolean running) {
    return getTextFormat(daysFormat, hoursFormat, minutesFormat, runningMessage, durationInSeconds(), running);
  }

  /**
   * @param daysFormat    A format string.  the days in the duration will be shown in this format.
   * @param hoursFormat   A format string.  the hours in the duration will be shown in this format.
   * @param minutesFormat A format string.  the minutes in the duration will be shown in this format.
   * @param runningMessage A string to be shown if the duration is still running.
   *
   * @return a string representation of this duration.
   */
  public String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage) {
    // Running means there is a start but no end. A null start gives zero seconds and is not
    // running.
    return getTextFormat(daysFormat, hoursFormat, minutesFormat, runningMessage, _startTime != null && _endTime == null);
  }

  public static String getTextFormat(String daysFormat, String hoursFormat, String minutesFormat, String runningMessage,
                                     long totalSeconds, boolean running) {
    // A negative total, which means the end came before the start, shows as an empty string.
    if (totalSeconds < 0) {
      return "";
    }
    // Example: 90061 seconds is 1501 total minutes, 25 total hours and 1 day, leaving 1 hour and 1
    // minute.
    long totalMinutes = totalSeconds / 60;
    long totalHours = totalMinutes / 60;
    long totalDays = totalHours / 24;
    long minutes = totalMinutes - (totalHours * 60);
    long hours = totalHours - (totalDays * 24);

    StringBuffer buffer = formatForField(new StringBuffer(), totalDays, daysFormat);
    buffer = formatForField(buffer, hours, hoursFormat);
    // Minutes are shown when nonzero, or when nothing else was written, so anything under a minute
    // reads "0" plus the minutes format rather than an empty string.
    if (minutes > 0 || buffer.length() == 0) {
      buffer.append(minutes).append(' ').append(minutesFormat);
    }
    if (running) {
      buffer.append(" ").append(runningMessage);
    }
    return buffer.toString();
  }

  // Only positive values are written, and each is followed by a space to separate it from the next
  // field.
  private static StringBuffer formatForField(StringBuffer buffer, long value, String unit) {
    if (value > 0) {
      buffer.append(value).append(' ').append(unit).append(' ');
    }
    return buffer;
  }

  private long durationInSeconds() {
    if (_startTime == null) {
      return 0;
    } else {
      Date endTimeOrNow = _endTime == null ? _now : _endTime;
      // Integer division drops the partial second; for example, 1999 ms becomes 1 second.
      return (endTimeOrNow.getTime() - _startTime.getTime()) / 1000;
    }
  }

  public long getTotalSeconds() {
    return durationInSeconds();
  }

  public int compareTo(Duration o) {
    // When either end time is null, the captured "now" values decide the order.
    if (o._startTime.equals(_startTime)) {
      if (_endTime == null || o._endTime == null || _endTime.equals(o._endTime)) {
        return _now.compareTo(o._now);
      } else {
        return _endTime.compareTo(o._endTime);
      }
    } else {
      return _startTime.compareTo(o._startTime);
    }
  }

  /**
   * Format millisecs in a human readable short format.
   *
   * @param millisecs Integral number of milliseconds
   * @return short format display string
   */
  public static String shortFormatMillisecs(long millisecs) {
    // The sign is dropped. Zero milliseconds takes the milliseconds branch, so 0 still produces
    // text. Example: 61500 gives 500 ms after the text for 61 seconds.
    long work = millisecs < 0 ? -millisecs : millisecs;
    long milli = work % 1000;
    long seconds = work / 1000;
    return milli == 0 && work != 0
      ? shortFormatSeconds(seconds)
      : DisplayKey.get("Java.Duration.ShortFormat.Millisecs", seconds != 0 ? shortFormatSeconds(seconds) : "", milli);
  }

  /**
   * Format seconds in a human readable short format.
   *
   * @param seconds Integral number of seconds
   * @return short format display string
   */
  public static String shortFormatSeconds(long seconds) {
    // Each level keeps its remainder and hands the quotient up, skipping a unit whose remainder is
    // 0. Example: 3600 seconds becomes 60 minutes, then 1 hour, so only the hours key is used.
    long work = seconds < 0 ? -seconds : seconds;
    long secs = work % 60;
    long minutes = work / 60;
    return secs == 0
      ? shortFormatMinutes(minutes)
      : DisplayKey.get("Java.Duration.ShortFormat.Seconds", minutes != 0 ? shortFormatMinutes(minutes) : "", secs);
  }

  /**
   * Format minutes in a human readable short format.
   *
   * @param minutes Integral number of minutes
   * @return short format display string
   */
  public static String shortFormatMinutes(long minutes) {
    long work = minutes < 0 ? -minutes : minutes;
    long mins = work % 60;
    long hours = work / 60;
    return mins == 0
      ? shortFormatHours(hours)
      : DisplayKey.get("Java.Duration.ShortFormat.Minutes", hours != 0 ? shortFormatHours(hours) : "", mins);
  }

  /**
   * Format hours in a human readable short format.
   *
   * @param hours Integral number of hours
   * @return short format display string
   */
  public static String shortFormatHours(long hours) {
    long work = hours < 0 ? -hours : hours;
    long hrs = work % 24;
    long days = work / 24;
    return hrs == 0
      ? shortFormatDays(days)
      : DisplayKey.get("Java.Duration.ShortFormat.Hours", days != 0 ? shortFormatDays(days) : "", hrs);
  }

  /**
   * Format days in a human readable short format.
   *
   * @param days Integral number of days
   * @return short format display string
   */
  public static String shortFormatDays(long days) {
    // Days is the top unit, so nothing rolls up further and the prefix is always empty.
    return DisplayKey.get("Java.Duration.ShortFormat.Days", "", days);
  }
}
