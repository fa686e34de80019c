/*
 * Read-only view of a money value as an amount and its currency.
 */
package gw.api.financials;

import com.elnovio.pl.domain.currency.tl.Currency;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.math.BigDecimal;

@PublishInGosu
public interface IMoney {
  @Scriptable
  BigDecimal getAmount();

  @Scriptable
  Currency getCurrency();
}
