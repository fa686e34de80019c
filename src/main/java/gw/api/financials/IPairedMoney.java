/*
 * Money value that may have a secondary component and converts amounts into that secondary
 * currency.
 */
package gw.api.financials;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.math.BigDecimal;

@PublishInGosu
public interface IPairedMoney extends IMoney {
  // may return null
  @Scriptable
  BigDecimal calcSecondaryAmount(BigDecimal value);

  @Scriptable
  IMoney getSecondaryMoneyComponent();
}
