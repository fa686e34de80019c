/*
 * Configuration parameter key for int values parsed with Integer.parseInt. It has optional min and
 * max bounds that are only stored for callers to read. Unlike most sibling keys, its builder
 * overrides are public. It also narrows withDefaultValueKey, so an integer key can take its
 * default from another integer key.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class IntegerParameterKey extends ParameterKey<Integer> {
  private Integer _minValue;
  private Integer _maxValue;

  public IntegerParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk) {
    // Creates a key with no default and no bounds, marked required.
    super(keyMap, tag, localOk, null, null, true);
  }

  public IntegerParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt) {
    super(keyMap, tag, localOk, dfalt, null, true);
  }

  
  public IntegerParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt, Integer minValue, Integer maxValue) {
    super(keyMap, tag, localOk, dfalt, null, true);
    this._minValue = minValue;
    this._maxValue = maxValue;
  }

  /**
   * The only constructor here that lets a bounded key be optional, by passing required through to
   * the base.
   */
  public IntegerParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt, Integer minValue, Integer maxValue, boolean required) {
    super(keyMap, tag, localOk, dfalt, null, required);
    this._minValue = minValue;
    this._maxValue = maxValue;
  }

  @Override
  public IntegerParameterKey withDynamic() {
    return (IntegerParameterKey) super.withDynamic();
  }

  @Override
  public IntegerParameterKey nullOK() {
    return (IntegerParameterKey) super.nullOK();
  }

  @Override
  public IntegerParameterKey dependsOn(ParameterKey parameterKey) {
    return (IntegerParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public IntegerParameterKey withRequired() {
    return (IntegerParameterKey) super.withRequired();
  }

  @Override
  public IntegerParameterKey withPermanent() {
    return (IntegerParameterKey) super.withPermanent();
  }

  @Override
  public IntegerParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (IntegerParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    return Integer.class;
  }

  public Integer fromString(String value) {
    // Decimal only, with no surrounding spaces: "42" gives 42, while " 42", "4.2" and an
    // out-of-range value such as 2147483648 throw NumberFormatException.
    return Integer.parseInt(value);
  }

  public Integer getMinValue() {
    return _minValue;
  }

  public Integer getMaxValue() {
    return _maxValue;
  }

  @Override
  public IntegerParameterKey withDefaultValueKey(ParameterKey<Integer> defaultValueKey) {
    return (IntegerParameterKey) super.withDefaultValueKey(defaultValueKey);
  }
}
