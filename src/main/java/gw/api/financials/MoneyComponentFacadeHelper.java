package gw.api.financials;

import gw.api.util.CurrencyUtil;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers for money facets; the caller supplies the rounding mode, and the exchange rate is
 * optional.
 */
@PublishInGosu
public class MoneyComponentFacadeHelper {
  /**
   * Updates the secondary value on a money facet using an optional exchange rate. If the primary value is null, sets the
   * secondary value to null.
   *
   * @param primaryComponent the primary component whose secondary will get updated
   * @param primaryValue the primaryAmount to use for the calculation
   * @param optionalExchangeRate the primaryComponent's exchange rate to the secondaryAmount. If null, the default exchange rate for the currency pair will be used
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void setSecondaryAmount(MoneyComponentFacade primaryComponent, BigDecimal primaryValue, BigDecimal optionalExchangeRate, RoundingMode roundingMode) {
    // An unpaired facet gets no secondary update at all.
    MoneyComponentFacade secondaryMoney = primaryComponent.getSecondaryMoneyComponent();
    if (secondaryMoney != null) {
      // A null primary clears the secondary instead of converting.
      BigDecimal secondaryValue = primaryValue == null ? null : calcSecondaryAmount(primaryComponent, primaryValue, optionalExchangeRate, roundingMode);
      // The secondary facet is built on demand, so this call writes through to whatever that facet
      // fronts.
      secondaryMoney.setAmount(secondaryValue);
    }
  }


  /**
   * Calculates the secondary amount on a money facet using an optional exchange rate. If the primary component has
   * no secondary money component or the primary value is null, returns null.
   *
   * @param primaryComponent the primary component to use for the calculation
   * @param primaryValue the primaryAmount to use for the calculation
   * @param optionalExchangeRate the primaryComponent's exchange rate to the secondaryAmount. If null, the default exchange rate for the currency pair will be used
   * @return the calculated amount
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static BigDecimal calcSecondaryAmount(IPairedMoney primaryComponent, BigDecimal primaryValue, BigDecimal optionalExchangeRate, RoundingMode roundingMode) {
    IMoney secondaryComponent = primaryComponent.getSecondaryMoneyComponent();
    // Either check alone yields null, so a null primary value returns null even for a paired
    // component.
    if (secondaryComponent == null || primaryValue == null)
      return null;

    // Unlike AbstractMutablePairedMoney, the rounding mode comes from the caller rather than from
    // CurrencyUtil; a null rate means the default rate for the currency pair.
    return CurrencyAmount.getAmountOrNull(CurrencyUtil.convertAmount(primaryValue, primaryComponent.getCurrency(), secondaryComponent.getCurrency(), optionalExchangeRate, true, roundingMode));
  }
}
