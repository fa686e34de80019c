/*
 * Applies a typekey column override. The default value and typefilter name replace the column's
 * values when non-null, and keyfilters are replaced when the override gives them.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.KeyfiltersDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypekeyColumnOverride;

import org.jetbrains.annotations.NotNull;

final class TypekeyColumnOverrideApplier
{
  private TypekeyColumnOverrideApplier()
  {
  }

  static void apply( @NotNull TypekeyColumnDataImpl overriddenField, @NotNull TypekeyColumnOverride override )
  {
    StringAttributeOverrideApplier.apply( override::getDefaultValue, overriddenField::setDefaultValue );
    StringAttributeOverrideApplier.apply( override::getTypefilterName, overriddenField::setTypefilterName );

    // Keyfilters are not merged; a non-null override replaces the column's whole keyfilters
    // object.
    KeyfiltersDataImpl overrideKeyfilters = override.getKeyfilters();
    if( overrideKeyfilters != null )
    {
      overriddenField.setKeyfilters( overrideKeyfilters );
    }
  }
}
