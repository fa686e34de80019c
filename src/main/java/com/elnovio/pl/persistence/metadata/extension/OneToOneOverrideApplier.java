package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneOverride;

import org.jetbrains.annotations.NotNull;

final class OneToOneOverrideApplier
{
  private OneToOneOverrideApplier()
  {
  }

  /**
   * Does nothing, but its dispatch branch keeps one-to-one overrides from throwing as unmatched.
   */
  static void apply( @NotNull OneToOneDataImpl overriddenField, @NotNull OneToOneOverride override )
  {
    // At the moment, no attributes are configurable for a OneToOne override.
  }
}
