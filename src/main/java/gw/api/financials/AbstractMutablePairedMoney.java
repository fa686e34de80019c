/*
 * Base for money with a primary amount and an optional secondary in another currency. Subclasses
 * store the primary and supply the exchange rate; setting the amount stores the primary, then
 * recomputes the secondary.
 */
package gw.api.financials;

import gw.api.util.CurrencyUtil;
import gw.lang.PublishInGosu;

import java.math.BigDecimal;

@PublishInGosu
public abstract class AbstractMutablePairedMoney implements IMutableMoney, IPairedMoney {
  public void setAmount(BigDecimal value) {
    setPrimaryAmount(value);
    IMoney secondaryAmount = getSecondaryMoneyComponent();
    // A secondary that is not IMutableMoney is left unchanged; a null one is skipped as well.
    if (secondaryAmount instanceof IMutableMoney) {
      ((IMutableMoney) secondaryAmount).setAmount(calcSecondaryAmount(value));
    }
  }

  public BigDecimal calcSecondaryAmount(BigDecimal value) {
    IMoney secondaryAmount = getSecondaryMoneyComponent();
    return secondaryAmount == null ? null :
        CurrencyAmount.getAmountOrNull(CurrencyUtil.convertAmount(value, getCurrency(), secondaryAmount.getCurrency(), getExchangeRate(), true, CurrencyUtil.getRoundingMode()));
  }

  protected abstract void setPrimaryAmount(BigDecimal value);

  protected abstract BigDecimal getExchangeRate();
}
