package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayOverride;

import org.jetbrains.annotations.NotNull;

final class ArrayOverrideApplier
{
  private ArrayOverrideApplier()
  {
  }

  /**
   * Does nothing, but its dispatch branch keeps array overrides from reaching the missing-applier
   * exception.
   */
  static void apply( @NotNull ArrayDataImpl overriddenField, @NotNull ArrayOverride override )
  {
    // At the moment, no attributes are configurable for an array override.
  }
}
