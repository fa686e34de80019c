/*
 * Holds one configuration parameter value together with its key definition, and accepts the value
 * only if it passes validation. The constructor checks the value's type against the key's declared
 * type, then checks the key's bounds, throwing IllegalArgumentException on failure. fromString
 * first parses text through the key's own fromString and then runs the same checks.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.util.Assert;

import gw.api.system.IntegerParameterKey;
import gw.api.system.ParameterKey;
import gw.api.system.StringParameterKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

/**
 * @see ParameterMap
 */
class ParamValue
    implements Serializable
{
  private Object _value;
  private ParameterKey _paramDef;

  public ParamValue(Object value, ParameterKey paramDef)
      throws IllegalArgumentException
  {
    // Both checks run before any field is assigned, so a rejected value never yields an instance.
    checkType(value, paramDef);
    checkConstraints(value, paramDef);
    _paramDef = paramDef;
    _value = value;
  }

  public static ParamValue fromString(String value, ParameterKey paramDef)
      throws IllegalArgumentException
  {
    return new ParamValue(paramDef.fromString(value), paramDef);
  }

  public Object getValue()
  {
    return _value;
  }

  public ParameterKey getParamDef()
  {
    return _paramDef;
  }

  /**
   * Boolean, Date, Double and Integer keys accept only that exact wrapper, while String and List
   * keys accept either a String or a List. A null value fails every instanceof test and is
   * reported as "NULL".
   */
  static void checkType(Object value, ParameterKey paramDef)
  {
    Class paramClass = paramDef.getType();
    boolean typeOk = true;
    if (paramClass.equals(Boolean.class))
    {
      if (!(value instanceof Boolean))
        typeOk = false;
    }
    else if (paramClass.equals(Date.class))
    {
      if (!(value instanceof Date))
        typeOk = false;
    }
    else if (paramClass.equals(Double.class))
    {
      if (!(value instanceof Double))
        typeOk = false;
    }
    else if (paramClass.equals(Integer.class))
    {
      if (!(value instanceof Integer))
        typeOk = false;
    }
    else if (paramClass.equals(String.class) || paramClass.equals(List.class))
    {
      if (!(value instanceof String) && !(value instanceof List))
        typeOk = false;
    }
    else
    {
      Assert.check("Shouldn't be reached");
    }

    if (!typeOk)
    {
      throw new IllegalArgumentException("Expected a " + paramClass
          + " for parameter " + paramDef.getName()
          + ", not "
          + (value != null ? ClassUtils.getShortClassName(value.getClass())
          : "NULL"));
    }
  }

  /**
   * Bounds are inclusive: with min 1 and max 10, a value of 10 passes and 11 throws "greater
   * than". A null bound skips that check. A String passes when its length equals maxLength and
   * fails only when it is longer.
   */
  static void checkConstraints(Object value, ParameterKey paramDef)
  {
    if (paramDef instanceof IntegerParameterKey)
    {
      if (((IntegerParameterKey) paramDef).getMinValue() != null)
      {
        if (((Integer) value).intValue() < ((IntegerParameterKey) paramDef).getMinValue().intValue())
        {
          throw new IllegalArgumentException("Value " + value
              + " is less than the minimum value of "
              + ((IntegerParameterKey) paramDef).getMinValue()
              + " for the parameter " + paramDef.getName());
        }
      }
      if (((IntegerParameterKey) paramDef).getMaxValue() != null)
      {
        if (((Integer) value).intValue() > ((IntegerParameterKey) paramDef).getMaxValue().intValue())
        {
          throw new IllegalArgumentException("Value " + value
              + " is greater than the maximum value of "
              + ((IntegerParameterKey) paramDef).getMaxValue()
              + " for the parameter " + paramDef.getName());
        }
      }
    }
    else if (paramDef instanceof StringParameterKey)
    {
      if (((StringParameterKey) paramDef).getMaxLength() != null)
      {
        if (((String) value).length() > ((StringParameterKey) paramDef).getMaxLength().intValue())
        {
          throw new IllegalArgumentException("Value " + value
              + " is is longer than the maximum length of "
              + ((StringParameterKey) paramDef).getMaxLength()
              + " for the parameter " + paramDef.getName());
        }
      }
    }
  }

}
