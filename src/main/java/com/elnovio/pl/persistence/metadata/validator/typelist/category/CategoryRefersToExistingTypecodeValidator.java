package com.elnovio.pl.persistence.metadata.validator.typelist.category;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that a {@link CategoryDataImpl} refers to an existing {@link com.elnovio.pl.persistence.metadata.TypecodeData}.
 *
 * This check occurs post-parse.
 */
public class CategoryRefersToExistingTypecodeValidator implements PostParseCategoryValidator {

  /**
   * Runs the check.
   *
   * @param categoryDataToValidate The data being checked
   * @param typelistContainer      The typelist container whose owner is used when the category names no typelist
   * @param writableMetadataService   The Metadata Service used to look up typelists
   * @param writableMetadataErrorList List of errors to which to add errors
   */
  @Override
  public void validate(@NotNull CategoryDataImpl categoryDataToValidate, @NotNull TypelistContainer typelistContainer, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // A category with no code has nothing to look up, so it is skipped without any error.
    if (categoryDataToValidate.getCode() != null) {
      TypelistData referrentTypelist;
      if (categoryDataToValidate.getTypelistName() != null) {
        referrentTypelist = writableMetadataService.getTypelist(categoryDataToValidate.getTypelistName());
      } else {
        // With no typelist named, the code is resolved against the typelist that owns the
        // container.
        referrentTypelist = typelistContainer.getOwner();
      }
      // An unresolved typelist is skipped silently here. A named typelist that does not exist is
      // reported by CategoryRefersToExistingTypelistValidator instead.
      if (referrentTypelist != null) {
        TypecodeData typecode = referrentTypelist.getTypecode(categoryDataToValidate.getCode());
        if (typecode == null) {
          writableMetadataErrorList.add(categoryDataToValidate, "Entity.Metadata.Validation.CategoryTypecodeNonexistent", referrentTypelist.getName(), categoryDataToValidate.getCode());
        }
      }
    }
  }
}
