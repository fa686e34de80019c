/*
 * Rejects numbers below a configured minimum, or at or below it when exclusive. A comparison
 * method matching the bound's boxed type is chosen once in the constructor and kept in _compare,
 * and validateValue reports a single error when it returns true. Both sides are cast to the
 * bound's type, so the value must be boxed the same way as the bound.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * ConstraintValidator that tests whether a value is not less than the
 * configured minimum, including when the 'exclusiveMinimum' flag is used.
 */
public class MinConstraintValidator implements ConstraintValidator {

  private final Number _minValue;
  private final boolean _exclusive;
  /**
   * Returns true when the value violates the minimum.
   */
  private final Function<Object, Boolean> _compare;

  public MinConstraintValidator(Number minValue, boolean exclusive) {
    _minValue = minValue;
    _exclusive = exclusive;

    // Six bound types are accepted: Integer, BigDecimal, Double, Float, Long and BigInteger.
    // Anything else throws IllegalArgumentException, so the bound handed in must already be one of
    // these.
    if (minValue instanceof Integer) {
      if (_exclusive) {
        _compare = this::compareIntsExclusive;
      } else {
        _compare = this::compareInts;
      }
    } else if (minValue instanceof BigDecimal) {
      if (_exclusive) {
        _compare = this::compareBigDecimalsExclusive;
      } else {
        _compare = this::compareBigDecimals;
      }
    } else if (minValue instanceof Double) {
      if (_exclusive) {
        _compare = this::compareDoublesExclusive;
      } else {
        _compare = this::compareDoubles;
      }
    } else if (minValue instanceof Float) {
      if (_exclusive) {
        _compare = this::compareFloatsExclusive;
      } else {
        _compare = this::compareFloats;
      }
    } else if (minValue instanceof Long) {
      if (_exclusive) {
        _compare = this::compareLongsExclusive;
      } else {
        _compare = this::compareLongs;
      }
    } else if (minValue instanceof BigInteger) {
      if (_exclusive) {
        _compare = this::compareBigIntegersExclusive;
      } else {
        _compare = this::compareBigIntegers;
      }
    } else {
      throw new IllegalArgumentException("Unexpected minValue type " + minValue);
    }
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    // With a minimum of 0 and exclusive set, a value of 0 is rejected (0 <= 0) with the
    // ExclusiveMin message. The inclusive form accepts it (0 < 0 is false), and -1 fails in either
    // form.
    if (_compare.apply(value)) {
      if (_exclusive) {
        return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.ExclusiveMin", rawParameter, _minValue));
      }
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.Min", rawParameter, _minValue));
    }
    return Collections.emptyList();
  }

  public Number getMinValue() {
    return _minValue;
  }

  public boolean isExclusive() {
    return _exclusive;
  }

  private boolean compareInts(Object value) {
    return (Integer) value < (Integer) _minValue;
  }

  private boolean compareIntsExclusive(Object value) {
    return (Integer) value <= (Integer) _minValue;
  }

  private boolean compareLongs(Object value) {
    return (Long) value < (Long) _minValue;
  }

  private boolean compareLongsExclusive(Object value) {
    return (Long) value <= (Long) _minValue;
  }

  private boolean compareBigIntegers(Object value) {
    return ((BigInteger) value).compareTo((BigInteger) _minValue) < 0;
  }

  private boolean compareBigIntegersExclusive(Object value) {
    return ((BigInteger) value).compareTo((BigInteger) _minValue) <= 0;
  }

  /**
   * compareTo ignores BigDecimal scale, so 1.50 is not below a minimum of 1.5.
   */
  private boolean compareBigDecimals(Object value) {
    return ((BigDecimal) value).compareTo((BigDecimal) _minValue) < 0;
  }

  private boolean compareBigDecimalsExclusive(Object value) {
    return ((BigDecimal) value).compareTo((BigDecimal) _minValue) <= 0;
  }

  /**
   * NaN is never less than, or equal to, anything, so a NaN float or double passes the minimum
   * check.
   */
  private boolean compareFloats(Object value) {
    return (Float) value < (Float) _minValue;
  }

  private boolean compareFloatsExclusive(Object value) {
    return (Float) value <= (Float) _minValue;
  }

  private boolean compareDoubles(Object value) {
    return (Double) value < (Double) _minValue;
  }

  private boolean compareDoublesExclusive(Object value) {
    return (Double) value <= (Double) _minValue;
  }
}
