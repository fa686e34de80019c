package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.TypecodeData;
import com.elnovio.pl.persistence.metadata.TypelistData;
import com.elnovio.pl.persistence.metadata.impl.ExternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that external extensions don't add new typecodes to a final typelist.
 */
public class ExtensionDoesNotExtendFinalTypelistValidator implements PostParseTypelistExtensionValidator {

  /**
   * Runs the check.
   *
   * @param extensionBeingValidated The typelist extension being checked
   * @param writableMetadataService    The Metadata Service used to look up the extended typelist
   * @param writableMetadataErrorList  List of errors to which to add errors
   */
  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated,
                       @NotNull WritableMetadataService writableMetadataService,
                       @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    // If the extended typelist cannot be found, nothing is checked here.
    // ExtensionExtendsExistingTypelist reports that case.
    TypelistData extendedTypelist = writableMetadataService.getTypelist(extensionBeingValidated.getTypelistName());
    if (extendedTypelist != null && extendedTypelist.isFinal()) {
      // Only external extensions are restricted. Internal extensions may add typecodes to a final
      // typelist.
      if (extensionBeingValidated instanceof ExternalTypelistExtensionDataImpl) {
        for (TypecodeData typecodeData : extensionBeingValidated.getTypecodes()) {
          // A code that already exists in the final typelist is allowed, so an external extension
          // may restate existing codes. Each new code produces its own error.
          if (extendedTypelist.getTypecode(typecodeData.getCode()) == null) {
            writableMetadataErrorList.add(extensionBeingValidated, "Entity.Metadata.Validation.TypelistExtensionAddsToFinalTypelist", extendedTypelist.getName(), typecodeData.getCode());
          }
        }
      }
    }
  }
}
