/*
 * Converts a string read from snapshot data into an instance of a requested boxed or array type,
 * returning null for null input and throwing for any type not listed.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal;

import gw.pl.util.ExceptionUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public final class AnalyzerUtil {
  private AnalyzerUtil() {
  }

  public static <T> T valueOf(Class<T> clazz, String string) {
    if (string == null) {
      return null;
    }
    Object o;
    if (clazz == String.class) {
      o = string;
    } else if (clazz == Long.class) {
      o = Long.valueOf(string);
    } else if (clazz == Integer.class) {
      o = Integer.valueOf(string);
    } else if (clazz == BigDecimal.class) {
      o = new BigDecimal(string);
    } else if (clazz == Date.class || clazz == java.sql.Timestamp.class) {
      // Both Date and Timestamp requests yield a Timestamp, which passes the final cast because it
      // extends Date; the text must be in JDBC escape form, year-month-day hour:minute:second with
      // an optional fraction.
      o = java.sql.Timestamp.valueOf(string);
    } else if (clazz == Boolean.class) {
      // Only the exact string "1" maps to true; "true", "0" or anything else gives false.
      o = "1".equals(string);
    } else if (clazz == byte[].class) {
      try {
        o = Hex.decodeHex(string.toCharArray());
      } catch (DecoderException e) {
        throw ExceptionUtil.convertToRuntimeException(e);
      }
    } else {
      throw new IllegalStateException("Class type is not handled: " + clazz.getName());
    }

    return clazz.cast(o);
  }
}
