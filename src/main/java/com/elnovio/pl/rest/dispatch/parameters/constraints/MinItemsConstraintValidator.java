/*
 * Rejects a List holding fewer items than the configured count. The value must be a List, and a
 * minimum of zero lets every list pass, including an empty one.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.List;

/**
 * ConstraintValidator that tests whether an array contains a number of items more than or equal to
 * the configured minimum.
 */
public class MinItemsConstraintValidator implements ConstraintValidator {

  private final int _minItems;

  public MinItemsConstraintValidator(int minItems) {
    _minItems = minItems;
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    int testValue = ((List) value).size();
    if (testValue < _minItems) {
      // Without raw parameter text, the NoRawValue key is used with just the size and the minimum,
      // e.g. 0 and 1 for an empty list with minItems 1.
      if (rawParameter == null) {
        return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MinItemsNoRawValue", testValue, _minItems));
      }
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MinItems", rawParameter, testValue, _minItems));
    }
    return Collections.emptyList();
  }

  public int getMinItems() {
    return _minItems;
  }
}
