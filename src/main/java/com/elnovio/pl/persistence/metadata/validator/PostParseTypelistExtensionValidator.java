/*
 * Declares the single check that runs on a parsed typelist extension. Each check receives the
 * metadata service and a shared error list to record problems in.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * A validator to validate typelistExtension definitions in the data model.
 */
public interface PostParseTypelistExtensionValidator
{
  /**
   * Reports problems only by adding them to the error list, since the method returns nothing.
   */
  void validate( @NotNull TypelistExtensionDataImpl extensionToValidate,
                 @NotNull WritableMetadataService writableMetadataService,
                 @NotNull WritableMetadataErrorList writableMetadataErrorList );
}
