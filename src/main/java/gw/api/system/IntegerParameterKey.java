/*
 * Config parameter key for integers, with an optional minimum and maximum. The constructors differ
 * only in which of the default, the bounds and the required flag they supply. fromString parses
 * stored text with Integer.parseInt.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class IntegerParameterKey extends ParameterKey<Integer> {
  /**
   * Null unless a bounds-taking constructor set them; this class only stores and returns them.
   */
  private Integer _minValue;
  private Integer _maxValue;

  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk ) {
    // No default, no bounds and no dependency; the key is marked required.
    super( keyMap, tag, localOk, null, null, true );
  }
  
  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt ) {
    super( keyMap, tag, localOk, dfalt, null, true );
  }

  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt, Integer minValue, Integer maxValue ) {
    super( keyMap, tag, localOk, dfalt, null, true );
    _minValue = minValue;
    _maxValue = maxValue;
  }

  public IntegerParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Integer dfalt, Integer minValue, Integer maxValue, boolean required ) {
    // The only constructor that lets the caller choose whether the key is required; the others
    // always pass true.
    super( keyMap, tag, localOk, dfalt, null, required );
    _minValue = minValue;
    _maxValue = maxValue;
  }

  /**
   * Modifiers delegate to ParameterKey and cast the result back, so builder chains keep the
   * IntegerParameterKey type.
   */
  public IntegerParameterKey withDynamic() {
    return (IntegerParameterKey) super.withDynamic();
  }

  public IntegerParameterKey nullOK() {
    return (IntegerParameterKey) super.nullOK();
  }

  public IntegerParameterKey dependsOn( ParameterKey parameterKey) {
    return (IntegerParameterKey) super.dependsOn( parameterKey );
  }

  public IntegerParameterKey withRequired() {
    return (IntegerParameterKey) super.withRequired();
  }

  public IntegerParameterKey withPermanent() {
    return (IntegerParameterKey) super.withPermanent();
  }

  public IntegerParameterKey withSemiPermanent( RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (IntegerParameterKey) super.withSemiPermanent( transitionCheck );
  }

  IntegerParameterKey withHideImplicit() { return (IntegerParameterKey) super.withHideImplicit(); }


  public Class getType() {
    return Integer.class;
  }

  public Integer fromString( String value ) {
    // Only plain decimal integers parse: "42" gives 42, while "4.2", "" or a value beyond the int
    // range throws NumberFormatException.
    return Integer.parseInt( value );
  }
  
  public Integer getMinValue() {
    return _minValue;
  }
  
  public Integer getMaxValue() {
    return _maxValue;
  }

  /**
   * Like the other modifiers, this delegates to ParameterKey and casts back.
   */
  public IntegerParameterKey withDefaultValueKey(ParameterKey<Integer> defaultValueKey) {
    return (IntegerParameterKey) super.withDefaultValueKey( defaultValueKey );
  }
}
