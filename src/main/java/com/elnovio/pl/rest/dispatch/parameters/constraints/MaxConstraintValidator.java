/*
 * Rejects numbers above a configured maximum, or at or above it when exclusive. The constructor
 * picks one comparison method by the bound's boxed type and stores it in _compare, and
 * validateValue turns a true result into a single error. Each comparison casts both sides to the
 * bound's type, so the checked value must be boxed the same way as the bound.
 */
package com.elnovio.pl.rest.dispatch.parameters.constraints;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * ConstraintValidator that tests whether a value is not greater than the
 * configured maximum, including when the 'exclusiveMaximum' flag is used.
 */
public class MaxConstraintValidator implements ConstraintValidator {

  private final Number _maxValue;
  private final boolean _exclusive;
  /**
   * Returns true when the value breaks the bound, not when it passes.
   */
  private final Function<Object, Boolean> _compare;

  public MaxConstraintValidator(Number maxValue, boolean exclusive) {
    _maxValue = maxValue;
    _exclusive = exclusive;

    // Only Integer, BigDecimal, Float, Double, Long and BigInteger bounds are supported. Any other
    // Number makes construction throw IllegalArgumentException.
    if (maxValue instanceof Integer) {
      if (_exclusive) {
        _compare = this::compareIntsExclusive;
      } else {
        _compare = this::compareInts;
      }
    } else if (maxValue instanceof BigDecimal) {
      if (_exclusive) {
        _compare = this::compareBigDecimalsExclusive;
      } else {
        _compare = this::compareBigDecimals;
      }
    } else if (maxValue instanceof Float) {
      if (_exclusive) {
        _compare = this::compareFloatsExclusive;
      } else {
        _compare = this::compareFloats;
      }
    } else if (maxValue instanceof Double) {
      if (_exclusive) {
        _compare = this::compareDoublesExclusive;
      } else {
        _compare = this::compareDoubles;
      }
    } else if (maxValue instanceof Long) {
      if (_exclusive) {
        _compare = this::compareLongsExclusive;
      } else {
        _compare = this::compareLongs;
      }
    } else if (maxValue instanceof BigInteger) {
      if (_exclusive) {
        _compare = this::compareBigIntegersExclusive;
      } else {
        _compare = this::compareBigIntegers;
      }
    } else {
      throw new IllegalArgumentException("Unexpected maxValue type " + maxValue);
    }
  }

  @Override
  public List<ConstraintValidationError> validateValue(String rawParameter, Object value) {
    // With a bound of 10, a value of 10 passes when inclusive because 10 > 10 is false. It fails
    // when exclusive because 10 >= 10 is true, and gets the ExclusiveMax message with 10 as the
    // parameter.
    if (_compare.apply(value)) {
      if (_exclusive) {
        return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.ExclusiveMax", rawParameter, _maxValue));
      }
      return Collections.singletonList(new ConstraintValidationError("Java.REST.Runtime.Validation.Constraints.Max", rawParameter, _maxValue));
    }
    return Collections.emptyList();
  }

  public Number getMaxValue() {
    return _maxValue;
  }

  public boolean isExclusive() {
    return _exclusive;
  }

  private boolean compareInts(Object value) {
    return (Integer) value > (Integer) _maxValue;
  }

  private boolean compareIntsExclusive(Object value) {
    return (Integer) value >= (Integer) _maxValue;
  }

  /**
   * Any comparison with NaN is false, so a NaN float or double passes both the inclusive and
   * exclusive forms.
   */
  private boolean compareFloats(Object value) {
    return (Float) value > (Float) _maxValue;
  }

  private boolean compareFloatsExclusive(Object value) {
    return (Float) value >= (Float) _maxValue;
  }

  private boolean compareDoubles(Object value) {
    return (Double) value > (Double) _maxValue;
  }

  private boolean compareDoublesExclusive(Object value) {
    return (Double) value >= (Double) _maxValue;
  }

  private boolean compareLongs(Object value) {
    return (Long) value > (Long) _maxValue;
  }

  private boolean compareLongsExclusive(Object value) {
    return (Long) value >= (Long) _maxValue;
  }

  /**
   * compareTo ignores BigDecimal scale, so 2.00 is equal to a maximum of 2.0 and is not above it.
   */
  private boolean compareBigIntegers(Object value) {
    return ((BigInteger) value).compareTo((BigInteger) _maxValue) > 0;
  }

  private boolean compareBigIntegersExclusive(Object value) {
    return ((BigInteger) value).compareTo((BigInteger) _maxValue) >= 0;
  }

  private boolean compareBigDecimals(Object value) {
    return ((BigDecimal) value).compareTo((BigDecimal) _maxValue) > 0;
  }

  private boolean compareBigDecimalsExclusive(Object value) {
    return ((BigDecimal) value).compareTo((BigDecimal) _maxValue) >= 0;
  }
}
