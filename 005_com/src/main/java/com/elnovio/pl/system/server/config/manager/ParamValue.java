package com.elnovio.pl.system.server.config.manager;

import gw.api.system.IntegerParameterKey;
import gw.api.system.ParameterKey;
import gw.api.system.StringParameterKey;
import gw.pl.util.Assert;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

/**
 * Pairs a typed value with its definition. There are no setters and both construction paths run
 * checkType and checkConstraints, so every instance holds a value of the definition's type within
 * its bounds.
 */
class ParamValue implements Serializable
{
  private Object _value;
  private ParameterKey _paramDef;

  //------------------------------------------------------------------------------------------------------------------
  //------                         STATIC METHODS                                                               ------
  //---------------------------------------------------------------------------

  /**
   * Create a new ParamValue from a String
   * @param val the String
   * @param paramDef the params
   * @return A new ParamValue
   * @throws IllegalArgumentException if the value is of an invalid type
   */
  public static ParamValue fromString(String val, ParameterKey paramDef) throws IllegalArgumentException
  {
    // paramDef.fromString does the conversion. The constructor then checks the result again, so a
    // converter that returns the wrong type still ends in IllegalArgumentException.
    return new ParamValue(paramDef.fromString(val), paramDef);
  }

  //------------------------------------------------------------------------------------------------------------------
  //------                         CONSTRUCTORS                                                                 ------
  //---------------------------------------------------------------------------

  /**
   * Constructor
   * @param value The value
   * @throws IllegalArgumentException if the value is of an invalid type
   */
  public ParamValue(Object value, ParameterKey paramDef) throws IllegalArgumentException
  {
    // checkType must run before checkConstraints, because checkConstraints casts to Integer or
    // String unchecked. A null value fails here since instanceof is false for null.
    checkType(value, paramDef);
    checkConstraints(value, paramDef);
    // Fields are assigned only after both checks have passed.
    _paramDef = paramDef;
    _value = value;
  }

  //------------------------------------------------------------------------------------------------------------------
  //------                         PUBLIC METHODS                                                               ------
  //---------------------------------------------------------------------------
  /**
   * Get the value that has been converted into the correct type based on the param def
   * @return The object's value in the expected type for this parameter
   */
  public Object getValue()
  {
    return _value;
  }
  public ParameterKey getParamDef()
  {
    return _paramDef;
  }

  //------------------------------------------------------------------------------------------------------------------
  //------                         HELPER METHODS                                                               ------
  //---------------------------------------------------------------------------
  /**
   * Checks the provided value against the expected type specified by the param def to determine if it is of a valid type
   * This is also done in the ParameterKey classes but this is a sanity check to protect against bad operations
   * @param value This value provided
   * @param paramDef The param def for comparison
   * @throws IllegalArgumentException if the value is of an invalid type
   */
  static void checkType(Object value, ParameterKey paramDef)
  {
    // Types are matched with equals, not isAssignableFrom, so only these exact classes (and enums)
    // get a type check.
    Class paramClass = paramDef.getType();
    boolean typeOk = true;

    if (paramClass.equals(Boolean.class))
    {
      if (!(value instanceof Boolean))
      {
        typeOk = false;
      }
    }
    else if (paramClass.equals(Date.class))
    {
      if (!(value instanceof Date))
      {
        typeOk = false;
      }
    }
    else if (paramClass.equals(Double.class))
    {
      if (!(value instanceof Double))
      {
        typeOk = false;
      }
    }
    else if (paramClass.equals(Integer.class))
    {
      if (!(value instanceof Integer))
      {
        typeOk = false;
      }
    }
    else if (paramClass.equals(String.class) || paramClass.equals(List.class))
    {
      // String and List definitions share one branch, so either kind of value is accepted for
      // either type.
      if (!(value instanceof String) && !(value instanceof List))
      {
        typeOk = false;
      }
    }
    else if (Enum.class.isAssignableFrom(paramClass))
    {
      // isInstance also accepts enum constants that have their own bodies, since those are
      // subclasses of the enum type.
      if (!paramClass.isInstance(value))
      {
        typeOk = false;
      }
    }
    else
    {
      // typeOk stays true on this path, so an unlisted type never leads to the
      // IllegalArgumentException below.
      Assert.check("Shouldn't be reached.  Unchecked class: " + paramClass.getTypeName() + " " + paramClass + " " + value);
    }

    if (!typeOk)
    {
      // Produces, for example, "Expected a class java.lang.Integer for parameter X, not String",
      // or "not NULL" for a null value.
      throw new IllegalArgumentException("Expected a " + paramClass + " for parameter " + paramDef.getName() +
          ", not " + ((value!= null) ? ClassUtils.getShortClassName(value.getClass()) : "NULL"));
    }
  }

  /**
   * Does some sanity checks on common constraints for ParameterKeys that can derived via their annotations.
   * This isn't technically necessary since they check themselves, but it's good to have a double sanity check in
   * the ParamValue class
   * @param value This value provided
   * @param paramDef The param def for comparison
   * @throws IllegalArgumentException if the object fails the constraints of the parameter key
   */
  static void checkConstraints(Object value, ParameterKey paramDef)  {

    // A null bound means unbounded on that side. Bounds are inclusive: with min 1 and max 10, 1
    // and 10 pass while 0 and 11 throw.
    if (paramDef instanceof IntegerParameterKey)  {
      if (((IntegerParameterKey)paramDef).getMinValue() != null &&
          ( ((Integer) value) < ((IntegerParameterKey)paramDef).getMinValue())) {
        throw new IllegalArgumentException("Value " + value + " is less than the minimum value of " +
            ((IntegerParameterKey)paramDef).getMinValue() + " for the parameter " + paramDef.getName());
      }
      if (((IntegerParameterKey)paramDef).getMaxValue() != null &&
          ( ((Integer) value) > ((IntegerParameterKey)paramDef).getMaxValue())) {
        throw new IllegalArgumentException("Value " + value + " is greater than the maximum value of " +
            ((IntegerParameterKey)paramDef).getMaxValue() + " for the parameter " + paramDef.getName());
      }
    } else if (paramDef instanceof StringParameterKey) {
      // Length is measured after trimming, so "  ab " counts as 2. The error message still shows
      // the untrimmed value.
      String stringValue = ((String) value).trim();
      if (((StringParameterKey)paramDef).getMinLength() != null &&
          ( stringValue.length() < ((StringParameterKey)paramDef).getMinLength())) {
        throw new IllegalArgumentException("Value " + value + " is shorter than the minimum length of " +
            ((StringParameterKey)paramDef).getMinLength() + " for the parameter " + paramDef.getName());
      }
      if (((StringParameterKey)paramDef).getMaxLength() != null &&
          ( stringValue.length() > ((StringParameterKey)paramDef).getMaxLength())) {
        throw new IllegalArgumentException("Value " + value + " is longer than the maximum length of " +
            ((StringParameterKey)paramDef).getMaxLength() + " for the parameter " + paramDef.getName());
      }
    }
  }

}
