/*
 * Defines a parameter key holding a plain string, with optional minimum and maximum lengths that
 * this class only stores and returns for other code to check. fromString returns its input
 * unchanged, and the overridden fluent setters narrow the return type so chained calls stay typed
 * as this key.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class StringParameterKey extends ParameterKey<String> {

  /**
   * Null until withMinLength or withMaxLength is called, so the getters report null when no bound
   * was set.
   */
  private Integer _minLength;
  private Integer _maxLength;

  public StringParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk) {
    // No default constant, and the key is still marked required, as in the four-argument form.
    super(keyMap, tag, localOk, null, null, true);
  }

  public StringParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, String dfalt) {
    super(keyMap, tag, localOk, dfalt, null, true);
  }

  /**
   * Only this constructor lets the caller choose the dependency and whether the key is required.
   */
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

  @Override
  public StringParameterKey withRequired() {
    // Returns this rather than casting the base result; both refer to the same object.
    super.withRequired();
    return this;
  }


  @Override
  public StringParameterKey withPermanent() {
    return (StringParameterKey)super.withPermanent();
  }


  @Override
  public StringParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (StringParameterKey)super.withSemiPermanent(transitionCheck);
  }

  /**
   * Overrides the package-private base method without widening its access, unlike the public
   * overrides above.
   */
  StringParameterKey withHideImplicit() {
    return (StringParameterKey)super.withHideImplicit();
  }

  @Override
  public Class getType() {
    return String.class;
  }

  @Override
  public String fromString(String value) {
    return value;
  }

  @Override
  public StringParameterKey dependsOn(ParameterKey parameterKey) {
    return (StringParameterKey)super.dependsOn(parameterKey);
  }

  @Override
  public StringParameterKey withDynamic() {
    return (StringParameterKey)super.withDynamic();
  }

  @Override
  public StringParameterKey nullOK() {
    return (StringParameterKey)super.nullOK();
  }

  public Integer getMinLength() {
    return _minLength;
  }

  public Integer getMaxLength() {
    return _maxLength;
  }
}
