package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.currency.CurrencyFormatProfileNode;
import com.elnovio.commons.metadata.schema.i18n.GWLocaleNode;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A named way of showing amounts of one currency in one locale, for example in thousands. It may
 * change the value before rendering, and renders with the currency's patterns and its own number
 * of fraction digits.
 */
public class CurrencyFormatProfile {
  private final Integer _newScale;
  private final Integer _roundingLevel;
  private final RoundingMode _roundingMode;
  private final GWCurrencyFormat _currencyFormat;

  public CurrencyFormatProfile(GWLocaleNode element, CurrencyFormatProfileNode profileNode,
                               String positivePattern, String negativePattern, String zeroValue) {
    _newScale = profileNode.getNewScale();
    _roundingLevel = profileNode.getRoundingLevel();
    RoundingMode roundingMode = profileNode.getRoundingMode();
    _roundingMode = roundingMode == null ? RoundingMode.HALF_EVEN : roundingMode;
    _currencyFormat = new GWCurrencyFormat(element.getNumberFormat(), positivePattern, negativePattern, zeroValue,
                                           profileNode.getFractionDigits());
  }

  /**
   * The value as this profile shows it, keeping the value's own scale. newScale moves the decimal
   * separator left first: with a newScale of 3, 234325.00 becomes 234.32. roundingLevel then rounds
   * to that many digits left of the separator: with a roundingLevel of 3, 234317.00 becomes
   * 234000.00. A null number stays null.
   */
  public Number getRenderableValue(Number number) {
    if (number == null || (_newScale == null && _roundingLevel == null)) {
      return number;
    }
    BigDecimal value = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    int scale = value.scale();
    if (_newScale != null) {
      value = value.movePointLeft(_newScale).setScale(scale, _roundingMode);
    }
    if (_roundingLevel != null) {
      value = value.setScale(-_roundingLevel, _roundingMode).setScale(scale);
    }
    return value;
  }

  public GWCurrencyFormat getCurrencyFormat() {
    return _currencyFormat;
  }
}
