/*
 * Merges a typelist extension into an existing typelist in place. A non-empty description replaces
 * the old one. Each typecode either overrides the existing typecode with the same code or is added
 * as new, and every typefilter is appended. The class is a static utility with no state, so calls
 * are independent.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;

import org.jetbrains.annotations.NotNull;

public final class TypelistExtensionApplier {

  private TypelistExtensionApplier() {
  }

  public static void apply(@NotNull TypelistDataImpl extendedTypelist, @NotNull TypelistExtensionDataImpl typelistExtension) {
    String description = typelistExtension.getDescription();
    // A null or empty description leaves the extended typelist's own description untouched.
    if (description != null && !description.isEmpty()) {
      extendedTypelist.setDescription(description);
    }
    for (final TypecodeDataImpl typecode : typelistExtension.getTypecodes()) {
      final String typecodeCode = typecode.getCode();
      // Typecodes without a code are skipped entirely, neither merged nor added.
      if (typecodeCode == null) {
        continue;
      }
      TypecodeData existingTypecode = extendedTypelist.getTypecode(typecodeCode);
      if (existingTypecode != null) {
        // The matching typecode is changed in place rather than replaced; the cast expects the
        // typelist to hold TypecodeDataImpl instances.
        TypecodeOverrideApplier.apply((TypecodeDataImpl) existingTypecode, typecode);
      } else {
        extendedTypelist.addTypecode(typecode);
      }
    }
    for (final TypefilterDataImpl typefilter : typelistExtension.getTypefilters()) {
      // Typefilters are added without any match against those already on the typelist.
      extendedTypelist.addTypefilter(typefilter);
    }
  }

}
