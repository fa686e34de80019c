/*
 * Sends a column override to the applier for its concrete column kind, pairing foreign key, scalar
 * and typekey column data with the matching override types. The field and the override must be of
 * the same kind, and any other combination throws.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.ColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ForeignKeyColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ScalarColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;

import org.jetbrains.annotations.NotNull;

final class ColumnOverrideApplier
{
  private ColumnOverrideApplier()
  {
  }

  /**
   * Called from FieldOverrideApplier's type-specific step, after the common and mixin attributes
   * have already been written.
   */
  static void apply( @NotNull EntityColumnDataImpl overriddenField, @NotNull ColumnOverride override )
  {
    if( (overriddenField instanceof ForeignKeyColumnDataImpl) && (override instanceof ForeignKeyColumnOverride) )
    {
      ForeignKeyColumnOverrideApplier.apply( (ForeignKeyColumnDataImpl)overriddenField, (ForeignKeyColumnOverride)override );
    }
    else if( (overriddenField instanceof ScalarColumnDataImpl) && (override instanceof ScalarColumnOverride) )
    {
      ScalarColumnOverrideApplier.apply( (ScalarColumnDataImpl)overriddenField, (ScalarColumnOverride)override );
    }
    else if( (overriddenField instanceof TypekeyColumnDataImpl) && (override instanceof TypekeyColumnOverride) )
    {
      TypekeyColumnOverrideApplier.apply( (TypekeyColumnDataImpl)overriddenField, (TypekeyColumnOverride)override );
    }
    else
    {
      // Reached when the field and override kinds disagree, for example a scalar column given a
      // typekey override; this throws IllegalStateException naming the override class.
      FieldOverrideApplier.throwExceptionForMissingOverrideApplier( override );
    }
  }
}
