/*
 * Config parameter key for doubles, with optional lower and upper bounds kept alongside the
 * settings passed to ParameterKey. fromString parses stored text with Double.parseDouble.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class DoubleParameterKey extends ParameterKey<Double> {
  /**
   * Both bounds stay null when the four-argument constructor is used; this class only stores and
   * returns them.
   */
  private Double _minValue;
  private Double _maxValue;
  
  public DoubleParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt ) {
    super( keyMap, tag, localOk, dfalt, null, true );
  }
  
  public DoubleParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Double dfalt, Double minValue, Double maxValue) {
    super( keyMap, tag, localOk, dfalt, null, true );
    _minValue = minValue;
    _maxValue = maxValue;
  }

  /**
   * Modifiers delegate to ParameterKey and cast back, so chained calls stay typed as
   * DoubleParameterKey.
   */
  DoubleParameterKey dependsOn( ParameterKey parameterKey) {
    return (DoubleParameterKey) super.dependsOn( parameterKey );
  }

  public DoubleParameterKey withDynamic() {
    return (DoubleParameterKey) super.withDynamic();
  }

  DoubleParameterKey nullOK() {
    return (DoubleParameterKey) super.nullOK();
  }

  DoubleParameterKey withRequired() {
    return (DoubleParameterKey) super.withRequired();
  }

  DoubleParameterKey withPermanent() {
    return (DoubleParameterKey) super.withPermanent();
  }

  DoubleParameterKey withSemiPermanent( RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (DoubleParameterKey) super.withSemiPermanent( transitionCheck );
  }

  DoubleParameterKey withHideImplicit() { return (DoubleParameterKey) super.withHideImplicit(); }
  
  public Class getType() {
    return Double.class;
  }

  public Double fromString( String value ) {
    // Throws NumberFormatException for text such as "abc"; the parser also accepts forms like
    // "1e3" (1000.0) and "NaN".
    return Double.parseDouble( value );
  }
  
  public Double getMinValue() {
    return _minValue;
  }

  public Double getMaxValue() {
    return _maxValue;
  }
}
