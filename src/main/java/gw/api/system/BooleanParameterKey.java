/*
 * Boolean config parameter key: the constructors pass the key map, tag, local flag, default,
 * dependency and required flag to ParameterKey. fromString turns stored text into a Boolean.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BooleanParameterKey extends ParameterKey<Boolean> {
  /**
   * No default and no dependency; the key is marked required.
   */
  public BooleanParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk ) {
    super( keyMap, tag, localOk, null, null, true );
  }

  public BooleanParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Boolean dfalt ) {
    super( keyMap, tag, localOk, dfalt, null, true );
  }
  
  public BooleanParameterKey( Map<String, ParameterKey> keyMap, String tag, boolean localOk, Boolean dfalt,
                              ParameterKey dependsOn, boolean required ) {
    super( keyMap, tag, localOk, dfalt, dependsOn, required );
  }

  /**
   * Each modifier delegates to ParameterKey and casts the result back, so calls such as
   * nullOK().withRequired() can be chained and still yield a BooleanParameterKey.
   */
  BooleanParameterKey nullOK() {
    return (BooleanParameterKey) super.nullOK();
  }

  BooleanParameterKey withPermanent() {
    return (BooleanParameterKey) super.withPermanent();
  }

  BooleanParameterKey withSemiPermanent( RestrictConfigParamValueTransitionCheck<?> transitionCheck) {
    return (BooleanParameterKey) super.withSemiPermanent( transitionCheck );
  }

  BooleanParameterKey withRequired() {
    return (BooleanParameterKey) super.withRequired();
  }

  BooleanParameterKey withHideImplicit() { return (BooleanParameterKey) super.withHideImplicit(); }

  public Class getType() {
    return Boolean.class;
  }

  public Boolean fromString( String value ) {
    // The assert only runs when assertions are enabled; without it, empty or null text falls
    // through to the exception below.
    assert !StringUtils.isEmpty( value ) : "Value cannot be null or empty since it comes from a required XML attribute";
    // Matching is exact and case-sensitive: "true" gives true and "false" gives false, while
    // "TRUE" or " true" throws.
    if( Boolean.TRUE.toString().equals(value) ) {
      return true;
    } else if( Boolean.FALSE.toString().equals(value) ) {
      return false;
    } else {
      throw new IllegalArgumentException( "Invalid boolean value for key (" + getName() + "): " + value );
    }
  }

  public BooleanParameterKey withDynamic() {
      return (BooleanParameterKey) super.withDynamic();
  }

  BooleanParameterKey dependsOn( ParameterKey parameterKey) {
    return (BooleanParameterKey) super.dependsOn( parameterKey );
  }

}
