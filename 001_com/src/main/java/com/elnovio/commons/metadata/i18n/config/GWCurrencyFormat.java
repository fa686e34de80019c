/*
 * Specializes the number format for money. Display formats cap fraction digits at the money
 * datatype's scale and pad to a configured minimum, and rounding uses the currency rounding mode.
 * The positive pattern's text around '#' is kept for callers. The base constructor first applies
 * the default '#' pattern through the overridden setter, and the given patterns then replace it.
 * render maps null to empty text and can swap zero for a configured zero text.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.elnovio.commons.metadata.schema.i18n.NumberFormatNode;
import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.api.util.CurrencyUtil;

import java.math.RoundingMode;

public class GWCurrencyFormat extends GWNumberFormat {
  private String _positivePatternPrefix;
  private String _positivePatternSuffix;
  private String _zeroValue;
  private int _fractionDigits;

  public GWCurrencyFormat(NumberFormatNode numberFormatNode, String positivePattern, String negativePattern, String zeroValue, Integer fractionDigits) {
    super(numberFormatNode);
    setPositivePattern(positivePattern);
    setNegativePattern(negativePattern);
    _zeroValue = zeroValue;

    // A null count falls back to the money scale, so with a scale of 2 every displayed amount
    // shows two decimals.
    if (fractionDigits == null) {
      _fractionDigits = getMoneyScale();
    } else {
      _fractionDigits = fractionDigits.intValue();
    }
  }

  private int getMoneyScale() {
    Integer moneyScale = PLDataTypes.money().asConstrainedDataType().getScale(null, null);
    if (moneyScale == null) {
      throw new IllegalStateException("Money scale cannot be null");
    } else {
      return moneyScale.intValue();
    }
  }

  /**
   * Input formats keep the base limits; display formats, rounded or exact, are capped at the money
   * scale.
   */
  @Override
  protected int getMaxFractionDigits(boolean isForInput, boolean allowRounding) {
    if (isForInput) {
      return  super.getMaxFractionDigits(isForInput, allowRounding);
    } else {
      return getMoneyScale();
    }
  }

  @Override
  protected int getMinFractionDigits(boolean isForInput, boolean allowRounding) {
    return _fractionDigits;
  }

  @Override
  protected RoundingMode getRoundingMode() {
    return CurrencyUtil.getRoundingMode();
  }

  @Override
  protected void setPositivePattern(String positivePattern) {
    // The base setter throws unless the pattern has exactly one '#', so the split is at that '#':
    // "$#" gives prefix "$" and suffix "".
    super.setPositivePattern(positivePattern);
    int charAt = positivePattern.indexOf('#');
    if (charAt >= 0) {
      _positivePatternPrefix = positivePattern.substring(0, charAt);
      _positivePatternSuffix = positivePattern.substring(charAt + 1);
    }
  }

  public String getPositivePatternPrefix() {
    return _positivePatternPrefix;
  }

  public String getPositivePatternSuffix() {
    return _positivePatternSuffix;
  }

  public String getZeroValue() {
    return _zeroValue;
  }

  public int getFractionDigits() {
    return _fractionDigits;
  }

  public String render(Number num, boolean formatZero) {
    String outputValue;
    if (num == null) {
      outputValue = "";
    } else if (formatZero && num.doubleValue() == 0f) {
      outputValue = getZeroValue();
    } else {
      outputValue = getJavaNumberFormat().format(num);
    }
    return outputValue;
  }
}
