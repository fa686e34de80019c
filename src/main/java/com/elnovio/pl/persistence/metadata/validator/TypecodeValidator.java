/*
 * Runs a fixed chain of three typecode checks on one typecode. Each check receives the owning
 * typelist name, the metadata service and the shared error list. The loop ignores outcomes, so
 * every check runs even after an earlier one has recorded an error.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.typecode.NoDuplicateTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.typecode.TypecodeCategoriesValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.typecode.TypecodeLengthValidator;

import org.jetbrains.annotations.NotNull;

public class TypecodeValidator
{
  /**
   * The array order is the order the checks run, and so the order their errors are appended.
   */
  private PostParseTypecodeValidator[] _validators =
    {
      new NoDuplicateTypecodeValidator(),
      new TypecodeCategoriesValidator(),
      new TypecodeLengthValidator()
    };

    /**
     * owningTypelistName is not read here; it is only passed on to each check.
     */
    public void validate( @NotNull String owningTypelistName,
                          @NotNull TypecodeDataImpl typecodeToValidate,
                          @NotNull WritableMetadataService writableMetadataService,
                          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for ( PostParseTypecodeValidator validator : _validators)
    {
      // Every check gets the same error list, so their errors pile up in one place for the caller.
      validator.validate(owningTypelistName, typecodeToValidate, writableMetadataService, writableMetadataErrorList);
    }
  }

}
