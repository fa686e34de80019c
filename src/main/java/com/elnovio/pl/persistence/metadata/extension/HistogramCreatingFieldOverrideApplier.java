/*
 * Copies the create-histogram flag from an override onto any HistogramCreatingField, leaving the
 * field's flag unchanged when the override does not set it.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.HistogramCreatingField;
import com.elnovio.pl.persistence.metadata.impl.HistogramCreatingFieldOverride;

import org.jetbrains.annotations.NotNull;

final class HistogramCreatingFieldOverrideApplier
{
  private HistogramCreatingFieldOverrideApplier()
  {
  }

  static void apply(
    @NotNull HistogramCreatingField overriddenField, @NotNull HistogramCreatingFieldOverride override )
  {
    BooleanAttributeOverrideApplier.apply( override::getCreateHistogram, overriddenField::setCreateHistogram );
  }
}
