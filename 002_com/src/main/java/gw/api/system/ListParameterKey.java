/*
 * Configuration parameter key whose value is a list of strings parsed from a single CSV line. The
 * same parse is used for the default and for every later value read from text.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import gw.pl.util.csv.CSVUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListParameterKey extends ParameterKey<List<String>>{

  public ListParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    super(keyMap, tag, localOk, parseAsList(dfalt), null, true);
  }

  private static List<String> parseAsList(String stringValue) {
    // Arrays.asList wraps the parsed array as a fixed-size list, so adding to or removing from the
    // result throws UnsupportedOperationException.
    return Arrays.asList(CSVUtil.parseLine(stringValue, true));
  }

  @Override
  ListParameterKey dependsOn(ParameterKey parameterKey) {
    return (ListParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public ListParameterKey withDynamic() {
    return (ListParameterKey) super.withDynamic();
  }

  @Override
  ListParameterKey nullOK() {
    return (ListParameterKey) super.nullOK();
  }

  @Override
  ListParameterKey withRequired() {
    return (ListParameterKey) super.withRequired();
  }

  @Override
  ListParameterKey withPermanent() {
    return (ListParameterKey) super.withPermanent();
  }

  @Override
  ListParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (ListParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    // Reports the raw List type because the String element type is erased at runtime.
    return List.class;
  }

  public List<String> fromString(String value) {
    return parseAsList(value);
  }
}
