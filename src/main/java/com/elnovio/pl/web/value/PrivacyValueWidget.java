/*
 * Provides a text widget that always runs in encryption mode. It builds reflection values for
 * every aspect type and passes non-JavaScript values through output conversion when the config
 * asks for it. Encryption is skipped whenever the value is needed for reflection. A change from
 * empty to empty is not recorded as a request value. A failed validation clears the request value
 * before the error is rethrown.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectRequest;

import java.util.HashMap;
import java.util.Map;

public class PrivacyValueWidget<T extends PrivacyValueWidgetConfig> extends TextValueWidget<T>
{
  public PrivacyValueWidget( T config )
  {
    super( config );
  }

  @Override
  protected boolean isInEncryptionMode()
  {
    return true;
  }

  @Override
  public Map<ReflectAspectType, Map<String, Object>> getReflectionValues( ReflectRequest request )
  {
    Map<ReflectAspectType, Map<String, Object>> valuesByAspectType = new HashMap<>();
    // Each aspect type is queried, and an aspect with no reflection value gets no entry in the
    // returned map.
    for( ReflectAspectType aspectType : ReflectAspectType.values() )
    {
      getReflectionValue( aspectType, request ).ifPresent( reflectionValue -> {
        boolean isJavascript = reflectionValue.isJavascript();
        Object value = reflectionValue.get();

        // JavaScript values are always left as they are; only plain values go through
        // applyOutputConversion, and only when the config flag is set.
        if( !isJavascript && shouldEncryptReflectedValue() )
        {
          value = applyOutputConversion( value, false );
        }

        // A null value is stored as "" because Guava's ImmutableMap rejects null values.
        valuesByAspectType.put( aspectType, ImmutableMap.of(
          "value", value == null ? "" : value,
          "isJavascript", reflectionValue.isJavascript() ) );
      } );
    }
    return valuesByAspectType;
  }

  @Override
  protected final boolean needsToSetRequestValue( String valueFromRequest )
  {
    // A change from an empty value to an empty value is ignored
    boolean changedEmptyToEmpty = Strings.isNullOrEmpty( getCurrentValueAsString() ) && Strings.isNullOrEmpty( valueFromRequest );
    // For example, a current value of "" with a request value of null gives false; a current ""
    // with a request value of "x" leaves the decision to the parent.
    return !changedEmptyToEmpty && super.needsToSetRequestValue( valueFromRequest );
  }

  @Override
  protected boolean needsToEncryptValue( boolean forReflection )
  {
    // Values for reflection are never encrypted here
    if( forReflection )
    {
      return false;
    }
    // The parent is always asked with false, since the reflection case has already returned above.
    return super.needsToEncryptValue( false );
  }

  @Override
  public void validateValue( String currentValueAsString ) throws UserDisplayableException
  {
    try
    {
      super.validateValue( currentValueAsString );
    }
    catch( Exception dve )
    {
      // Drop the invalid request value before rethrowing
      clearValueFromRequest();
      // Rethrowing the caught Exception compiles because the variable is effectively final, so
      // Java narrows it to what the try block can throw.
      throw dve;
    }
  }

  private boolean shouldEncryptReflectedValue()
  {
    return getConfig().shouldEncryptReflectedValue();
  }
}
