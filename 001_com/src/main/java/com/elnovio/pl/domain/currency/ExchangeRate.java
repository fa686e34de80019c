/*
 * Declares the Gosu-published exchange rate between two currencies. It has a BigDecimal rate that
 * can be read and set from UI scripting, plus two creation methods that are hidden from Gosu.
 */
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.domain.currency.gen.ExchangeRateStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;

/**
 * Describes an exchange rate between two particular currencies
 */
@PublishInGosu
public interface ExchangeRate extends ExchangeRateStubI {

  @Scriptable(ScriptabilityModifier.HIDDEN)
  ExchangeRate createInverseRate() ;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  ExchangeRate createNewCustomWithRate(BigDecimal newRate) ;

  @Scriptable(ScriptabilityModifier.UI)
  public BigDecimal getRate();

  @Scriptable(ScriptabilityModifier.UI)
  void setRate( BigDecimal rate );

}
