/*
 * Configuration parameter key for calendar dates. Both the default and later values are parsed
 * from ISO yyyy-MM-dd text into a java.util.Date at the start of that day, and they are printed
 * back as the date part only, with the same formatter.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateParameterKey extends ParameterKey<Date> {

  public DateParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    // The default string is parsed eagerly, so a malformed default fails while the key is being
    // constructed.
    super(keyMap, tag, localOk, parseDate(dfalt), null, true);
  }

  private static final DateTimeFormatter XML_DATE_FORMAT = ISODateTimeFormat.date();

  private static Date parseDate(String xmlDate) {
    try {
      // NOTE: When parsing, we ignore date timezone (if any).
      // Instead we assume the value is in the system default timezone.
      DateTime dateTime = XML_DATE_FORMAT.parseDateTime(xmlDate);
      LocalDateTime localDateTime = dateTime.toLocalDateTime();

      // Convert to a Date.
      return localDateTime.toLocalDate().toDate();
    }
    catch (RuntimeException e) {
      // Parse failures such as Joda's IllegalArgumentException are rewrapped in a plain
      // RuntimeException, keeping the original as the cause.
      throw new RuntimeException(e);
    }
  }

  public String asString(Object value) {
    // Expects a Date, and any other type throws ClassCastException. The instant is printed in the
    // formatter's zone, the default zone, so a value produced by parseDate prints back as the same
    // day.
    long valueAsLong = ((Date) value).getTime();
    // Print only the date (not the time)
    return XML_DATE_FORMAT.print(valueAsLong);
  }

  @Override
  DateParameterKey dependsOn(ParameterKey parameterKey) {
    return (DateParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public DateParameterKey withDynamic() {
    return (DateParameterKey) super.withDynamic();
  }

  @Override
  DateParameterKey withRequired() {
    return (DateParameterKey) super.withRequired();
  }

  @Override
  DateParameterKey withPermanent() {
    return (DateParameterKey) super.withPermanent();
  }

  @Override
  DateParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (DateParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    return Date.class;
  }

  public Date fromString(String value) {
    return parseDate(value);
  }

  @Override
  DateParameterKey nullOK() {
    return (DateParameterKey) super.nullOK();
  }
}
