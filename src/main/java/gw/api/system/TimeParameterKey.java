/*
 * Defines a parameter key holding a time of day as a Date, read and written in the US short time
 * style. The default string is parsed at construction, and fromString uses the same parser, so
 * input that does not match that style surfaces as a RuntimeException wrapping the ParseException.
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
    // A malformed default makes construction throw before the base constructor registers the key
    // in keyMap.
    super(keyMap, tag, localOk, parseDate(dfalt), null, true);
  }

  private static Date parseDate(String date) {
    // A fresh formatter is created per call, since DateFormat instances are not thread-safe; the
    // parsed Date carries only the time, e.g. "3:30 PM" becomes 15:30 in the default time zone.
    DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
    try {
      return dateFormat.parse(date);
    } catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }

  public String asString(Object value) {
    // Expects a Date and formats it in the US short time style that parseDate reads.
    DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
    return format.format(value);
  }

  @Override
  TimeParameterKey dependsOn(ParameterKey parameterKey) {
    return (TimeParameterKey)super.dependsOn(parameterKey);
  }

  @Override
  public TimeParameterKey withDynamic() {
    return (TimeParameterKey)super.withDynamic();
  }

  @Override
  TimeParameterKey withRequired() {
    return (TimeParameterKey)super.withRequired();
  }

  @Override
  TimeParameterKey withPermanent() {
    return (TimeParameterKey)super.withPermanent();
  }

  @Override
  TimeParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (TimeParameterKey)super.withSemiPermanent(transitionCheck);
  }

  TimeParameterKey withHideImplicit() {
    return (TimeParameterKey)super.withHideImplicit();
  }
  @Override
  public Class getType() {
    return Date.class;
  }

  @Override
  public Date fromString(String value) {
    return parseDate(value);
  }

  @Override
  TimeParameterKey nullOK() {
    return (TimeParameterKey)super.nullOK();
  }
}
