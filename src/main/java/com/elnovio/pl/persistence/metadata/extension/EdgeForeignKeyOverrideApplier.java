/*
 * Applies an edge foreign key override's extractable and overlap-table flags to the field, each
 * one only when the override sets it.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyOverride;

import org.jetbrains.annotations.NotNull;

final class EdgeForeignKeyOverrideApplier
{
  private EdgeForeignKeyOverrideApplier()
  {
  }

  static void apply( @NotNull EdgeForeignKeyDataImpl overriddenField, @NotNull EdgeForeignKeyOverride override )
  {
    // A flag left unset in the override keeps the field's current value.
    BooleanAttributeOverrideApplier.apply( override::getExtractable, overriddenField::setExtractable );
    BooleanAttributeOverrideApplier.apply( override::getOverlapTable, overriddenField::setOverlapTable );
  }
}
