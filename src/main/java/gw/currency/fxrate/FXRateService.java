package gw.currency.fxrate;

import gw.util.Pair;

import java.util.Date;
import java.util.Set;

import typekey.Currency;
import typekey.FXRateMarket;

/**
 * Purely a read-only interface to what currency conversion rates
 * are available from sources outside of Elnovio.
 */
public interface FXRateService {

    /**
     * Return a spot rate, for example:
     * <p>
     * if {@code context = FXRateContext (from = USD, to = EUR, market = FXRateMarket.SPOT)}
     * <p>
     * And the FXRate.getRate() at the time of query for that context is 0.89
     * then 1 USD was equal to 0.89 EUR at the time these FX Rate Context was
     * created on the server. I.e., 1 US dollar was 89 euro cents, according to the provider
     * when the request was fulfilled.
     *
     * @return an FXRate representing the conversion for the given context, or null if one
     * could not be found.
     */
    public FXRate getFXRate(FXRateContext context);

    /**
     * Return the currency conversion markets that the implementor of
     * this service has made available to Elnovio to use.
     */
    public Set<FXRateMarket> allConfiguredMarkets();

    /**
     * Return a list of all available/enabled currencies.
     */
    public Set<Currency> allConfiguredCurrencies();

    /**
     * Return a list of all available/enabled currencies for the given market.
     */
    public Set<Currency> findConfiguredCurrencies(FXRateMarket market);

    /**
     * Returns a list of all the conversion metadata available for the given currency
     * within this market made available to Elnovio by the implementor of this service.
     */
    public Set<Pair<Currency, Currency>> findAvailableConversions(FXRateMarket market, Currency fromCurrency);

    /**
     * Determine if the implementer of this class can convert from currency A to currency B
     * To avoid coding errors in the implementation, implementers should consistently put listing
     * either ( A, B ) or ( B, A ) as supported, but not both. By convention, if nothing is put
     * into the configuration for either ( A, B ) or ( B, A ), the canConvert( A, B ) function should
     * return false.
     * @return true to indicate that this implementer of the interface will allow a conversion
     * from currency A to currency B, false to indicate that this implementer does not support
     * this conversion.
     */
    public boolean canConvert(Currency fromCurrency, Currency toCurrency);

    /**
     * Determine the given markets that are available between the given currencies.
     */
    public Set<FXRateMarket> findAvailableMarkets(Currency fromCurrency, Currency toCurrency);

    /**
     * Determine the time information validity of the exchange rate between the given currencies.
     * This information can be cached for up to a day by other services, depending on use.
     * <p>
     * If the market is "CONTRACT", then the default times for the "from" currency (accounts receivable) from the
     * conversion should be returned.
     */
    public Date findMarketTime(Currency fromCurrency, Currency toCurrency, FXRateMarket market, Date marketTime);

    /**
     * Determine the next scheduled (projected) update of the exchange rate between the given currencies.
     * This information can be cached for up to a day by other services, depending on use.
     * If no predefined update period is available, the return value will be null.
     */
    public Date findNextMarketUpdateTime(Currency fromCurrency, Currency toCurrency, FXRateMarket market, Date marketTime);

    /**
     * References to FX Markets make laborious use of keys. This method will construct a human-readable name
     * associated with the markets.
     * <p>
     * For example:
     * <ul>
     * <li> returns "European Central Bank" for FXMarket "ECB" </li>
     * <li> returns "Financial Times Company" for FXMarket "FT" </li>
     * <li> returns "Washington Post Foreign Exchange" for FXMarket "WP" </li>
     * </ul>
     */
    public String getMarketName(FXRateMarket market);

    /**
     * Returns a small description of what the market is, suitable for display to a user. It is likely that
     * this method will return the non-abbreviated name of the market using more common language.
     * <p>
     * For example:
     * <ul>
     * <li>
     * For "Financial Times Company", return
     * "London-based Financial Times Company. Latency of 1 hour typical. Provides live quotes on major currencies, updated every minute unless
     * otherwise specified.
     * </li>
     * </ul>
     */
    public String getMarketDescription(FXRateMarket market);

    /**
     * Return the earliest transaction date possible from the given market.
     */
    public Date findEarliestAvailableRateDate(FXRateMarket market);

    /**
     * Return the latest transaction date possible from the given market.
     */
    public Date findLatestAvailableRateDate(FXRateMarket market);

}
