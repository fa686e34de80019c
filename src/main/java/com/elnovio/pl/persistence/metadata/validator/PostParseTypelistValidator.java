/*
 * Declares the single check that runs on a parsed typelist. Each check gets the metadata service
 * and a shared error list for recording problems.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.TypelistDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

/**
 * A validator to validate typelist definitions in the data model.
 */
public interface PostParseTypelistValidator
{
  /**
   * Results come back only through entries added to writableMetadataErrorList.
   */
  void validate( @NotNull TypelistDataImpl typelistToValidate,
                 @NotNull WritableMetadataService writableMetadataService,
                 @NotNull WritableMetadataErrorList writableMetadataErrorList);
}
