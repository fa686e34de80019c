/*
 * A ParameterKey for times of day held as Date. Text is parsed and formatted with the US short
 * time format, so a value written by asString reads back through fromString.
 */
package gw.api.system;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TimeParameterKey extends ParameterKey<Date> {

  public TimeParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    // The default text is parsed during construction, so a malformed default throws as soon as the
    // key is created.
    super(keyMap, tag, localOk, parseDate(dfalt));
  }

  private static Date parseDate(String date) {
    // A new DateFormat is built on each call, so no formatter is shared between threads. Text that
    // does not match the format, such as "09:30" with no AM/PM marker, raises a ParseException
    // that is rethrown as an unchecked RuntimeException.
    DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
    try {
      return dateFormat.parse(date);
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String asString( Object value ) {
    // Formats with Locale.US, as parsing does, so output round-trips through fromString. A
    // non-Date value throws IllegalArgumentException.
    DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
    return format.format(value);
  }

  @Override
  TimeParameterKey dependsOn(ParameterKey parameterKey) {
    return (TimeParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public TimeParameterKey withDynamic() {
    return (TimeParameterKey) super.withDynamic();
  }

  @Override
  TimeParameterKey withRequired() {
    return (TimeParameterKey) super.withRequired();
  }

  @Override
  TimeParameterKey withPermanent() {
    return (TimeParameterKey) super.withPermanent();
  }

  @Override
  public Class getType() {
    return Date.class;
  }

  @Override
  public Object fromString(String string) {
    // Uses the same parser as the default, so bad text throws a RuntimeException wrapping the
    // ParseException.
    return parseDate(string);
  }

  @Override
  TimeParameterKey nullOK() {
    return (TimeParameterKey) super.nullOK();
  }
}
