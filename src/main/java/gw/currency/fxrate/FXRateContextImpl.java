/*
 * Builds immutable FXRateContext values. A Builder starts with the two required currencies, which
 * ArgCheck rejects when null, and may then take a market and a market time. buildContext copies
 * all four values into a new FXRateContextImpl through the private constructor. The builder stays
 * mutable, so one builder can produce several contexts that differ only in their optional values.
 */
package gw.currency.fxrate;

import gw.pl.util.ArgCheck;

import java.util.Date;

import typekey.Currency;
import typekey.FXRateMarket;

/**
 * Immutable representation of a Elnovio FXRateContext.
 */
public final class FXRateContextImpl implements FXRateContext {

  public static class Builder {

    public final Currency FromCurrency;
    public final Currency ToCurrency;
    private FXRateMarket _market = null;
    private Date _marketTime = null;

    public Builder (Currency fromCurrency, Currency toCurrency) {
      final String nullCheck = "Must be non-null (FXRateContextImpl.Builder)";
      ArgCheck.nonNull(fromCurrency, "fromCurrency", nullCheck);
      ArgCheck.nonNull(toCurrency, "toCurrency", nullCheck);
      FromCurrency = fromCurrency;
      ToCurrency = toCurrency;
    }

    /**
     * Both currencies come from copy and pass the same null checks. Market and market time are
     * then taken as they are, nulls included.
     */
    public Builder(FXRateContext copy) {
      this(copy.getFromCurrency(), copy.getToCurrency());
      withOptionalContext(copy);
    }

    public final Currency getFromCurrency() {
      return FromCurrency;
    }

    public final Currency getToCurrency() {
      return ToCurrency;
    }

    public final FXRateMarket getMarket() {
      return _market;
    }

    public final Date getMarketTime() {
      return _marketTime;
    }

    /**
     * Overwrites both optional values with those of context, so a null market or time in context
     * clears a value set earlier on this builder.
     */
    public final Builder withOptionalContext(FXRateContext context) {
      withMarket(context.getMarket());
      withMarketTime(context.getMarketTime());
      return this;
    }

    public final Builder withMarket(FXRateMarket market) {
      _market = market;
      return this;
    }

    public final Builder withMarketTime(Date date) {
      _marketTime = date;
      return this;
    }

    public final FXRateContext buildContext() {
      return new FXRateContextImpl(this);
    }

  } // Builder class

  public final Currency FromCurrency;
  public final Currency ToCurrency;
  public final FXRateMarket Market;
  public final Date MarketTime;

  /**
   * Private, so buildContext is the only way to create an instance. It reads the builder's private
   * fields directly, which a nested class allows.
   */
  private FXRateContextImpl (Builder builder) {
    this.FromCurrency = builder.FromCurrency;
    this.ToCurrency = builder.ToCurrency;
    this.Market = builder._market;
    this.MarketTime = builder._marketTime;
  }

  @Override
  public Currency getFromCurrency() {
    return this.FromCurrency;
  }

  @Override
  public Currency getToCurrency() {
    return this.ToCurrency;
  }

  @Override
  public FXRateMarket getMarket() {
    return this.Market;
  }

  @Override
  public Date getMarketTime() {
    return this.MarketTime;
  }
}
