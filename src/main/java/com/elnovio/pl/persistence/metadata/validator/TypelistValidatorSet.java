/*
 * Runs seven typelist checks on one typelist, in the order they are listed in the array. They
 * cover category references, table names, the typelist file and typefilter categories and codes.
 * Each check receives the same metadata service and error list. The loop has no early exit, so
 * every check runs on every typelist. The caller learns the outcome only from the errors the
 * checks append.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.CategoryListRefersToExistingTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.NoDuplicateTypelistTableNamesValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistFileValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistTableNameValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistTypefilterCategoriesValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistTypefilterExcludeCodeValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistTypefilterIncludeCodeValidator;

import org.jetbrains.annotations.NotNull;

public class TypelistValidatorSet
{
  /**
   * Built once per instance. The array position sets when each check runs and so where its errors
   * fall in the list.
   */
  private PostParseTypelistValidator[] _validators =
          {
                  new CategoryListRefersToExistingTypelistValidator(),
                  new NoDuplicateTypelistTableNamesValidator(),
                  new TypelistFileValidator(),
                  new TypelistTableNameValidator(),
                  new TypelistTypefilterCategoriesValidator(),
                  new TypelistTypefilterExcludeCodeValidator(),
                  new TypelistTypefilterIncludeCodeValidator()
          };

  public void validate( @NotNull TypelistDataImpl typelistToValidate,
                        @NotNull WritableMetadataService writableMetadataService,
                        @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for ( PostParseTypelistValidator validator : _validators )
    {
      // A check's verdict is not returned. A failing check does not stop the checks after it.
      validator.validate( typelistToValidate, writableMetadataService, writableMetadataErrorList );
    }
  }
}
