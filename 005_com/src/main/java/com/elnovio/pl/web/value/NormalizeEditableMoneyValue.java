package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;

import java.math.BigDecimal;

public class NormalizeEditableMoneyValue {

  private static final int DIGITS_PER_THOUSAND = 3;

  /**
   * Adds thousands separators for display in editable control. Does not display
   * currency symbol.
   *
   * @param value the money value
   * @param currencyFormat the user's currency format
   * @return the money value as a String with thousands separators
   */
  static String normalize(final BigDecimal value, final GWCurrencyFormat currencyFormat) {
    if (value == null) {
      return "";
    }
    String initialResult = currencyFormat.getJavaNumberFormatForInput().format(value);
    // A leading minus sign is skipped so it never gets a separator after it.
    int startIndex = initialResult.startsWith("-") ? 1 : 0;
    int decimalIndex = initialResult.indexOf(currencyFormat.getDecimalSymbol());
    if (decimalIndex < 0) {
      decimalIndex = initialResult.length();
    }

    // For example, "-1234567.89" gives start 1 and decimal index 8. Separators go in at 5, then 2,
    // producing "-1,234,567.89".
    if (decimalIndex - startIndex > DIGITS_PER_THOUSAND) {
      final String result =
              formatThousands(initialResult, startIndex, decimalIndex, currencyFormat.getThousandsSymbol());
      return result;
    }
    return initialResult;
  }
  
  private static String formatThousands(
    String value,
    int startIndex,
    int decimalIndex,
    String thousandsSymbol) {
    StringBuilder builder = new StringBuilder(value);
    // Inserting from right to left keeps the lower indices valid.
    for (int i = decimalIndex - DIGITS_PER_THOUSAND; i > startIndex; i -= DIGITS_PER_THOUSAND) {
      builder.insert(i, thousandsSymbol);
    }
    return builder.toString();
  }

  private NormalizeEditableMoneyValue() {
    throw new UnsupportedOperationException("Cannot instantiate NormalizeEditableMoneyValue");
  }
}
