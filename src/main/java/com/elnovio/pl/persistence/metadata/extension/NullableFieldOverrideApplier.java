/*
 * Copies the nullable flag from an override to a NullableField when the override sets one; an
 * unset override keeps the field's current nullability.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.NullableField;
import com.elnovio.pl.persistence.metadata.impl.NullableFieldOverride;

import org.jetbrains.annotations.NotNull;

final class NullableFieldOverrideApplier
{
  private NullableFieldOverrideApplier()
  {
  }

  static void apply( @NotNull NullableField overriddenField, @NotNull NullableFieldOverride override )
  {
    BooleanAttributeOverrideApplier.apply( override::getNullable, overriddenField::setNullable );
  }
}
