/*
 * Checks each typefilter of a typelist. A typefilter must have a name, its categories must resolve
 * to typecodes of existing typelists, and its include and exclude codes must be typecodes of this
 * typelist. Other typelists are found through MetadataLoader, and each problem adds an error and
 * moves on.
 */
package com.elnovio.commons.metadata.internal.validator.typelist.base;

import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.internal.validator.TypelistValidator;
import com.elnovio.commons.metadata.internal.validator.ValidatorErrors;
import com.elnovio.commons.metadata.schema.typelists2.CategoryNode;
import com.elnovio.commons.metadata.schema.typelists2.ExcludeNode;
import com.elnovio.commons.metadata.schema.typelists2.IncludeNode;
import com.elnovio.commons.metadata.schema.typelists2.TypefilterNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

/**
 * This class validates the typefilters in a typelist. It checks that the categories and the included and excluded
 * typecodes point to typecodes that exist.
 */
public class TypelistFiltersValidator implements TypelistValidator {
  public void validate(TypelistNode typelist, ValidatorErrors errors) {
    for (TypefilterNode typefilter : typelist.getTypefilters()) {
      String name = typefilter.getName();
      // A typefilter without a name is reported once, and none of its categories, includes or
      // excludes are checked.
      if (name == null) {
        errors.addError("Typelist " + typelist.getName() + " contains a typefilter with a null name.");
        continue;
      }

      for (CategoryNode category : typefilter.getCategories()) {
        // With no code there is nothing to look up, so the other checks are skipped for this
        // category.
        if (category.getCode() == null) {
          errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " contains a category with a null code.");
          continue;
        }
        TypelistNode categoryTypelist;
        // No typelist attribute means the category refers to a code of the typelist being
        // validated, as for typecode categories.
        if (category.getTypelist() == null) {
          categoryTypelist = typelist;
        } else {
          categoryTypelist = MetadataLoader.getInstance().getTypelist(category.getTypelist());
        }
        // The loader returns null for an unknown typelist name.
        if (categoryTypelist == null) {
          errors.addError(
              TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " contains a category that refers to a typelist, " +
                  category.getTypelist() + ", that doesn't exist"
          );
          continue;
        }
        // Example: typelist State with code CA is looked up in State; if State has no typecode CA,
        // this error is added.
        if (categoryTypelist.getTypecode(category.getCode()) == null) {
          errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " refers to a non-existent category, " +
              categoryTypelist.getName() + "." + category.getCode()
          );
        }
      }

      // Includes and excludes may only name codes of the typelist being validated; they have no
      // typelist attribute to send the lookup elsewhere.
      for (IncludeNode include : typefilter.getIncludes()) {
        if (include.getCode() == null) {
          errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " contains an include with a null code.");
        } else {
          if (typelist.getTypecode(include.getCode()) == null) {
            errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " includes a code, " + include.getCode() + ", that doesn't exist.");
          }
        }
      }
      // Excludes get the same null and existence checks as includes; a code is not compared
      // against the includes.
      for (ExcludeNode exclude : typefilter.getExcludes()) {
        if (exclude.getCode() == null) {
          errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " contains an exclude with a null code.");
        } else {
          if (typelist.getTypecode(exclude.getCode()) == null) {
            errors.addError(TypelistValidatorUtil.formatTypefilter(typelist, typefilter) + " excludes a code, " + exclude.getCode() + ", that doesn't exist.");
          }
        }
      }
    }
  }
}
