/*
 * Checks that every category and categorylist on each typecode of a typelist points at something
 * that exists, using MetadataLoader to find other typelists by name. A problem with one entry adds
 * an error and moves on to the next entry.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.CategorylistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypecodeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

/**
 * Validate the categories on a typelist. This checks that a category points to a typelist that exists and that it
 * references a typecode that exists.
 */
public class TypelistCategoriesValidator implements TypelistValidator {
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    for (TypecodeNode typecode : typelist.getTypecodes()) {
      for (CategoryNode category : typecode.getCategories()) {
        // Without a code there is nothing to look up, so the other checks are skipped for this
        // category.
        if (category.getCode() == null) {
          errors.addError(
              TypelistValidatorUtil.formatTypecode(typelist, typecode) + " contains a category with a null code."
          );
          continue;
        }
        TypelistNode categoryTypelist;
        // A category with no typelist attribute refers to a code of the typelist being validated.
        if (category.getTypelist() == null) {
          categoryTypelist = typelist;
        } else {
          categoryTypelist = MetadataLoader.getInstance().getTypelist(category.getTypelist());
        }
        // The loader returns null for an unknown typelist name.
        if (categoryTypelist == null) {
          errors.addError(
              TypelistValidatorUtil.formatTypecode(typelist, typecode) +
                  " contains a category that refers to a typelist, " + category.getTypelist() + ", that doesn't exist"
          );
          continue;
        }
        // Example: typelist Color with code red first resolves Color, then fails here if Color has
        // no typecode red.
        if (categoryTypelist.getTypecode(category.getCode()) == null) {
          errors.addError(
              TypelistValidatorUtil.formatTypecode(typelist, typecode) +
                  " refers to a non-existent category, " + categoryTypelist.getName() + "." + category.getCode()
          );
        }
      }

      // Categorylists are only checked for a typelist name that resolves; no codes are checked.
      for (CategorylistNode categorylist : typecode.getCategoryLists()) {
        String categoryTypelistName = categorylist.getTypelist();
        if (categoryTypelistName == null) {
          errors.addError(TypelistValidatorUtil.formatTypecode(typelist, typecode) + " contains a categorylist with a null typelist");
          continue;
        }

        TypelistNode categoryTypelist = MetadataLoader.getInstance().getTypelist(categoryTypelistName);
        if (categoryTypelist == null) {
          errors.addError(
              TypelistValidatorUtil.formatTypecode(typelist, typecode) +
                  " contains a categorylist that refers to a typelist, " + categoryTypelistName + ", that doesn't exist"
          );
        }
      }
    }
  }
}
