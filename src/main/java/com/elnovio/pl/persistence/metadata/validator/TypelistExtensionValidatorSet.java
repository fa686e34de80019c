/*
 * Runs five typelist extension checks on one extension, one after another, in array order. All of
 * them share the same metadata service and error list. Nothing is returned and no outcome stops
 * the loop. The caller sees the combined result only through the errors the checks add.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.ExtensionDoesNotExtendFinalTypelistValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.ExtensionTypecodeCategoriesAreSelfContained;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.InternalExtensionFileExtensionValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.NoDuplicateDescriptionsInExtensionsValidator;
import com.elnovio.pl.persistence.metadata.validator.typelist.extension.TypelistExtensionFileValidator;

import org.jetbrains.annotations.NotNull;

public class TypelistExtensionValidatorSet
{

  /**
   * Created once per TypelistExtensionValidatorSet instance. Changing the order here changes the
   * order in which errors are appended.
   */
  private PostParseTypelistExtensionValidator[] _validators =
    {
      new ExtensionDoesNotExtendFinalTypelistValidator(),
      new ExtensionTypecodeCategoriesAreSelfContained(),
      new InternalExtensionFileExtensionValidator(),
      new NoDuplicateDescriptionsInExtensionsValidator(),
      new TypelistExtensionFileValidator()
    };

  public void validate(@NotNull TypelistExtensionDataImpl extensionToValidate,
          @NotNull WritableMetadataService writableMetadataService,
          @NotNull WritableMetadataErrorList writableMetadataErrorList)
  {
    // Every check runs even when an earlier one has already reported the extension.
    for (PostParseTypelistExtensionValidator validator : _validators)
    {
      validator.validate(extensionToValidate, writableMetadataService, writableMetadataErrorList);
    }
  }
}
