/*
 * Converts any non-null value to a Date by parsing its toString() with the shared
 * DateConverterUtil. Null passes through as null, and any failure is rethrown as a beanutils
 * ConversionException.
 */
package com.elnovio.commons.metadata.converter;

import com.elnovio.util.DateConverterUtil;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

public class DateConverter implements Converter {

  DateConverter() {
  }

  public Object convert(Class type, Object value)
          throws ConversionException {
    if (value == null) {
      return null;
    } else {
      String strValue = value.toString();
      try {
        return DateConverterUtil.getSharedInstance().convertStringToDate(strValue);
      } catch (Exception e) {
        throw new ConversionException(e);
      }
    }
  }
}
