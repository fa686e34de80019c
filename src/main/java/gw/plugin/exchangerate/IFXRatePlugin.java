package gw.plugin.exchangerate;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.currency.fxrate.FXRate;
import gw.currency.fxrate.FXRateContext;

import java.util.Date;

import typekey.Currency;
import typekey.FXRateMarket;

/**
 * Rates can be looked up by date, by market, by both, or through a full FXRateContext. The
 * two-currency form returns the best available rate. canConvert also counts indirect conversion,
 * so a true result does not mean a direct rate exists for the pair. Unlike the other plugin
 * interfaces here, this one carries no PublishInGosu annotation.
 */
public interface IFXRatePlugin extends InternalPlugin {

  /**
   * Returns "true" if direct or indirect conversion is supported for the given pair of
   * {@link Currency}s. Otherwise "false".
   *
   * @param fromCurrency - from {@link Currency} of the pair
   * @param toCurrency   - to {@link Currency} of the pair
   */
  public boolean canConvert(Currency fromCurrency, Currency toCurrency);


  /**
   * Returns the best available {@link FXRate} for the given pair of {@link Currency}s.
   *
   * @param fromCurrency - from {@link Currency} of the pair
   * @param toCurrency   - to {@link Currency} of the pair
   */
  public FXRate getFXRate(Currency fromCurrency, Currency toCurrency);


  /**
   * Returns the {@link FXRate} of the {@link Date} for a pair of {@code fromCurrency} and {@code toCurrency}.
   *
   * @param fromCurrency - from {@link Currency} of the pair
   * @param toCurrency   - to {@link Currency} of the pair
   * @param rateDate     - the {@link Date} of the desired rate
   */
  public FXRate getFXRate(Currency fromCurrency, Currency toCurrency, Date rateDate);


  /**
   * Returns the {@link FXRate} of the {@link FXRateMarket} for a pair of {@code fromCurrency} and {@code toCurrency}.
   *
   * @param fromCurrency - from {@link Currency} of the pair
   * @param toCurrency   - to {@link Currency} of the pair
   * @param rateMarket   - the desired rate's market
   */
  public FXRate getFXRate(Currency fromCurrency, Currency toCurrency, FXRateMarket rateMarket);


  /**
   * Returns the {@link FXRate} of the {@link FXRateMarket} for the {@link Date} and pair of {@code fromCurrency}
   * and {@code toCurrency}.
   *
   * @param fromCurrency - from {@link Currency} of the pair
   * @param toCurrency   - to {@link Currency} of the pair
   * @param rateDate     - the {@link Date} of the desired rate
   * @param rateMarket   - the desired rate's market
   */
  public FXRate getFXRate(Currency fromCurrency, Currency toCurrency, Date rateDate, FXRateMarket rateMarket);


  /**
   * Returns the {@link FXRate} for the {@link FXRateContext}.
   *
   * @param fxRateContext - the {@link FXRateContext} for the {@link FXRate}
   */
  public FXRate getFXRate(FXRateContext fxRateContext);
}
