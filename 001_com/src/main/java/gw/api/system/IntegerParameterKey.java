/*
 * A ParameterKey for Integer values with optional min and max bounds, which this class stores and
 * exposes but does not enforce. Every builder override, withDefaultValueKey included, casts the
 * base result back so that chained configuration stays typed as IntegerParameterKey.
 */
package gw.api.system;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Map;

public class IntegerParameterKey extends ParameterKey<Integer> {

  private Integer _minValue;
  private Integer _maxValue;

  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag,  boolean localOk) {
    // No constant default, so getDefault depends only on a default-value key.
    super(keyMap,tag,localOk, null);
  }
  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag,  boolean localOk, Integer dfalt) {
    super(keyMap,tag,localOk, dfalt);
  }
  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag,  boolean localOk, Integer dfalt, Integer minValue, Integer maxValue) {
    super(keyMap,tag,localOk, dfalt);
    _minValue = minValue;
    _maxValue = maxValue;
  }

  /**
   * HIDDEN is repeated on the override so that this typed variant is also hidden from scripts, as
   * the base method is.
   */
  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public IntegerParameterKey withDynamic() {
    return (IntegerParameterKey) super.withDynamic();
  }

  @Override
  IntegerParameterKey nullOK() {
    return (IntegerParameterKey) super.nullOK();
  }

  @Override
  IntegerParameterKey dependsOn(ParameterKey parameterKey) {
    return (IntegerParameterKey) super.dependsOn(parameterKey);
  }

  @Override
  IntegerParameterKey withRequired() {
    return (IntegerParameterKey) super.withRequired();
  }

  @Override
  IntegerParameterKey withPermanent() {
    return (IntegerParameterKey) super.withPermanent();
  }

  @Override
  public Class getType() {
    return Integer.class;
  }

  @Override
  public Object fromString(String string) {
    // Integer.parseInt accepts an optional sign, so "-5" gives -5. "5.0", " 5" and an out-of-range
    // value such as "3000000000" throw NumberFormatException.
    return Integer.parseInt(string);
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
