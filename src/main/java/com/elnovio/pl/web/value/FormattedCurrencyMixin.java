/*
 * Renderer mixin that tells whether a widget is formatted as currency and whether its numeric
 * value is negative, and combines both for negative-currency formatting.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;
import com.elnovio.pl.web.config.types.FormatType;

import gw.api.financials.IMoney;

import java.math.BigDecimal;

public interface FormattedCurrencyMixin<T extends ValueWidget<?>> extends WidgetRenderer<T> {

  default boolean isFormattedCurrency() {
    return getWidget().getFormatType() == FormatType.CURRENCY;
  }

  /**
   * Money is unwrapped to its amount, and a BigDecimal is judged by its sign. Other values fall
   * back to the displayed string, where "-5" or "(5.00)" count as negative and a null or empty
   * string does not.
   */
  default boolean isNegative() {
    Object val = getWidget().getNumericValue();
    if (val == null) {
      return false;
    }

    if (val instanceof IMoney) {
      val = ((IMoney) val).getAmount();
    }

    if (val instanceof BigDecimal) {
      return ((BigDecimal) val).signum() < 0;
    }

    String strVal = getWidget().getCurrentValueAsString();
    if (Strings.isNullOrEmpty(strVal)) {
      return false;
    }

    return strVal.startsWith("-") || strVal.startsWith("(");
  }

  default boolean isFormattedNegativeCurrency() {
    return isFormattedCurrency() && isNegative();
  }
}
