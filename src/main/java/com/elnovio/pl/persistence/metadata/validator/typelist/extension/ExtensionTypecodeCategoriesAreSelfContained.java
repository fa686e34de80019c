/*
 * Reports categories on an extension's typecodes that name a typecode found neither in the
 * extended typelist nor among the extension's own typecodes. For each typecode of the extension,
 * every category with a code and no typelist name is checked against the extended typelist first,
 * then case-insensitively against the extension's typecodes. Each miss adds one error on the
 * category, naming the owning typecode and the missing code. Nothing is checked when the extended
 * typelist is not found.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that the categories of an extension's typecodes refer to typecodes of the extended typelist
 * or of the extension itself.
 */
public class ExtensionTypecodeCategoriesAreSelfContained implements PostParseTypelistExtensionValidator {

  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    TypelistDataImpl extendedTypelist = (TypelistDataImpl) writableMetadataService.getTypelist(extensionBeingValidated.getTypelistName());
    if (extendedTypelist != null) {
      for (TypecodeData typecodeData : extensionBeingValidated.getTypecodes()) {
        // getCategories is reached through the TypecodeDataImpl type, so each typecode of the
        // extension is cast to it.
        TypecodeDataImpl extensionTypecode = (TypecodeDataImpl) typecodeData;
        List<CategoryDataImpl> categories = extensionTypecode.getCategories();
        for (CategoryDataImpl categoryData : categories) {
          String categoryCode = categoryData.getCode();
          if (categoryCode != null) {
            // Only categories without an explicit typelist refer to the extended typelist
            if (categoryData.getTypelistName() == null) {
              if (extendedTypelist.getTypecode(categoryCode) == null) {
                // A category "b" on extension typecode "a" passes when the extension also declares
                // "B", since this fallback match ignores case.
                if (extensionBeingValidated.getTypecodes().stream().noneMatch(code -> code.getCode().equalsIgnoreCase(categoryCode))) {
                  writableMetadataErrorList.add(categoryData, "Entity.Metadata.Validation.TypelistExtensionTypecodeCategoryNonexistent", extensionTypecode.getCode(), categoryCode);
                }
              }
            }
          }
        }
      }
    }
  }
}
