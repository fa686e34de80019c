package com.elnovio.pl.persistence.metadata.validator;

import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.entity.ColumnNamesAreUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.DateTimeOrderingFieldNameValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.FieldNamesAreUniqueValidator;
import com.elnovio.pl.persistence.metadata.validator.entity.ImplementedDelegateValidator;

import org.jetbrains.annotations.NotNull;

public class DelegateValidatorSet {
  /**
   * Delegate-level checks, called in this order on the same delegate. No result is consulted, so
   * each check runs even when earlier ones added errors.
   */
  private final PostParseDelegateValidator[] _validators = new PostParseDelegateValidator[] {
  // Test to see that that there are no duplicate column names in the underlying table
  new ColumnNamesAreUniqueValidator(),

  // Make sure the delegate has a dateadded and dateupdated field
  new DateTimeOrderingFieldNameValidator(),

  // Check the parts of the Delegate metadata file (name, type, directory) for correctness.
  new DelegateFileValidator(),

  // Make sure the delegate has an implementor
  new ImplementedDelegateValidator(),

  // Test to see that there are no duplicate field names in the delegate
  new FieldNamesAreUniqueValidator()
  };

  /**
   * Runs only the five validators above on the delegate as a whole. Field-level checks are made
   * separately by DelegateFieldValidatorSet.
   */
  public void validate(@NotNull DelegateDataImpl delegateToValidate, @NotNull WritableMetadataService writableMetadataService, @NotNull WritableMetadataErrorList writableMetadataErrorList) {
    for (PostParseDelegateValidator validator : _validators) {
      validator.validate(delegateToValidate, writableMetadataService, writableMetadataErrorList);
    }
  }
}
