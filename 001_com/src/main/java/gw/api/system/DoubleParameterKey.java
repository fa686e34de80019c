/*
 * A ParameterKey for Double values with optional minimum and maximum bounds. The bounds are only
 * stored and returned here; they are not checked against parsed values. The builder overrides cast
 * the base result back, so chains keep this type.
 */
package gw.api.system;

import java.util.Map;

public class DoubleParameterKey extends ParameterKey<Double> {

  private Double _minValue;
  private Double _maxValue;

  public DoubleParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt) {
    // With this constructor both bounds stay null.
    super(keyMap,tag,localOk,dfalt);
  }

  public DoubleParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt, Double minValue, Double maxValue) {
    super(keyMap,tag,localOk,dfalt);
    _minValue = minValue;
    _maxValue = maxValue;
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
  public Class getType() {
    return Double.class;
  }

  @Override
  public Object fromString(String string) {
    // Double.parseDouble throws NumberFormatException on text such as "abc" and
    // NullPointerException on null. "1e3" parses to 1000.0, which is then boxed to Double.
    return Double.parseDouble(string);
  }

  public Double getMinValue() {
    return _minValue;
  }

  public Double getMaxValue() {
    return _maxValue;
  }

}
