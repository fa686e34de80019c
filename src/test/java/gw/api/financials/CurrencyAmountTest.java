/*
 * Checks that pow keeps every digit: 1234.56 squared is exactly 1524138.3936, four decimal places.
 */
package gw.api.financials;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class CurrencyAmountTest {

  @Test
  public void powKeepsAllDigits() {
    assertEquals(new BigDecimal("1524138.3936"), new CurrencyAmount(new BigDecimal("1234.56")).pow(2).getAmount());
  }
}
