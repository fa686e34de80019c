/*
 * Checks that a parameter value is an exact multiple of a fixed base value, choosing a comparison
 * routine once from the base value's runtime type. The value passed to validateValue must be the
 * same boxed type as the base, because each routine casts both to that type.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class MultipleOfConstraintValidator implements ConstraintValidator {
  private final Number _baseValue;
  private final Function<Object, Boolean> _compare;

  /**
   * baseValue determines which form of compareXXX() is used to compare values.
   * We support both fixed and floating point values, but there is no mechanism
   * to decide whether to compare float vs double vs BigDecimal.
   */
  public MultipleOfConstraintValidator(Number baseValue) {
    _baseValue = baseValue;
    // The chosen routine is stored in a field, so validateValue never repeats this type test.
    if (baseValue instanceof Integer) {
      _compare = this::compareInts;
    } else if (baseValue instanceof BigDecimal) {
      _compare = this::compareBigDecimals;
    } else if (baseValue instanceof Float) {
      _compare = this::compareFloats;
    } else if (baseValue instanceof Double) {
      _compare = this::compareDoubles;
    } else if (baseValue instanceof Long) {
      _compare = this::compareLongs;
    } else if (baseValue instanceof BigInteger) {
      _compare = this::compareBigIntegers;
    } else {
      throw new IllegalArgumentException("Unexpected baseValue type " + baseValue);
    }
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    // A passing value yields an empty list; a failing one yields a single error that carries the
    // raw text and the base value.
    if (_compare.apply(value)) {
      return Collections.emptyList();
    } else {
      return Collections.singletonList(new ConstraintValidationError(
              "Java.REST.Runtime.Validation.Constraints.MultipleOf",
              rawParameter,
              _baseValue));
    }
  }

  public Number getBaseValue() {
    return _baseValue;
  }

  private boolean compareInts(Object value) {
    // A zero base makes the remainder throw ArithmeticException instead of producing an error.
    return ((Integer) value) % ((Integer) _baseValue) == 0;
  }

  private boolean compareLongs(Object value) {
    return ((Long) value) % ((Long) _baseValue) == 0L;
  }

  private boolean compareFloats(Object value) {
    float v = (Float) value;
    float b = (Float) _baseValue;
    // The exact remainder often fails for decimals: 0.3f % 0.1f is about 7.45e-9, while
    // BigDecimal("0.3") remainder BigDecimal("0.1") is 0.0, so the value passes. The finite and
    // non-zero checks keep NaN, infinity and a zero divisor away from BigDecimal.
    return v % b == 0.0F || (Float.isFinite(v) && Float.isFinite(b) && b != 0.0F
        && new BigDecimal(Float.toString(v)).remainder(new BigDecimal(Float.toString(b))).signum() == 0);
  }

  private boolean compareDoubles(Object value) {
    double v = (Double) value;
    double b = (Double) _baseValue;
    // With doubles, 0.3 % 0.1 gives 0.09999999999999998, but BigDecimal.valueOf works on the
    // shortest decimal text, giving 0.3 and 0.1 with a remainder of 0.
    return v % b == 0.0 || (Double.isFinite(v) && Double.isFinite(b) && b != 0.0
        && BigDecimal.valueOf(v).remainder(BigDecimal.valueOf(b)).signum() == 0);
  }

  private boolean compareBigIntegers(Object value) {
    return ((BigInteger) value).remainder((BigInteger) _baseValue).compareTo(BigInteger.ZERO) == 0;
  }

  private boolean compareBigDecimals(Object value) {
    // compareTo is used instead of equals, so a zero remainder of any scale, such as 0.00, still
    // counts as zero.
    return ((BigDecimal) value).remainder((BigDecimal) _baseValue).compareTo(BigDecimal.ZERO) == 0;
  }
}
