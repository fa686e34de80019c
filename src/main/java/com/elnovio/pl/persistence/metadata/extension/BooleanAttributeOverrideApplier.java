/*
 * Copies an optional boolean from an override to the overridden field's setter, but only when the
 * override holds a value, so an absent attribute keeps the field's current setting.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.OptionalBooleanAttributeValue;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

final class BooleanAttributeOverrideApplier
{
  private BooleanAttributeOverrideApplier()
  {
  }

  static void apply(
    @NotNull Supplier<OptionalBooleanAttributeValue> overrideAttributeGetter,
    @NotNull Consumer<Boolean> overriddenAttributeSetter )
  {
    OptionalBooleanAttributeValue overrideValue = overrideAttributeGetter.get();
    // Presence is tracked apart from the value, so an override can still set false explicitly.
    if( overrideValue.isPresent() )
    {
      overriddenAttributeSetter.accept( overrideValue.get() );
    }
  }
}
