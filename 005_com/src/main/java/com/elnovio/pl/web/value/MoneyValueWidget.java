package com.elnovio.pl.web.value;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyFormat;
import com.elnovio.commons.metadata.i18n.config.GWNumberFormat;
import com.elnovio.pl.system.util.CurrencyFormatUtil;
import com.elnovio.pl.system.util.NumberFormatUtil;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;

import gw.api.financials.IMoney;

import java.math.BigDecimal;
import java.util.Optional;

import typekey.Currency;

/**
 * Formatting depends on the currency each subclass returns.
 */
public abstract class MoneyValueWidget<T extends TextValueWidgetConfig> extends TextValueWidget<T> {

  public MoneyValueWidget(T config) {
    super(config);
  }

  /**
   * Implement this method to return the Currency which should be used to format the amount. 
   * @return the Currency used to format the amount.
   */
  public abstract Currency getCurrency();

  @Override
  protected final GWCurrencyFormat getGwCurrencyFormat() {
    // Final, so the currency format always follows getCurrency.
    return CurrencyFormatUtil.getCurrencyFormat(this.getCurrency());
  }

  protected final String stripThousandsSeparators(String valueAsString) {
    if (valueAsString == null)
      return null;
    GWNumberFormat numberFormat = NumberFormatUtil.getNumberFormat();
    // The thousands symbol comes from the general number format, not the currency format.
    valueAsString = valueAsString.replace(numberFormat.getThousandsSymbol(), "");
    return valueAsString;
  }
  
  @Override
  protected String formatCurrentValueAsString( Object modelValue ) {
    if( modelValue instanceof IMoney ) {
      BigDecimal amount = ((IMoney) modelValue).getAmount();
      // IMoney amounts get grouping separators but no currency symbol, ready for an editable
      // field.
      String formattedValue = NormalizeEditableMoneyValue.normalize(amount, getGwCurrencyFormat());
      return formattedValue;
    } else {
      return super.formatCurrentValueAsString( modelValue );
    }
  }

  // We don't support reflecting on the IMoney class for Type-Ahead at this time.
  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // Always empty, so type-ahead is not offered for money widgets.
    return Optional.empty();
  }
  
}
