/*
 * Contract for a post-parse check on one delegate declaration; it returns nothing and reports
 * problems only by adding to the error list.
 */
package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;

import org.jetbrains.annotations.NotNull;

public interface PostParseDelegateValidator {
  void validate(@NotNull DelegateDataImpl delegateData, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList errorList);
}
