/*
 * Applies each field override of an extension to the field of an entity or delegate that has the
 * overridden field name.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.EntityOrDelegateData;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;

import org.jetbrains.annotations.NotNull;

final class EntityOrDelegateExtensionApplier
{
  private EntityOrDelegateExtensionApplier()
  {
  }

  static void apply( @NotNull EntityOrDelegateData extendedEntityOrDelegate, @NotNull ExtensionDataImpl extension )
  {
    for( final FieldOverride override : extension.getOverrides() )
    {
      // The field found by name is cast to FieldDataImpl, the type the override appliers work on.
      FieldDataImpl overriddenField = (FieldDataImpl)extendedEntityOrDelegate.getField( override.getOverriddenFieldName() );
      // An override that names a field the target lacks is skipped without an error.
      if( overriddenField != null )
      {
        FieldOverrideApplier.apply( overriddenField, override );
      }
    }
  }
}
