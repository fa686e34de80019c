/*
 * Config parameter key whose value is a constant of the enum class given to the constructor. That
 * class is held in _enumClass, which getType reports and fromString uses to look up constants by
 * name.
 */
package gw.api.system;

import com.elnovio.pl.system.parameter.RestrictConfigParamValueTransitionCheck;

import java.util.Map;

public class EnumParameterKey<E extends Enum<E>> extends ParameterKey<E> {

  Class<E> _enumClass;

  public EnumParameterKey(Map<String, ParameterKey> keyMap, String tag, boolean localOk, E defaultValue,
      ParameterKey dependsOn, boolean required, Class<E> type) {
    super(keyMap, tag, localOk, defaultValue, dependsOn, required);
    _enumClass = type;
  }

  
  @Override
  public Class getType() {
    return _enumClass;
  }

  @Override
  public E fromString(String value) {
    // The text is upper-cased first, so "allowInternal" maps to ALLOWINTERNAL; a name with no
    // matching constant makes Enum.valueOf throw IllegalArgumentException.
    return Enum.valueOf(_enumClass, value.toUpperCase());
  }

  /**
   * These casts go to the raw type, so they are unchecked conversions back to EnumParameterKey<E>.
   */
  EnumParameterKey<E> dependsOn(ParameterKey parameterKey)
  {
    return (EnumParameterKey) super.dependsOn(parameterKey);
  }

  public EnumParameterKey<E> withDynamic()
  {
    return (EnumParameterKey) super.withDynamic();
  }

  EnumParameterKey<E> nullOK()
  {
    return (EnumParameterKey) super.nullOK();
  }

  EnumParameterKey<E> withRequired()
  {
    return (EnumParameterKey) super.withRequired();
  }

  EnumParameterKey<E> withPermanent()
  {
    return (EnumParameterKey) super.withPermanent();
  }

  EnumParameterKey<E> withSemiPermanent(RestrictConfigParamValueTransitionCheck<?> transitionCheck)
  {
    return (EnumParameterKey) super.withSemiPermanent(transitionCheck);
  }

  EnumParameterKey<E> withHideImplicit()
  {
    return (EnumParameterKey) super.withHideImplicit();
  }

}
