package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;

import java.math.BigDecimal;

/**
 * Static helper that adds grouping symbols to the locale's input formatting of an amount.
 */
public class NormalizeEditableMoneyValue {

  private static final int DIGITS_PER_THOUSAND = 3;

  /**
   * Given a value and currency metadata, this will return an "editable" value.
   * The main objective is to insert the grouping symbol as the value crosses thousands
   * (otherwise the input value will show $100000.00)
   * Calls the locale formatter incase of any other peculiarities with the support
   * Once the thousands are added to the value, this method will return the result
   *
   * @param amount         The original amount; null gives an empty string
   * @param currencyFormat The currency format to use
   * @return The editable value as a string
   */
  static String normalize(final BigDecimal amount,
                          final GWCurrencyFormat currencyFormat) {
    if (amount == null) {
      return "";
    }
    // all the works for this method is just to add the grouping symbols once the input crosses a thousands
    String initialResult = currencyFormat.formatForInput(amount);
    // The sign is excluded from the digit count, so "-123" is not grouped as "-,123".
    final int startIndex = initialResult.startsWith("-") ? 1 : 0; // because the negative symbol is under the left group digit
    int decimalIndex = initialResult.indexOf(currencyFormat.getDecimalSymbol()); // because grouping should start from the decimal place
    if (decimalIndex < 0) { // no decimal symbol, so grouping starts from the end
      decimalIndex = initialResult.length();
    }

    // "1234567.89" has decimalIndex 7, so separators go in at 4 and then 1, giving "1,234,567.89".
    if (decimalIndex - startIndex > DIGITS_PER_THOUSAND) {
      // then there should be some grouping symbols!
      return formatThousands(initialResult, startIndex, decimalIndex, currencyFormat.getThousandsSymbol());
    } else {
      return initialResult;
    }
  }

  private static String formatThousands(final String value,
                                        final int startIndex,
                                        final int decimalIndex,
                                        final String thousandsSymbol) {
    final StringBuilder builder = new StringBuilder(value);
    // Start in the decimal since we only count non decimals, and so we know how many groups we will need
    for (int i = decimalIndex - DIGITS_PER_THOUSAND; i > startIndex; i = i - DIGITS_PER_THOUSAND) {
      builder.insert(i, thousandsSymbol);
    }
    return builder.toString();
  }

  /**
   * Throws, so even a reflective instantiation fails.
   */
  private NormalizeEditableMoneyValue() {
    throw new UnsupportedOperationException("Cannot instantiate NormalizeEditableMoneyValue");
  }
}
