/*
 * Reports an internal typelist extension whose declaring file path does not end in "tix", unless
 * its declaration location is marked as generated.
 */
package com.elnovio.pl.persistence.metadata.validator.typelist.extension;

import com.elnovio.pl.persistence.metadata.impl.InternalTypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseTypelistExtensionValidator;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that non-generated internal typelist extensions are declared in a file ending in "tix".
 */
public class InternalExtensionFileExtensionValidator implements PostParseTypelistExtensionValidator {

  @Override
  public void validate(@NotNull TypelistExtensionDataImpl extensionBeingValidated, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    if (extensionBeingValidated instanceof InternalTypelistExtensionDataImpl) {
      if (!extensionBeingValidated.getDeclLocation().isGenerated()) {
        // The check is a plain string suffix with no dot, so a path ending "types.tix" passes
        // while one ending "types.tix.bak" is reported.
        if (!extensionBeingValidated.getDeclLocation().path().endsWith("tix")) {
          writableMetadataErrorList.add(extensionBeingValidated, "Entity.Metadata.Validation.InternalTypelistExtensionWrongFile", extensionBeingValidated.getTypelistName());
        }
      }
    }
  }
}
