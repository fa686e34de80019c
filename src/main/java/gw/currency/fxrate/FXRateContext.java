package gw.currency.fxrate;

import java.util.Date;

import typekey.Currency;
import typekey.FXRateMarket;

/**
 * The context for which an FX rate is requested.
 */
public interface FXRateContext {

    /**
     * The conversion is from this currency.
     */
    public Currency getFromCurrency();

    /**
     * The conversion is to this currency.
     */
    public Currency getToCurrency();

    /**
     * The market the rate is requested from.
     */
    public FXRateMarket getMarket();

    /**
     * The market time the rate is requested for.
     */
    public Date getMarketTime();
}
