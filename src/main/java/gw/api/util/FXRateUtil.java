package gw.api.util;

import gw.api.financials.CurrencyAmount;
import gw.currency.fxrate.FXRate;
import gw.currency.fxrate.FXRateContext;
import gw.currency.fxrate.FXRateContextImpl;
import gw.pl.currency.MonetaryAmount;
import gw.pl.util.ArgCheck;
import gw.plugin.Plugins;
import gw.plugin.exchangerate.IFXRatePlugin;

import java.math.BigDecimal;
import java.util.Date;

import typekey.Currency;
import typekey.FXRateMarket;

/**
 * Use this utility class to convert an {@link gw.pl.currency.MonetaryAmount}
 * to another {@link typekey.Currency} based on a specific {@link gw.currency.fxrate.FXRate} definite
 * at a particular market and time point.
 * The following code gives an example of how to use this utility class:
 * <ul>
 * <li>Convert a {@link gw.pl.currency.MonetaryAmount} into a target currency using default market and time:
 * <pre>{@code
 * MonetaryAmount convertedAmount = FXRateUtil.convertAmount(amount, targetCurrency);
 * }</pre>
 * </li>
 * <li>Convert a {@link gw.pl.currency.MonetaryAmount} into a target currency based on a market:
 * <pre>{@code
 * MonetaryAmount convertedAmount = FXRateUtil.convertAmount(amount, targetCurrency, market);
 * }</pre>
 * </li>
 * <li>Convert a {@link gw.pl.currency.MonetaryAmount} into a target currency according to a certain time point:
 * <pre>{@code
 * MonetaryAmount convertedAmount = FXRateUtil.convertAmount(amount, targetCurrency, timePoint);
 * }</pre>
 * </li>
 * </ul>
 *
 * @see IFXRatePlugin
 */
public class FXRateUtil {

  /**
   * If the amount is already in the target currency, the same instance is returned without looking
   * up a rate or calling the plugin. A null amount throws here.
   */
  public static MonetaryAmount convertAmount(MonetaryAmount convertFrom, Currency convertTo) {
    if (convertFrom.getCurrency().equals(convertTo)) {
      return convertFrom;
    }
    // The plugin is looked up on every call, so any plugin change applies to the next conversion.
    final IFXRatePlugin plugin = Plugins.get(IFXRatePlugin.class);
    return convertAmount(convertFrom, plugin.getFXRate(convertFrom.getCurrency(), convertTo));
  }

  public static MonetaryAmount convertAmount(MonetaryAmount convertFrom, Currency convertTo, FXRateMarket usingMarket) {
    if (convertFrom.getCurrency().equals(convertTo)) {
      return convertFrom;
    }
    final IFXRatePlugin plugin = Plugins.get(IFXRatePlugin.class);
    return convertAmount(convertFrom, plugin.getFXRate(convertFrom.getCurrency(), convertTo, usingMarket));
  }

  public static MonetaryAmount convertAmount(MonetaryAmount convertFrom, Currency convertTo, Date marketTime) {
    if (convertFrom.getCurrency().equals(convertTo)) {
      return convertFrom;
    }
    final IFXRatePlugin plugin = Plugins.get(IFXRatePlugin.class);
    return convertAmount(convertFrom, plugin.getFXRate(convertFrom.getCurrency(), convertTo, marketTime));
  }

  public static MonetaryAmount convertAmount(MonetaryAmount convertFrom, Currency convertTo, Date marketTime, FXRateMarket usingMarket) {
    if (convertFrom.getCurrency().equals(convertTo)) {
      return convertFrom;
    }
    final IFXRatePlugin plugin = Plugins.get(IFXRatePlugin.class);
    return convertAmount(convertFrom, plugin.getFXRate(convertFrom.getCurrency(), convertTo, marketTime, usingMarket));
  }


  /**
   * The amount's currency must equal the rate's from-currency, or ArgCheck rejects the call. The
   * to-currency of the rate becomes the result's currency.
   */
  public static MonetaryAmount convertAmount(MonetaryAmount convertFrom, FXRate fxRate) {

    ArgCheck.satisfiesCriteria(convertFrom.getCurrency().equals(fxRate.getFromCurrency()),
        "FXRateUtil: " + "Amount currency <" + convertFrom.getCurrency() + "> must match rate from currency <" + fxRate.getFromCurrency() + ">.");

    //Always convert using the rate, even when it may be 1.0.

    BigDecimal convertedAmount = convertFrom.getAmount().multiply(fxRate.getRate());
    // A new amount is always built, even for an identity rate, unlike the deprecated
    // CurrencyAmount overload below.
    return new MonetaryAmount(convertedAmount, fxRate.getToCurrency());
  }

  @Deprecated
  public static CurrencyAmount convertAmount(CurrencyAmount convertFrom, FXRate fxRate) {

    ArgCheck.satisfiesCriteria(convertFrom.getCurrency().equals(fxRate.getFromCurrency()),
        "FXRateUtil: " + "Amount currency <" + convertFrom.getCurrency() + "> must match rate from currency <" + fxRate.getFromCurrency() + ">.");

    // When the rate maps a currency to itself, the input is returned unchanged and the rate value
    // is ignored.
    if (fxRate.getFromCurrency().equals(fxRate.getToCurrency())) {
      return (convertFrom);
    }

    BigDecimal convertedAmount = convertFrom.getAmount().multiply(fxRate.getRate());
    return new CurrencyAmount(convertedAmount, fxRate.getToCurrency());
  }


  /**
   * The currencies are taken from the context and null-checked by the two-argument overload. The
   * rest of the context is then added as optional data.
   */
  public static FXRateContextImpl.Builder makeContextBuilder(FXRateContext context) {
    return makeContextBuilder(context.getFromCurrency(), context.getToCurrency()).withOptionalContext(context);
  }

  public static FXRateContextImpl.Builder makeContextBuilder(final Currency fromCurrency,
                                                             final Currency toCurrency) {
    final String nullCheck = "Must be non-null (FXRateUtil.makeContextBuilder)";
    // Both currencies are required. A null currency fails here instead of inside the builder.
    ArgCheck.nonNull(fromCurrency, "fromCurrency", nullCheck);
    ArgCheck.nonNull(toCurrency, "toCurrency", nullCheck);
    return new FXRateContextImpl.Builder(fromCurrency, toCurrency);
  }

}
