package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.web.config.types.UserInputRestrictionType;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.financials.IMoney;

import java.math.BigDecimal;
import java.util.Optional;

import typekey.Currency;

/**
 * Base for money widgets. Subclasses supply the currency, and it decides the format used for
 * display and entry.
 */
public abstract class MoneyValueWidget<T extends TextValueWidgetConfig> extends TextValueWidget<T> {
  public MoneyValueWidget(T config) {
    super(config);
  }

  /**
   * returns the currency for which amounts will be displayed/entered for the widget
   */
  public abstract Currency getCurrency();

  @Override
  final protected GWCurrencyFormat getGwCurrencyFormat() {
    return CurrencyFormatUtil.getCurrencyFormat(getCurrency());
  }

  /**
   * no input restriction for money values
   */
  @Override
  public UserInputRestrictionType getUserInputRestriction() { return null; }

  /**
   * formats money values with the currency format of the widget's currency
   */
  @Override
  protected String formatCurrentValueAsString(final Object modelValue) {
    // Money values go through normalize, which adds grouping symbols. Anything else, including
    // null, is formatted by super.
    if (modelValue instanceof IMoney) {
      // if there's a model value, then we want the standard gw formatting for it,
      // rather than toString, which may be something ugly like the full class/hash.
      return NormalizeEditableMoneyValue.normalize(((IMoney) modelValue).getAmount(), getGwCurrencyFormat());
    } else {
      return super.formatCurrentValueAsString(modelValue);
    }
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // money value widgets need special value formatting, so no reflection details are provided
    return Optional.empty();
  }
}
