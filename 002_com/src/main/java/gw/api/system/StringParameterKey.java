/*
 * Configuration parameter key whose text value is used unchanged. It has optional minimum and
 * maximum lengths that it only stores. Every builder method declared here is public and returns
 * StringParameterKey for chaining.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class StringParameterKey extends ParameterKey<String>{
  /**
   * These stay null until withMinLength or withMaxLength is called, and the int arguments are
   * boxed into them.
   */
  private Integer _minLength;
  private Integer _maxLength;

  public StringParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk) {
    super(keyMap, tag, localOk, null, null, true);
  }

  public StringParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    super(keyMap, tag, localOk, dfalt, null, true);
  }

  
  public StringParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt, ParameterKey dependsOn, boolean required) {
    super(keyMap, tag, localOk, dfalt, dependsOn, required);
  }

  public StringParameterKey withMinLength(int minLength) {
    _minLength = minLength;
    return this;
  }

  public StringParameterKey withMaxLength(int maxLength) {
    _maxLength = maxLength;
    return this;
  }

  public StringParameterKey withRequired() {
    // Calls the base to set the flag, then returns this directly instead of casting the base
    // result; both give the same instance.
    super.withRequired();
    return this;
  }

  public StringParameterKey withPermanent() {
    return (StringParameterKey) super.withPermanent();
  }

  public StringParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (StringParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    return String.class;
  }

  public String fromString(String value) {
    // No conversion is done, so empty or whitespace-only text comes back as given.
    return value;
  }

  @Override
  public StringParameterKey dependsOn(ParameterKey parameterKey) {
    return (StringParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public StringParameterKey withDynamic() {
    return (StringParameterKey) super.withDynamic();
  }

  @Override
  public StringParameterKey nullOK() {
    return (StringParameterKey) super.nullOK();
  }

  public Integer getMinLength() {
    return _minLength;
  }

  public Integer getMaxLength() {
    return _maxLength;
  }
}
