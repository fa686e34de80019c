/*
 * Stores one value of several Java types on a Parameter entity by writing it to the matching typed
 * field and recording a ParameterType code, then reads it back by branching on that code. setValue
 * and getValue must keep the same code-to-field mapping. The Parameter given to the constructor is
 * handed to the superclass and reached again through getOwner.
 */
package com.elnovio.pl.domain.parameter.impl;

import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import entity.Parameter;

import java.util.Date;

import typekey.ParameterType;

public class ParameterImpl extends AbstractEditableRetireableBeanProxy implements ParameterInternalMethods {
  public ParameterImpl(final Parameter instance) {
    super(instance);
  }

  /**
   * Narrows the superclass owner to Parameter so the typed setters and getters below can be called
   * on it.
   */
  protected Parameter getOwner() {
    return (Parameter) super.getOwner();
  }

  public void setValue(Object value) {
    // A null value is ignored, so neither a field nor the type code changes and getValue keeps
    // returning the earlier value.
    if (value != null) {
      if (value instanceof String) {
        String str = (String) value;
        // Strings longer than 255 characters go to the long-text field: a 300-character string is
        // stored under TC_LONGTEXT, and a 255-character one under TC_STRING.
        if (str.length() > 255) {
          getOwner().setLongTextValue(str);
          // Only the field named by the new code is written, and a field set earlier under another
          // code is left in place; getValue never reads it because it follows the current code.
          getOwner().setParameterType(ParameterType.TC_LONGTEXT.get());
        } else {
          getOwner().setStringValue(str);
          getOwner().setParameterType(ParameterType.TC_STRING.get());
        }
      } else if (value instanceof Date) {
        getOwner().setDateValue((java.util.Date) value);
        getOwner().setParameterType(ParameterType.TC_DATETIME.get());
      } else if (value instanceof Integer) {
        getOwner().setIntValue((Integer) value);
        getOwner().setParameterType(ParameterType.TC_INTEGER.get());
      } else if (value instanceof Boolean) {
        getOwner().setBooleanValue((Boolean) value);
        getOwner().setParameterType(ParameterType.TC_BOOLEAN.get());
      } else {
        // Any other type, such as Long or Double, is rejected, and the message names its class.
        throw new IllegalArgumentException("Object is not of a supported type and cannot be persisted to a Parameter: class-> " + value.getClass());
      }
    }
  }

  /**
   * Reads the one field selected by the stored type code. If the code is none of the five handled
   * here, or is unset, the result is null.
   */
  public Object getValue() {
    if (ParameterType.TC_STRING.get().equals(getOwner().getParameterType())) {
      return getOwner().getStringValue();
    } else if (ParameterType.TC_DATETIME.get().equals(getOwner().getParameterType())) {
      return getOwner().getDateValue();
    } else if (ParameterType.TC_INTEGER.get().equals(getOwner().getParameterType())) {
      return getOwner().getIntValue();
    } else if (ParameterType.TC_BOOLEAN.get().equals(getOwner().getParameterType())) {
      return getOwner().isBooleanValue();
    } else if (ParameterType.TC_LONGTEXT.get().equals(getOwner().getParameterType())) {
      return getOwner().getLongTextValue();
    }
    return null;
  }
}
