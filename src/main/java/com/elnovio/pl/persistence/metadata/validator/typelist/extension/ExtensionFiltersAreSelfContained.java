/*
 * Reports filter entries in a typelist extension that name a typecode found neither in the
 * extended typelist nor among the extension's own typecodes. validate looks up the extended
 * typelist once, then walks each typefilter and passes its categories, includes and excludes to
 * three helpers that use the same two-step lookup. Each entry that cannot be resolved adds one
 * error against that entry, carrying the filter name and the unresolved code. Nothing is checked
 * when the extended typelist is not found.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExcludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.IncludeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypefilterDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that the categories, includes and excludes of an extension's typefilters refer to typecodes
 * of the extended typelist or of the extension itself.
 */
public class ExtensionFiltersAreSelfContained implements PostParseTypelistExtensionValidator {

  /**
   * No helper returns early, so errors from every filter and every entry pile up in the same list
   * in one pass.
   */
  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    TypelistDataImpl extendedTypelist = (TypelistDataImpl) writableMetadataService.getTypelist(extensionBeingValidated.getTypelistName());
    // A missing extended typelist skips all filters here; ExtensionExtendsExistingTypelist is the
    // check that reports that case.
    if (extendedTypelist != null) {
      for (TypefilterDataImpl typeFilterData : extensionBeingValidated.getTypefilters()) {
        List<CategoryDataImpl> categories = typeFilterData.getCategories();
        // Categories, includes and excludes of the same filter are checked independently, so one
        // filter can yield errors from all three helpers.
        validateFilterCategories(extensionBeingValidated, writableMetadataErrorList, extendedTypelist, typeFilterData, categories);

        List<IncludeDataImpl> includes = typeFilterData.getIncludes();
        validateFilterIncludes(extensionBeingValidated, writableMetadataErrorList, extendedTypelist, typeFilterData, includes);

        List<ExcludeDataImpl> excludes = typeFilterData.getExcludes();
        validateFilterExcludes(extensionBeingValidated, writableMetadataErrorList, extendedTypelist, typeFilterData, excludes);
      }
    }
  }

  /**
   * Entries with a null code are ignored. The extended typelist is asked first, and the
   * extension's own typecodes are scanned only when that lookup misses.
   */
  private void validateFilterIncludes(TypelistExtensionDataImpl extensionBeingValidated, WritableMetadataErrorList writableMetadataErrorList, TypelistDataImpl extendedTypelist, TypefilterDataImpl typeFilterData, List<IncludeDataImpl> includeDatas) {
    for (IncludeDataImpl includeData : includeDatas) {
      String includeCode = includeData.getCode();
      if (includeCode != null) {
        if (extendedTypelist.getTypecode(includeCode) == null) {
          // The fallback match ignores case: an include of "Gold" passes when the extension
          // declares a typecode "gold", even if the extended typelist has no such code.
          if (extensionBeingValidated.getTypecodes().stream().noneMatch(code -> code.getCode().equalsIgnoreCase(includeCode))) {
            // The error is recorded against the include entry itself rather than the extension,
            // with the filter name and the missing code as arguments.
            writableMetadataErrorList.add(includeData, "Entity.Metadata.Validation.TypelistExtensionIncludeCodeNonexistent", typeFilterData.getName(), includeCode);
          }
        }
      }
    }
  }

  /**
   * Follows the same null skip and two-step lookup as the include check, differing only in the
   * entry type and the message key.
   */
  private void validateFilterExcludes(TypelistExtensionDataImpl extensionBeingValidated, WritableMetadataErrorList writableMetadataErrorList, TypelistDataImpl extendedTypelist, TypefilterDataImpl typeFilterData, List<ExcludeDataImpl> excludeDatas) {
    for (ExcludeDataImpl excludeData : excludeDatas) {
      String excludeCode = excludeData.getCode();
      if (excludeCode != null) {
        if (extendedTypelist.getTypecode(excludeCode) == null) {
          if (extensionBeingValidated.getTypecodes().stream().noneMatch(code -> code.getCode().equalsIgnoreCase(excludeCode))) {
            writableMetadataErrorList.add(excludeData, "Entity.Metadata.Validation.TypelistExtensionExcludeCodeNonexistent", typeFilterData.getName(), excludeCode);
          }
        }
      }
    }
  }

  /**
   * Same two-step lookup as includes and excludes, with one extra rule: a category that names its
   * own typelist is left alone here.
   */
  private void validateFilterCategories(TypelistExtensionDataImpl extensionBeingValidated, WritableMetadataErrorList writableMetadataErrorList, TypelistDataImpl extendedTypelist, TypefilterDataImpl typeFilterData, List<CategoryDataImpl> categories) {
    for (CategoryDataImpl categoryData : categories) {
      String categoryCode = categoryData.getCode();
      if (categoryCode != null) {
        // Only categories without an explicit typelist refer to the extended typelist
        if (categoryData.getTypelistName() == null) {
          // A category with code "Silver" and no typelist name fails only if the extended typelist
          // lacks "Silver" and no extension typecode equals it ignoring case.
          if (extendedTypelist.getTypecode(categoryCode) == null) {
            if (extensionBeingValidated.getTypecodes().stream().noneMatch(code -> code.getCode().equalsIgnoreCase(categoryCode))) {
              writableMetadataErrorList.add(categoryData, "Entity.Metadata.Validation.TypelistExtensionFilterCategoryNonexistent", typeFilterData.getName(), categoryCode);
            }
          }
        }
      }
    }
  }
}
