/*
 * Checks a string parameter against a regular expression compiled once when the validator is
 * created.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PatternConstraintValidator implements ConstraintValidator {
  private final Pattern _pattern;
  private final String _sourcePattern;

  public PatternConstraintValidator(String pattern) {
    // An invalid pattern throws PatternSyntaxException here, when the validator is built, and not
    // while a request is being validated.
    _pattern = Pattern.compile(pattern);
    _sourcePattern = pattern;
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    String testValue = (String) value;
    // find() accepts a match anywhere in the value, so "[0-9]+" accepts "a1b"; the whole value
    // must match only if the pattern is anchored.
    if (_pattern.matcher(testValue).find()) {
      return Collections.emptyList();
    } else {
      return Collections.singletonList(new ConstraintValidationError(
              "Java.REST.Runtime.Validation.Constraints.Pattern",
              rawParameter,
              _sourcePattern));
    }
  }

  public String getSourcePattern() {
    return _sourcePattern;
  }
}
