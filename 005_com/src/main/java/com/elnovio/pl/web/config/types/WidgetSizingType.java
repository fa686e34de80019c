/*
 * Sizing categories, each carrying a CSS suffix, taken from an explicit sizing type or else
 * derived from a widget's format type.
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
  DATE("date"),
  BOOL("bool");

  private String _cssSuffix;

  /**
   * GENERAL has no entry here, so it never yields a sizing type through this map.
   */
  private static final Map<FormatType, WidgetSizingType> mapByFormatType = ImmutableMap.of(
      FormatType.CURRENCY, CURRENCY,
      FormatType.EMAIL, EMAIL,
      FormatType.PERCENTAGEPOINTS, PERCENTAGE_POINTS,
      FormatType.PHONENUMBER, PHONE_NUMBER,
      FormatType.EXACTNUMBER, EXACT_NUMBER);

  WidgetSizingType(String cssSuffix) {
    _cssSuffix = cssSuffix;
  }

  /**
   * An explicit sizing type wins; otherwise a non-GENERAL format is looked up, e.g. (CURRENCY,
   * null) gives CURRENCY, while (null, null) or (GENERAL, null) give empty.
   */
  public static Optional<WidgetSizingType> getFromSizingTypeOrFormatType(FormatType formatType, WidgetSizingType sizingType) {
    if(sizingType != null) {
      return Optional.of(sizingType);
    } else if(formatType != null && formatType != FormatType.GENERAL){
      return Optional.ofNullable(mapByFormatType.get(formatType));
    }

    return Optional.empty();
  }

  public String getCssSuffix() {
    return _cssSuffix;
  }
}
