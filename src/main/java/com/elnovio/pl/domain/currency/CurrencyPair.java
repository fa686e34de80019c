package com.elnovio.pl.domain.currency;

import com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;

import typekey.Currency;

/**
 * This is an immutable class that is used as a key for the exchange rate map.
 * The individual instances are cached.
 */
public class CurrencyPair {
  /**
   * get() returns one shared instance per (base, price) pair. equals and hashCode still compare
   * both currencies, so pairs built in any other way also match.
   */
  private final Currency _baseCurrency;
  private final Currency _priceCurrency;

  // A two-dimensional concurrent hash map treating the full currency list as a matrix.
  // The top-level map uses the base currency as the key. The second-level maps use the price currency as their key.
  private static final ConcurrentHashMap<Currency, ConcurrentHashMap<Currency, CurrencyPair>> _instances =
      new ConcurrentHashMap<>();

  // Memoization
  public static CurrencyPair get(Currency baseCurrency, Currency priceCurrency) {
    // Get the sub-map for the baseCurrency
    ConcurrentHashMap<Currency, CurrencyPair> priceToPair = _instances.get(baseCurrency);
    // ConcurrentHashMap rejects null keys. A null currency therefore fails with
    // NullPointerException at a lookup, before the constructor's checks run. Entries are never
    // removed.
    if (priceToPair == null) {
      ConcurrentHashMap<Currency, CurrencyPair> newPriceToPair = new ConcurrentHashMap<Currency,CurrencyPair>();

      // If another thread inserted a sub-map first, that map is returned and ours is dropped. This
      // way every thread shares one sub-map per base currency.
      priceToPair = _instances.putIfAbsent(baseCurrency, newPriceToPair);
      if (priceToPair == null) {
        // We've just added it, so use ours
        priceToPair = newPriceToPair;
      }
    }

    // The map now contains the baseCurrency we need. Get the pair.
    CurrencyPair pair = priceToPair.get(priceCurrency);
    if (pair == null) {
      CurrencyPair newPair = new CurrencyPair(baseCurrency, priceCurrency);
      // The same race rule applies here: the first pair stored wins, and later callers receive it.
      pair = priceToPair.putIfAbsent(priceCurrency, newPair);
      if (pair == null) {
        pair = newPair;
      }
    }

    return pair;
  }

  private CurrencyPair(Currency base, Currency price) {
    Preconditions.checkNotNull(base, "base currency cannot be null");
    Preconditions.checkNotNull(price, "price currency cannot be null");
    _baseCurrency = base;
    _priceCurrency = price;
  }

  public Currency getBaseCurrency() {
    return _baseCurrency;
  }

  public Currency getPriceCurrency() {
    return _priceCurrency;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CurrencyPair that = (CurrencyPair) o;

    if (!_baseCurrency.equals(that._baseCurrency)) {
      return false;
    }
    if (!_priceCurrency.equals(that._priceCurrency)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = _baseCurrency.hashCode();
    // Order matters. Swapping base and price normally changes the hash, just as it fails equals.
    result = 31 * result + _priceCurrency.hashCode();
    return result;
  }
}
