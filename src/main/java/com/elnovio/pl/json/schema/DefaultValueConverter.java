/*
 * Turns a default value as parsed from a schema into a runtime object for a property's format. The
 * raw Java type must match the format's native JSON type: String needs string, Boolean needs
 * boolean, Integer takes integer or number, and BigDecimal takes only number. The value is then
 * turned into text and handed to the data converter. A mismatch or a failed conversion is reported
 * to the ErrorHandler and yields null.
 */
package com.elnovio.pl.json.schema;

import com.elnovio.pl.json.converters.JsonDataConverter;

import gw.api.json.mapping.JsonDataConversionException;
import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultValueConverter {
  @Nullable
  public static Object convertRawValueToRuntimeValue(@NotNull Object rawValue,
                                                     @NotNull JsonDataConverter dataConverter,
                                                     @Nullable FormattedJsonType formattedType,
                                                     @NotNull ErrorHandler errorHandler) {
    if (formattedType == null) {
      // With no format nothing can be checked, so the value is reported with a null type.
      errorHandler.invalidValue(rawValue.toString(), null);
      return null;
    }

    NativeJsonType jsonType = formattedType.getJsonType();
    String strValue;
    if (rawValue instanceof String) {
      if (jsonType != NativeJsonType.string) {
        errorHandler.invalidValue(rawValue.toString(), formattedType);
        return null;
      }
      strValue = (String) rawValue;
    } else if (rawValue instanceof Boolean) {
      if (jsonType != NativeJsonType.boolean_type) {
        errorHandler.invalidValue(rawValue.toString(), formattedType);
        return null;
      }
      strValue = rawValue.toString();
    } else if (rawValue instanceof Integer) {
      if (jsonType != NativeJsonType.integer && jsonType != NativeJsonType.number) {
        errorHandler.invalidValue(rawValue.toString(), formattedType);
        return null;
      }
      strValue = rawValue.toString();
    } else if (rawValue instanceof BigDecimal) {
      if (jsonType != NativeJsonType.number) {
        errorHandler.invalidValue(((BigDecimal) rawValue).toPlainString(), formattedType);
        return null;
      }
      // toPlainString avoids exponent form: a BigDecimal of 1E+3 becomes "1000", which a converter
      // that parses text can read.
      strValue = ((BigDecimal) rawValue).toPlainString();
    } else {
      // Any other raw type, such as Long or a list, is rejected.
      errorHandler.invalidValue(rawValue.toString(), formattedType);
      return null;
    }
    try {
      return dataConverter.stringToObject(strValue);
    } catch (JsonDataConversionException e) {
      errorHandler.invalidValue(rawValue.toString(), formattedType);
      return null;
    }
  }

  public interface ErrorHandler {
    /**
     * Called once for each rejected value, with the value as text and the format, or null when
     * none was given.
     */
    void invalidValue(String value, FormattedJsonType formattedType);
  }
}
