/*
 * Checks a runtime value against a fixed set of converted allowed values, and uses a display
 * string built from the raw configured values in its error message.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * ConstraintValidator that tests whether the provided value is one of a set of allowed values.
 */
public class EnumConstraintValidator implements ConstraintValidator {

  private final Set<Object> _allowedValues;
  private final String _allowedValuesString;

  public EnumConstraintValidator(Set<Object> allowedValues, List<Object> rawAllowedValues) {
    // Guava's ImmutableSet copy cannot be changed through getAllowedValues and rejects null
    // elements.
    _allowedValues = ImmutableSet.copyOf(allowedValues);
    _allowedValuesString = concatRawAllowedValues(rawAllowedValues);
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    // Membership relies on equals and hashCode, so the value must have the same runtime type as
    // the converted values.
    if (!_allowedValues.contains(value)) {
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.Enum", rawParameter, _allowedValuesString));
    }
    return Collections.emptyList();
  }

  public Set<Object> getAllowedValues() {
    return _allowedValues;
  }

  public String getAllowedValuesString() {
    return _allowedValuesString;
  }

  /**
   * Sorting needs mutually comparable raw values, e.g. "b", "a" gives ["a", "b"] with quotes kept.
   */
  private String concatRawAllowedValues(List<Object> rawAllowedValues) {
    return "[" +
           rawAllowedValues.stream()
             .sorted()
             .map(this::convertToString)
             .collect(Collectors.joining(", ")) + "]";
  }

  private String convertToString(Object rawValue) {
    if (rawValue instanceof String) {
      return "\"" + rawValue + "\"";
    } else if (rawValue instanceof BigDecimal) {
      return ((BigDecimal) rawValue).toPlainString();
    } else {
      return rawValue.toString();
    }

  }
}
