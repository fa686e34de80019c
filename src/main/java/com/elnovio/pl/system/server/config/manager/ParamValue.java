/*
 * Holds a parameter value together with its ParameterKey definition, validated at construction.
 * The value's runtime type must fit the key's declared type, then the key's integer range or
 * string length limits are enforced. fromString first converts text through the key and then runs
 * the same checks. Any failure throws IllegalArgumentException before the fields are set.
 */
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.IntegerParameterKey;
import gw.api.system.ParameterKey;
import gw.api.system.StringParameterKey;
import gw.pl.util.Assert;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ClassUtils;

class ParamValue implements Serializable {
  private Object _value;
  private ParameterKey _paramDef;

  /**
   * The type check must come first, because checkConstraints casts to Integer or String and would
   * otherwise throw ClassCastException.
   */
  public ParamValue(Object value, ParameterKey paramDef) throws IllegalArgumentException {
    checkType(value, paramDef);
    checkConstraints(value, paramDef);
    _paramDef = paramDef;
    _value = value;
  }

  public static ParamValue fromString(String value, ParameterKey paramDef) throws IllegalArgumentException {
    return new ParamValue(paramDef.fromString(value), paramDef);
  }

  public Object getValue() {
    return _value;
  }

  public ParameterKey getParamDef() {
    return _paramDef;
  }

  /**
   * Throws an exception if the type of the value doesn't match the type specified by the param key.
   */
  static void checkType(Object value, ParameterKey paramDef) {
    // Key types are matched by equality, except enums, which use assignability; any other type
    // falls through to the assertion branch.
    Class paramClass = paramDef.getType();
    boolean typeOk = true;
    if (paramClass.equals(Boolean.class)) {
      if (!(value instanceof Boolean)) {
        typeOk = false;
      }
    } else if (paramClass.equals(Date.class)) {
      if (!(value instanceof Date)) {
        typeOk = false;
      }
    } else if (paramClass.equals(Double.class)) {
      if (!(value instanceof Double)) {
        typeOk = false;
      }
    } else if (paramClass.equals(Integer.class)) {
      if (!(value instanceof Integer)) {
        typeOk = false;
      }
    } else if (paramClass.equals(String.class) ||
               paramClass.equals(List.class)) {
      if (!(value instanceof String) &&
          !(value instanceof List)) {
        typeOk = false;
      }
    } else if (paramClass.equals(Set.class)) {
      if (!paramClass.isInstance(value)) {
        typeOk = false;
      }
    } else if (Enum.class.isAssignableFrom(paramClass)) {
      if (!paramClass.isInstance(value)) {
        typeOk = false;
      }
    } else {
      // In this branch typeOk stays true, so any failure comes only from Assert.check itself.
      Assert.check("Shouldn't be reached.  Unchecked class: " + paramClass.getTypeName() + " " + paramClass + " " + value);
    }

    // A null value fails every instanceof or isInstance test, and the message then reports "NULL".
    if (!typeOk) {
      throw new IllegalArgumentException("Expected a " + paramClass + " for parameter " +
          paramDef.getName() + ", not " + (value != null ? ClassUtils.getShortClassName(value.getClass()) : "NULL"));
    }
  }

  /**
   * Throws an exception if the value doesn't meet the constraints specified by the param key.
   */
  static void checkConstraints(Object value, ParameterKey paramDef) {
    // Both limits are inclusive and a null limit is skipped; with min 1 and max 10, the values 1
    // and 10 pass while 0 and 11 throw.
    if (paramDef instanceof IntegerParameterKey) {
      if (((IntegerParameterKey) paramDef).getMinValue() != null &&
          ((Integer) value).intValue() < ((IntegerParameterKey) paramDef).getMinValue().intValue()) {
        throw new IllegalArgumentException("Value " + value + " is less than the minimum value of " +
            ((IntegerParameterKey) paramDef).getMinValue() + " for the parameter " +
            paramDef.getName());
      }
      if (((IntegerParameterKey) paramDef).getMaxValue() != null &&
          ((Integer) value).intValue() > ((IntegerParameterKey) paramDef).getMaxValue().intValue()) {
        throw new IllegalArgumentException("Value " + value + " is greater than the maximum value of " +
            ((IntegerParameterKey) paramDef).getMaxValue() + " for the parameter " +
            paramDef.getName());
      }
    } else if (paramDef instanceof StringParameterKey) {
      // Length is measured after trimming, so "  ab  " counts as 2 characters, but the error
      // message shows the untrimmed value.
      String stringValue = ((String) value).trim();
      if (((StringParameterKey) paramDef).getMinLength() != null &&
          stringValue.length() < ((StringParameterKey) paramDef).getMinLength().intValue()) {
        throw new IllegalArgumentException("Value " + value + " is shorter than the minimum length of " +
            ((StringParameterKey) paramDef).getMinLength() + " for the parameter " +
            paramDef.getName());
      }
      if (((StringParameterKey) paramDef).getMaxLength() != null &&
          stringValue.length() > ((StringParameterKey) paramDef).getMaxLength().intValue()) {
        throw new IllegalArgumentException("Value " + value + " is longer than the maximum length of " +
            ((StringParameterKey) paramDef).getMaxLength() + " for the parameter " +
            paramDef.getName());
      }
    }
  }
}
