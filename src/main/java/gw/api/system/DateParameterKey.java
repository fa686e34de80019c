/*
 * Config parameter key for calendar dates, stored as ISO year-month-day text. parseDate turns that
 * text into a java.util.Date at local midnight, both for the constructor's default and for later
 * values through fromString. asString prints a Date back in the same form.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Store a java.util.Date in a config parameter
 */
public class DateParameterKey extends ParameterKey<Date> {
  public DateParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt ) {
    // The default text is parsed here, so a malformed default fails as soon as the key is built.
    super( keyMap, tag, localOk, parseDate(dfalt), null, true );
  }
  
  /**
   * Being static, it is set when the class loads, so the constructor can use it even though it is
   * declared below it.
   */
  private static final DateTimeFormatter XML_DATE_FORMAT = ISODateTimeFormat.date();

  private static Date parseDate(String xmlDate) {
    try {
      DateTime dateTime = XML_DATE_FORMAT.parseDateTime( xmlDate );
      // Dropping the zone and then the time keeps only the calendar date, which toDate turns into
      // midnight in the JVM's default time zone.
      LocalDateTime localDateTime = dateTime.toLocalDateTime();
      return localDateTime.toLocalDate().toDate();
    } catch( RuntimeException e ) {
      // Parse failures are rethrown wrapped in a plain RuntimeException.
      throw new RuntimeException(e);
    }
  }

  @Override
  public String asString( Object value ) {
    long valueAsLong = ((Date) value).getTime();
    // The formatter prints only the date part of the epoch milliseconds, so a value made by
    // parseDate prints back as the text it came from.
    return XML_DATE_FORMAT.print( valueAsLong );
  }

  DateParameterKey dependsOn( ParameterKey parameterKey) {
    return (DateParameterKey) super.dependsOn( parameterKey );
  }

  public DateParameterKey withDynamic() {
    return (DateParameterKey) super.withDynamic();
  }

  DateParameterKey withRequired() {
    return (DateParameterKey) super.withRequired();
  }

  DateParameterKey withPermanent() {
    return (DateParameterKey) super.withPermanent();
  }

  DateParameterKey withSemiPermanent( RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (DateParameterKey) super.withSemiPermanent( transitionCheck );
  }

  DateParameterKey withHideImplicit() { return (DateParameterKey) super.withHideImplicit(); }
  
  public Class getType() {
    return Date.class;
  }

  public Date fromString( String value ) {
    return parseDate(value);
  }

  DateParameterKey nullOK() {
    return (DateParameterKey) super.nullOK();
  }
}
