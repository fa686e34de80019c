/*
 * Declares an editable paired money component: setters take one or both amounts, a primary amount
 * plus usage percent yields a secondary amount, and its secondary component is itself a facade.
 */
package gw.api.financials;

import gw.lang.PublishInGosu;

import java.math.BigDecimal;

/**
 * An editable seconday money component created from a IPairedMoney component.
 */
@PublishInGosu
public interface MoneyComponentFacade extends IPairedMoney, IMutableMoney {

  @Override
  BigDecimal getAmount();
  @Override
  public void setAmount (BigDecimal amount);
  public void setAmount (BigDecimal primaryAmount, BigDecimal secondaryAmount);
  public BigDecimal calcSecondaryAmount (BigDecimal primaryAmount, BigDecimal secondaryUsagePercent);
  @Override
  public MoneyComponentFacade getSecondaryMoneyComponent ();

}
