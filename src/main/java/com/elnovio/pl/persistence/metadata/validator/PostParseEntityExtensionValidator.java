/*
 * Contract for a post-parse check on one extension declaration, with the metadata service
 * available for lookups and problems reported only through the error list.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseEntityExtensionValidator {

  void validate(@NotNull ExtensionDataImpl extensionData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
