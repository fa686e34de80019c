package com.elnovio.pl.persistence.metadata.validator.typelist.category;

import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a {@link CategoryDataImpl} that names a typelist refers to an existing
 * {@link com.elnovio.pl.persistence.metadata.TypelistData}.
 *
 * This check occurs post-parse.
 */
public class CategoryRefersToExistingTypelistValidator implements PostParseCategoryValidator {

  /**
   * Runs the check.
   *
   * @param categoryDataToValidate The data being checked
   * @param typelistContainer      The typelist container (not used by this check)
   * @param writableMetadataService   The Metadata Service used to look up typelists
   * @param writableMetadataErrorList List of errors to which to add errors
   */
  @Override
  public void validate(@NotNull CategoryDataImpl categoryDataToValidate, @NotNull TypelistContainer typelistContainer, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // A category without a typelist name refers to its container's owner, which is outside this
    // check.
    if (categoryDataToValidate.getTypelistName() == null) {
      return;
    }

    TypelistData typelistData = writableMetadataService.getTypelist(categoryDataToValidate.getTypelistName());
    if (typelistData == null) {
      // The message carries the category code, but this check never requires that code to be
      // non-null.
      writableMetadataErrorList.add(categoryDataToValidate, "Entity.Metadata.Validation.CategoryTypelistDoesNotExist", categoryDataToValidate.getCode(), categoryDataToValidate.getTypelistName());
    }
  }
}
