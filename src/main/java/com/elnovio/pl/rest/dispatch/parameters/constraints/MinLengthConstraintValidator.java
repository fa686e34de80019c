package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.List;

/**
 * ConstraintValidator that tests whether a String is longer than or equal to the configured minimum length.
 */
public class MinLengthConstraintValidator implements ConstraintValidator {

  private final int _minLength;

  public MinLengthConstraintValidator(int minLength) {
    _minLength = minLength;
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    if (value == null) {
      // Null values are not length-checked.
      return Collections.emptyList();
    }
    // length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
    // counts as 2. An empty string passes only a minimum of 0.
    int testValue = ((String) value).length();
    if (testValue < _minLength) {
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MinLength", rawParameter, _minLength));
    }
    return Collections.emptyList();
  }

  public int getMinLength() {
    return _minLength;
  }

}
