/*
 * Reports each typefilter exclude whose code is not a typecode of the typelist being validated.
 * Lookups use only that typelist, so a code that exists only in another typelist is an error.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.ExcludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import org.jetbrains.annotations.NotNull;

public class TypelistTypefilterExcludeCodeValidator implements PostParseTypelistValidator
{
  public void validate(
          @NotNull TypelistDataImpl typelistToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for( TypefilterDataImpl typeFilterData : typelistToValidate.getTypefilters() )
    {
      for( ExcludeDataImpl excludeData : typeFilterData.getExcludes() )
      {
        // A null typecode lookup means the code is unknown. The error sits on the exclude entry
        // and names the code and the typelist.
        if( typelistToValidate.getTypecode( excludeData.getCode() ) == null )
        {
          writableMetadataErrorList.add(
                excludeData,
                "Entity.Metadata.Validation.ExcludeHasNonexistentCode",
                excludeData.getCode(),
                typelistToValidate.getName()
                );
        }
      }
    }
  }
}
