/*
 * Declares a Gosu-published set of exchange rates. Scripts can look up either the rate value or
 * the rate entity between two currencies.
 */
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.domain.currency.gen.ExchangeRateSetStubI;
import com.elnovio.pl.domain.currency.tl.Currency;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Describes a set of exchange rates between currencies
 */
@PublishInGosu
public interface ExchangeRateSet extends ExchangeRateSetStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public BigDecimal getExchangeRate(Currency from, Currency to);

  @Scriptable(ScriptabilityModifier.ALL)
  public ExchangeRate getExchangeRateEntity(Currency from, Currency to);

  /**
   * Hidden from Gosu. ExchangeRatesCacheImpl calls it to build its per-set cache and keeps only
   * the ids of the returned rates, keyed by CurrencyPair.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Map<CurrencyPair, ExchangeRate> calculateExchangeRateMap();
}
