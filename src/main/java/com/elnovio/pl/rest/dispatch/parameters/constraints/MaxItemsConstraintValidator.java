/*
 * Rejects a List whose size exceeds the configured count. The value must be a List, and a size
 * equal to the maximum passes.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.List;

/**
 * ConstraintValidator that tests whether an array contains a number of items less than or equal to
 * the configured maximum.
 */
public class MaxItemsConstraintValidator implements ConstraintValidator {

  private final int _maxItems;

  public MaxItemsConstraintValidator(int maxItems) {
    _maxItems = maxItems;
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    int testValue = ((List) value).size();
    if (testValue > _maxItems) {
      // Without raw parameter text, the NoRawValue message carries only the size and the maximum,
      // e.g. 4 and 3 for a four-item list with maxItems 3.
      if (rawParameter == null) {
        return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MaxItemsNoRawValue", testValue, _maxItems));
      }
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.MaxItems", rawParameter, testValue, _maxItems));
    }
    return Collections.emptyList();
  }

  public int getMaxItems() {
    return _maxItems;
  }
}
