package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.List;

/**
 * ConstraintValidator that tests whether a String is shorter than or equal to the configured maximum length.
 */
public class MaxLengthConstraintValidator implements ConstraintValidator {

  private final int _maxLength;

  public MaxLengthConstraintValidator(int maxLength) {
    _maxLength = maxLength;
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    if (value == null) {
      // Null values are not length-checked.
      return Collections.emptyList();
    }
    // length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
    // counts as 2 toward the maximum.
    int testValue = ((String) value).length();
    if (testValue > _maxLength) {
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MaxLength", rawParameter, _maxLength));
    }
    return Collections.emptyList();
  }

  public int getMaxLength() {
    return _maxLength;
  }
}
