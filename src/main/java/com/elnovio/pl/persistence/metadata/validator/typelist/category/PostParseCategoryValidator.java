package com.elnovio.pl.persistence.metadata.validator.typelist.category;

import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.typelist.TypelistContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Validator run post-parse for a {@link CategoryDataImpl}.
 */
public interface PostParseCategoryValidator {

  /**
   * Validates a {@link CategoryDataImpl}.
   *
   * @param categoryDataToValidate The data being checked
   * @param typelistContainer      The typelist container with which to check
   * @param writableMetadataService   The Metadata Service used to look up metadata
   * @param writableMetadataErrorList List of errors to which to add errors
   */
  void validate(@NotNull CategoryDataImpl categoryDataToValidate, @NotNull TypelistContainer typelistContainer, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList);
}
