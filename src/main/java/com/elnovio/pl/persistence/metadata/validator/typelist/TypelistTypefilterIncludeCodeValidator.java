/*
 * Reports each typefilter include whose code is not a typecode of the typelist being validated.
 * Lookups use only that typelist, so a code that exists only in another typelist is an error.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.IncludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;

import org.jetbrains.annotations.NotNull;

public class TypelistTypefilterIncludeCodeValidator implements PostParseTypelistValidator
{
  public void validate(
          @NotNull TypelistDataImpl typelistToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for( TypefilterDataImpl typeFilterData : typelistToValidate.getTypefilters() )
    {
      for( IncludeDataImpl includeData : typeFilterData.getIncludes() )
      {
        // A null typecode lookup means the code is unknown. The error sits on the include entry
        // and names the code and the typelist.
        if( typelistToValidate.getTypecode( includeData.getCode() ) == null )
        {
          writableMetadataErrorList.add(
              includeData,
              "Entity.Metadata.Validation.IncludeHasNonexistentCode",
              includeData.getCode(),
              typelistToValidate.getName()
          );
        }
      }
    }
  }
}
