/*
 * A ParameterKey whose value is a list of strings split on commas. The same parsing serves both
 * the constructor's default text and fromString.
 */
package gw.api.system;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ListParameterKey extends ParameterKey<List<String>> {

  public ListParameterKey(Map<String,ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    super(keyMap, tag, localOk, parseAsList(dfalt));
  }

  private static List<String> parseAsList(String dfalt) {
    // StringUtils.split drops empty tokens, so "a,,b" gives [a, b] and "" gives an empty list.
    // Arrays.asList returns a fixed-size list backed by the array.
    return Arrays.asList(StringUtils.split(dfalt, ","));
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
  public Class getType() {
    // Returns the raw List class, because no class literal exists for List<String>.
    return List.class;
  }

  @Override
  public Object fromString(String string) {
    return parseAsList(string);
  }

}
