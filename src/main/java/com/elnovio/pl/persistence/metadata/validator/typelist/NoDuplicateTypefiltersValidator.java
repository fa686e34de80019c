/*
 * Reports typefilters inside one typelist whose names repeat, ignoring case. The map is local to
 * each call, so duplicates are found only inside the typelist being validated.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NoDuplicateTypefiltersValidator implements PostParseTypelistValidator
{
  public void validate(
          @NotNull TypelistDataImpl typelistToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    // Keys are lower-cased names, so "Active" and "ACTIVE" collide.
    Map<String, TypefilterDataImpl> filterNameToData = new HashMap<>();

    for( TypefilterDataImpl typeFilterData : typelistToValidate.getTypefilters() )
    {
      // Unnamed typefilters are skipped, so they never count as duplicates.
      if( typeFilterData.getName() == null )
      {
        continue;
      }

      TypefilterDataImpl original = filterNameToData.get( typeFilterData.getName().toLowerCase() );
      if( original == null )
      {
        // The first filter with a given name becomes the original that later duplicates are
        // reported against.
        filterNameToData.put( typeFilterData.getName().toLowerCase(), typeFilterData );
      }
      else
      {
        // Each later duplicate gets its own error with the original's file path and line. For
        // example, filters Active, ACTIVE and active give two errors, both citing Active.
        writableMetadataErrorList.add(
                typeFilterData,
                "Entity.Metadata.Validation.TypelistFilterDuplicated",
                typelistToValidate.getName(),
                typeFilterData.getName(),
                original.getDeclLocation().path(),
                original.getDeclLocation().lineNumber()
        );
      }
    }
  }
}
