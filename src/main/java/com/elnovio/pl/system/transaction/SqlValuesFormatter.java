/*
 * Renders bound SQL values as bracketed lists for log text, naming each value's type and, for
 * Strings and Blobs, its length, while printing the value itself only when asked or when its type
 * name is in a fixed or caller-given set. A list whose first element is a list is treated as a
 * batch and printed as one line per inner list.
 */
package com.elnovio.pl.system.transaction;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.lang.Blob;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SqlValuesFormatter {
  private static final ImmutableSet<String> BASE_SQL_VALUE_DATA_TYPES_TO_ALWAYS_SHOW =
      ImmutableSet.of("bit", "dbstat", "key", "foreignkey", "lockingcolumn",
          "softentityreference", "typekey", "typelistkey", "version");

  @NotNull
  private final Set<String> _additionalSqlValueDataTypesToAlwaysShow;

  SqlValuesFormatter(@NotNull Set<String> additionalSqlValueDataTypesToAlwaysShow) {
    _additionalSqlValueDataTypesToAlwaysShow = additionalSqlValueDataTypesToAlwaysShow;
  }

  @NotNull
  String formatSqlValues(@NotNull List<?> values, boolean showAllValues) {
    return formatSqlValues("", values, showAllValues);
  }

  @NotNull
  String formatSqlValues(@NotNull String linePrefix, @NotNull List<?> values, boolean showAllValues) {
    // An empty list prints as the prefix followed by "[]" rather than as an empty string.
    if (values.isEmpty()) {
      return linePrefix + "[]";
    }

    StringBuilder stringBuilder = new StringBuilder();
    Object firstValue = values.get(0);

    // Only the first element decides the mode, so in batch mode every element must be a List or
    // the cast below fails with ClassCastException.
    if (firstValue instanceof List) {
      boolean isFirst = true;
      for (Object value : values) {
        if (isFirst) {
          isFirst = false;
        } else {
          stringBuilder.append("\n");
        }

        List<?> nestedValuesList = (List<?>) value;
        appendScalarValues(stringBuilder, linePrefix, nestedValuesList, showAllValues);
      }
    } else {
      appendScalarValues(stringBuilder, linePrefix, values, showAllValues);
    }
    return stringBuilder.toString();
  }

  private void appendScalarValues(@NotNull StringBuilder stringBuilder,
                                  @NotNull String linePrefix,
                                  @NotNull List<?> values,
                                  boolean showAllValues) {
    stringBuilder.append(linePrefix).append("[");
    boolean isFirst = true;
    for (Object value : values) {
      if (isFirst) {
        isFirst = false;
      } else {
        stringBuilder.append(", ");
      }

      // An ADTValuePair is rendered with its own display type name and display value instead of a
      // type looked up from the value's class.
      if (value instanceof ADTValuePair) {
        appendADTValuePair(stringBuilder, (ADTValuePair) value, showAllValues);
      } else {
        appendValue(stringBuilder, value, showAllValues);
      }
    }
    stringBuilder.append("]");
  }

  private void appendADTValuePair(@NotNull StringBuilder stringBuilder,
                                  @NotNull ADTValuePair adtValuePair,
                                  boolean showAllValues) {
    appendValue(stringBuilder, adtValuePair.getDisplayTypeName(), adtValuePair.getDisplayValue(), showAllValues);
  }

  private void appendValue(@NotNull StringBuilder stringBuilder, @Nullable Object value, boolean showAllValues) {
    if (value == null) {
      stringBuilder.append("null");
    } else {
      // A class with no GWJdbcType is printed by toString alone, with no type name and regardless
      // of showAllValues.
      GWJdbcType gwJdbcType = GWJdbcType.valueOfOrNull(value.getClass());
      if (gwJdbcType == null) {
        stringBuilder.append(value.toString());
      } else {
        appendValue(stringBuilder, gwJdbcType.name(), value, showAllValues);
      }
    }
  }

  private void appendValue(@NotNull StringBuilder stringBuilder,
                           @NotNull String typeName,
                           @Nullable Object value,
                           boolean showAllValues) {
    stringBuilder.append(typeName);

    // For example, a 5-character String whose type name is in neither set, with showAllValues
    // false, renders as just the type name followed by "(5)".
    if (value instanceof String) {
      appendLength(stringBuilder, ((String) value).length());
    } else if (value instanceof Blob) {
      appendLength(stringBuilder, ((Blob) value).length());
    }

    if (value == null) {
      stringBuilder.append("=null");
    } else {
      // Blob contents are never printed, only their length; other values need showAllValues or a
      // listed type name, and an empty toString adds no "=" at all.
      if (!(value instanceof Blob) && (showAllValues ||
          BASE_SQL_VALUE_DATA_TYPES_TO_ALWAYS_SHOW.contains(typeName) ||
          _additionalSqlValueDataTypesToAlwaysShow.contains(typeName))) {
        final String valueString = value.toString();
        if (valueString.length() > 0) {
          stringBuilder.append("=").append(valueString);
        }
      }
    }
  }

  private static void appendLength(@NotNull StringBuilder stringBuilder, int length) {
    // Lengths of 1000 or more get grouping separators from the default locale, so 12345 may appear
    // as "(12,345)".
    if (length < 1000) {
      stringBuilder.append("(").append(length).append(")");
    } else {
      stringBuilder.append(String.format("(%,d)", length));
    }
  }
}
