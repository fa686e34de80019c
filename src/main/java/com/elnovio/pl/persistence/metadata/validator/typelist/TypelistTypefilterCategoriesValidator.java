/*
 * Runs two category validators over every category of every typefilter in a typelist. Each
 * category goes through both validators in array order. Each call receives a TypelistContainer
 * wrapping the typefilter's owning typelist.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist;

import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.CategoryRefersToExistingTypecodeValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.CategoryRefersToExistingTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.category.PostParseCategoryValidator;

import org.jetbrains.annotations.NotNull;

public class TypelistTypefilterCategoriesValidator implements PostParseTypelistValidator
{
  /**
   * The array order is the order the checks run for each category. A validator added here applies
   * to every typefilter category.
   */
  private final PostParseCategoryValidator[] _validators = {
      new CategoryRefersToExistingTypecodeValidator(),
      new CategoryRefersToExistingTypelistValidator(),
  };

  public void validate(
          @NotNull TypelistDataImpl typelistToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList )
  {
    for( TypefilterDataImpl typeFilterData : typelistToValidate.getTypefilters() )
    {
      for( CategoryDataImpl categoryData : typeFilterData.getCategories() )
      {
        for( PostParseCategoryValidator validator : _validators )
        {
          // A fresh container is built for each validator call. It only reads the filter's owner,
          // so each one holds the same typelist.
          validator.validate(
                  categoryData,
                  new TypelistContainer( typeFilterData ),
                  writableMetadataService,
                  writableMetadataErrorList );
        }
      }
    }
  }
}
