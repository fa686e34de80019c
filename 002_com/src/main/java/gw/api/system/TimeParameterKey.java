/*
 * Configuration parameter key for a time of day, held in a java.util.Date. It parses and prints
 * text in the US SHORT time style, for example "9:30 AM".
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class TimeParameterKey extends ParameterKey<Date> {

  public TimeParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    // The default is parsed at construction, so an unparsable default throws while the key is
    // created.
    super(keyMap, tag, localOk, parseDate( dfalt ), null, true);
  }

  private static Date parseDate(String date) {
    // A new formatter is built on each call, so no DateFormat instance is shared between callers.
    // The result carries only the time-of-day fields from the text.
    DateFormat dateFormat = DateFormat.getTimeInstance( DateFormat.SHORT, Locale.US );
    try {
      return dateFormat.parse(date);
    }
    catch (ParseException e) {
      // ParseException is checked, so it is wrapped in an unchecked RuntimeException, and
      // fromString fails the same way for bad input.
      throw new RuntimeException(e);
    }
  }

  public String asString(Object value) {
    // Output uses the US short time style, matching the style used for parsing.
    DateFormat format = DateFormat.getTimeInstance( DateFormat.SHORT, Locale.US );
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
  TimeParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (TimeParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    return Date.class;
  }

  public Date fromString(String value) {
    return parseDate(value);
  }

  @Override
  TimeParameterKey nullOK() {
    return (TimeParameterKey) super.nullOK();
  }
}
