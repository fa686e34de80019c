/*
 * Configuration parameter key for double values that parses text with Double.parseDouble. It can
 * carry optional lower and upper bounds, which it only stores and exposes through getters, without
 * checking values against them.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class DoubleParameterKey extends ParameterKey<Double> {
  /**
   * These stay null when the four-argument constructor is used, meaning no bound was given.
   */
  private Double _minValue;
  private Double _maxValue;

  public DoubleParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt) {
    super(keyMap, tag, localOk, dfalt, null, true);
  }

  public DoubleParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt, Double minValue, Double maxValue) {
    super(keyMap, tag, localOk, dfalt, null, true);
    this._minValue = minValue;
    this._maxValue = maxValue;
  }

  @Override
  DoubleParameterKey dependsOn(ParameterKey parameterKey) {
    return (DoubleParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  public DoubleParameterKey withDynamic() {
    return (DoubleParameterKey) super.withDynamic();
  }

  @Override
  DoubleParameterKey nullOK() {
    return (DoubleParameterKey) super.nullOK();
  }

  @Override
  DoubleParameterKey withRequired() {
    return (DoubleParameterKey) super.withRequired();
  }

  @Override
  DoubleParameterKey withPermanent() {
    return (DoubleParameterKey) super.withPermanent();
  }

  @Override
  DoubleParameterKey withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (DoubleParameterKey) super.withSemiPermanent(transitionCheck);
  }

  public Class getType() {
    return Double.class;
  }

  public Double fromString(String value) {
    // Accepts forms such as "1.5", "-2e3" or "NaN", with surrounding whitespace trimmed; null
    // throws NullPointerException, and other text throws NumberFormatException.
    return Double.parseDouble(value);
  }

  public Double getMinValue() {
    return _minValue;
  }

  public Double getMaxValue() {
    return _maxValue;
  }
}
