/*
 * Checks each category attached to a typecode by passing it through a fixed list of category
 * validators in turn, each reporting into the shared error list. The typecode is cast to its
 * implementation type to reach its categories, so callers must pass that type or the cast throws.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.typecode;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistContainer;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.CategoryRefersToExistingTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.CategoryRefersToExistingTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.PostParseCategoryValidator;

import org.jetbrains.annotations.NotNull;

public class TypecodeCategoriesValidator extends PostParseTypecodeValidator
{
  private final PostParseCategoryValidator[] validators;

  public TypecodeCategoriesValidator()
  {
    // The order here is the order in which both checks run for every category.
    validators = new PostParseCategoryValidator[]
    {
      new CategoryRefersToExistingTypecodeValidator(),
      new CategoryRefersToExistingTypelistValidator()
    };
  }

  @Override
  public void validate
  (
    @NotNull String owningTypelistName,
    @NotNull TypecodeData typecodeToValidate,
    @NotNull WritableMetadataService writableMetadataService,
    @NotNull WritableMetadataErrorList writableMetadataErrorList
  )
  {
    for( CategoryDataImpl category : ((TypecodeDataImpl)typecodeToValidate).getCategories() )
    {
      for( PostParseCategoryValidator validator : validators )
      {
        // A fresh container wrapping the same typecode is built for each category and validator
        // pair; a typecode with no categories triggers no checks.
        validator.validate( category, new TypelistContainer( (TypecodeDataImpl) typecodeToValidate ), writableMetadataService, writableMetadataErrorList );
      }
    }
  }
}
