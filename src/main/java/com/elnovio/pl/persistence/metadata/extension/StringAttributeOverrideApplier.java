/*
 * Copies a string from an override to the overridden setter only when it is non-null, so null
 * means not overridden and any other value replaces the current one.
 */
package com.elnovio.pl.persistence.metadata.extension;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

final class StringAttributeOverrideApplier
{
  private StringAttributeOverrideApplier()
  {
  }

  static void apply(
    @NotNull Supplier<String> overrideAttributeGetter, @NotNull Consumer<String> overriddenAttributeSetter )
  {
    String overrideValue = overrideAttributeGetter.get();
    if( overrideValue != null )
    {
      overriddenAttributeSetter.accept( overrideValue );
    }
  }
}
