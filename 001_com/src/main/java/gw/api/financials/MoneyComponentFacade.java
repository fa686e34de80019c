package gw.api.financials;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;

/**
 * An MoneyComponentFacade is a slim object for allowing interfaces to abstract the scripting layer over money values.
 * <p/>
 * It's an extension of {@link IMutableMoney} and of {@link IPairedMoney} that provides support for extra methods that
 * are needed in accessing money facet PCF widgets. Unlike other MoneyComponents, this one isn't necessarily backed
 * by a persistent store, and may only exist to monkey with the state of some other entity. As such,
 * {@link #getSecondaryMoneyComponent} will construct a new MoneyComponentFacade each time it is called,
 * and {@link #calcSecondaryAmount(java.math.BigDecimal, java.math.BigDecimal)} will NOT set the result
 * anywhere.
 */
@PublishInGosu
public interface MoneyComponentFacade extends IPairedMoney, IMutableMoney {
  /**
   * The facade may only front some other entity's state, so the amount read here need not reflect
   * a persistent store.
   */
  @Scriptable
  BigDecimal getAmount();

  /**
   * Sets the amount without an exchange rate argument; the two-argument form below takes an
   * optional rate for setting the secondary.
   */
  @Scriptable
  void setAmount(BigDecimal value);

  /**
   * Sets the primary amount on the money facet
   * @param getAmount the new amount to set
   * @param optionalExchangeRate the rate to use in setting the secondary amount
   */
  @Scriptable(ScriptabilityModifier.UI)
  void setAmount(BigDecimal getAmount, BigDecimal optionalExchangeRate);

  /**
   * Calculates the secondary amount on a money facet using an optional exchange rate.
   *
   * @param primaryAmount the primary amount to use for the calculation
   * @param optionalExchangeRate the secondary's exchange rate to the primary. If null, the default exchange rate for
   *                             the currency pair will be used.
   * @return the calculated amount
   */
  @Scriptable(ScriptabilityModifier.UI)
  BigDecimal calcSecondaryAmount(BigDecimal primaryAmount, BigDecimal optionalExchangeRate);

  /**
   * Returns a {@link MoneyComponentFacade} pointing at the corresponding secondary value for the money facet this
   * instance represents. NOTE that there is no guarantee about how fresh the value is, since these interface objects are
   * constructed on demand and fronted by primitive values, not a {@link com.elnovio.pl.system.core.SmartRef}.
   *
   * @return A new money facet pointing to the secondary value, or null if this is not a paired money facet
   */
  @Scriptable(ScriptabilityModifier.UI)
  MoneyComponentFacade getSecondaryMoneyComponent();
}
