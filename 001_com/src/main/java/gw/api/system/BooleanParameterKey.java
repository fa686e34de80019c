/*
 * A ParameterKey for Boolean values whose strings are parsed with Boolean.valueOf. The builder
 * overrides only narrow the return type, so chained calls keep this subtype.
 */
package gw.api.system;

import java.util.Map;

public class BooleanParameterKey extends ParameterKey<Boolean> {

  public BooleanParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk) {
    // Leaves the constant default null, so getDefault returns a default-value key's value if one
    // is set, otherwise null.
    super(keyMap,tag,localOk, null);
  }

  public BooleanParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Boolean dfalt) {
    super(keyMap,tag,localOk, dfalt);
  }

  @Override
  BooleanParameterKey nullOK() {
    return (BooleanParameterKey) super.nullOK();
  }

  @Override
  BooleanParameterKey withPermanent() {
    return (BooleanParameterKey) super.withPermanent();
  }

  @Override
  BooleanParameterKey withRequired() {
    return (BooleanParameterKey) super.withRequired();
  }

  @Override
  public Class getType() {
    return Boolean.class;
  }

  @Override
  public Object fromString(String string) {
    // Boolean.valueOf never throws: "TRUE" or "true" gives true, while "yes", "1" or null give
    // false.
    return Boolean.valueOf(string);
  }

  @Override
  public BooleanParameterKey withDynamic() {
    return (BooleanParameterKey) super.withDynamic();
  }

  @Override
  BooleanParameterKey dependsOn(ParameterKey parameterKey) {
    return (BooleanParameterKey) super.dependsOn(parameterKey);
  }
}
