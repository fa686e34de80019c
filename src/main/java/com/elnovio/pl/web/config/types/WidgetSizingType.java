/*
 * Maps widget sizing kinds to CSS suffixes. It also resolves which sizing to use from an explicit
 * sizing type or, failing that, from a value's format type.
 */
package com.elnovio.pl.web.config.types;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

public enum WidgetSizingType {
  CURRENCY("currency"),
  EMAIL("email"),
  PERCENTAGE_POINTS("percent"),
  EXACT_NUMBER("exact"),
  PHONE_NUMBER("phone"),
  /**
   * Shares the "exact" suffix with EXACT_NUMBER, so integer and exact fields size alike.
   */
  INTEGER_NUMBER("exact"),
  DATE("date"),
  BOOL("bool"),
  ;

  WidgetSizingType(String cssSuffix){
    _cssSuffix = cssSuffix;
  }

  private String _cssSuffix;

  /**
   * GENERAL and EMAIL-free cases aside, only these six formats map to a sizing. DATE and BOOL are
   * never reached through a format.
   */
  private static final Map<FormatType, WidgetSizingType> mapByFormatType =
          new ImmutableMap.Builder<FormatType, WidgetSizingType>()
                  .put(FormatType.CURRENCY, CURRENCY)
                  .put(FormatType.EMAIL, EMAIL)
                  .put(FormatType.PERCENTAGEPOINTS, PERCENTAGE_POINTS)
                  .put(FormatType.PHONENUMBER, PHONE_NUMBER)
                  .put(FormatType.EXACTNUMBER, EXACT_NUMBER)
                  .put(FormatType.INTEGERNUMBER, INTEGER_NUMBER)
                  .build();

  /**
   * An explicit sizing always wins: (CURRENCY format, BOOL) gives BOOL, (CURRENCY, null) gives
   * CURRENCY, and (GENERAL, null) or (null, null) gives empty.
   */
  public static Optional<WidgetSizingType> getFromSizingTypeOrFormatType(FormatType formatType, WidgetSizingType widgetSizingType) {
    if (widgetSizingType != null) {
      return Optional.of(widgetSizingType);
    }

    if (formatType == null || formatType == FormatType.GENERAL) {
      return Optional.empty();
    }

    // ofNullable covers any format type absent from the map.
    return Optional.ofNullable(mapByFormatType.get(formatType));
  }

  public String getCssSuffix() {
    return _cssSuffix;
  }
}
