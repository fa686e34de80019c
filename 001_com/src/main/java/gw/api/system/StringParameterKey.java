/*
 * A ParameterKey for plain text values with an optional maximum length. fromString returns its
 * input unchanged, and the builder overrides return this subclass so that chains stay typed.
 */
package gw.api.system;

import java.util.Map;

public class StringParameterKey extends ParameterKey<String> {
  /**
   * Null until withMaxLength is called. It is only stored and exposed, not checked here.
   */
  private Integer _maxLength;

  public StringParameterKey(Map<String,ParameterKey> keyMap, String tag, boolean localOk) {
    super(keyMap,tag, localOk, null);
  }

  public StringParameterKey(Map<String,ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    super(keyMap,tag,localOk,dfalt);
  }

  public StringParameterKey withMaxLength(int maxLength) {
    _maxLength = maxLength;
    return this;
  }

  @Override
  StringParameterKey withRequired(){
    // Calls the base method and returns this, which has the same effect as the cast form the other
    // overrides use.
    super.withRequired();
    return this;
  }
  @Override
  StringParameterKey withPermanent() {
    return (StringParameterKey) super.withPermanent();
  }

  @Override
  public Class getType() {
   return String.class;
  }

  @Override
  public Object fromString(String string) {
    // Identity conversion: null and empty strings pass through unchanged.
    return string;
  }

  @Override
  StringParameterKey dependsOn(ParameterKey parameterKey) {
    return (StringParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public StringParameterKey withDynamic() {
    return (StringParameterKey) super.withDynamic();
  }

  @Override
  StringParameterKey nullOK() {
    return (StringParameterKey) super.nullOK();
  }

  public Integer getMaxLength() {
    return _maxLength;
  }
}
