/*
 * Money value whose amount can be replaced through setAmount as well as read.
 */
package gw.api.financials;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.math.BigDecimal;

@PublishInGosu
public interface IMutableMoney extends IMoney {
  @Scriptable
  BigDecimal getAmount();

  @Scriptable
  void setAmount(BigDecimal value);
}
