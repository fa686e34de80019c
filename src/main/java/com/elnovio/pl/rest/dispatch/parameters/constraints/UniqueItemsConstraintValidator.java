/*
 * Reports an error when a list parameter contains duplicate items, judged by equals and hashCode.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniqueItemsConstraintValidator implements ConstraintValidator {
  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    List listValue = (List) value;
    // Duplicates collapse in the set: [1, 2, 2] has size 3 but the set has size 2, so it fails.
    Set setValue = new HashSet(listValue);
    if (listValue.size() != setValue.size()) {
      // With no raw text available, a message key that takes no argument is used.
      if (rawParameter == null) {
        return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.UniqueItemsNoRawValue"));
      } else {
        return Collections.singletonList(new ConstraintValidationError(
                "Java.REST.Runtime.Validation.Constraints.UniqueItems",
                rawParameter));
      }
    }
    return Collections.emptyList();
  }
}
