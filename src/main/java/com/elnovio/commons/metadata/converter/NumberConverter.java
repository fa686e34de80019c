/*
 * Converts a value to an Integer by parsing its toString(), e.g. "42" gives 42. The requested
 * class is ignored, and unparseable text raises a ConversionException.
 */
package com.elnovio.commons.metadata.converter;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class NumberConverter implements Converter {
  NumberConverter() {
  }

  public Object convert(Class aClass, Object o) throws ConversionException {
    try {
      return Integer.valueOf(o.toString());
    } catch (NumberFormatException nfe) {
      throw new ConversionException("Couldn't be parsed to an integer value", nfe);
    }
  }
}
