/*
 * Boolean configuration parameter key. It registers itself through the ParameterKey constructor
 * and narrows the fluent builder methods to return BooleanParameterKey. From text it parses only
 * the words true and false, in any letter case.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BooleanParameterKey extends ParameterKey<Boolean>{

  public BooleanParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk) {
    // Creates a key with no default and no dependency, marked required.
    super(keyMap, tag, localOk, null, null, true);
  }

  public BooleanParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Boolean dfalt) {
    super(keyMap, tag, localOk, dfalt, null, true);
  }

  
  public BooleanParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Boolean dfalt, ParameterKey dependsOn, boolean required) {
    super(keyMap, tag, localOk, dfalt, dependsOn, required);
  }

  /**
   * Each override returns the base result, which is this, so the cast always succeeds and chained
   * calls keep the boolean subtype.
   */
  BooleanParameterKey nullOK() {
    return (BooleanParameterKey) super.nullOK();
  }

  BooleanParameterKey withPermanent() {
    return (BooleanParameterKey) super.withPermanent();
  }

  BooleanParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (BooleanParameterKey) super.withSemiPermanent(transitionCheck);
  }

  BooleanParameterKey withRequired() {
    return (BooleanParameterKey) super.withRequired();
  }

  public Class getType() {
    return Boolean.class;
  }

  /**
   * Accepts true or false ignoring case, so "TRUE" and "False" both parse, while "yes", "1" or
   * padded text throw IllegalArgumentException naming the key. The assert runs only with
   * assertions enabled; without them a null value fails with NullPointerException at the first
   * comparison.
   */
  public Boolean fromString(String value) {
    assert !StringUtils.isEmpty(value) : "Value cannot be null or empty since it comes from a required XML attribute";
    if (value.equalsIgnoreCase(Boolean.TRUE.toString())) {
	return true;
    } else if (value.equalsIgnoreCase(Boolean.FALSE.toString())) {
	return false;
    } else {
	throw new IllegalArgumentException("Invalid boolean value for key (" + getName() + "): " + value);
    }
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
