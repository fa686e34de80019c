/*
 * Applies a foreign key column override's importable-against-existing-object flag to the column
 * only when the override sets it; otherwise the column keeps its value.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnOverride;

import org.jetbrains.annotations.NotNull;

final class ForeignKeyColumnOverrideApplier
{
  private ForeignKeyColumnOverrideApplier()
  {
  }

  static void apply( @NotNull ForeignKeyColumnDataImpl overriddenField, @NotNull ForeignKeyColumnOverride override )
  {
    BooleanAttributeOverrideApplier.apply(
      override::getImportableAgainstExistingObject, overriddenField::setImportableAgainstExistingObject );
  }
}
