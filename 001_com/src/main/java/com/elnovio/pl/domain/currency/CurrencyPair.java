/*
 * Interns pairs of base and price currencies so that each distinct pair maps to one shared
 * CurrencyPair, suitable as a map key. Lookups go through a two-level concurrent map keyed first
 * by base and then by price currency. The constructor is private, so get is the only way to obtain
 * a pair.
 */
package com.elnovio.pl.domain.currency;

import com.google.common.base.Preconditions;
import com.elnovio.pl.domain.currency.tl.Currency;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a pair of currencies that could have an exchange rate
 */
public class CurrencyPair {

    private final Currency _baseCurrency;
    private final Currency _priceCurrency;

    /**
     * Maps each base currency to a map from price currency to its single interned pair. Entries
     * are never removed.
     */
    private static final ConcurrentHashMap<Currency, ConcurrentHashMap<Currency, CurrencyPair>> _instances = new ConcurrentHashMap<Currency, ConcurrentHashMap<Currency, CurrencyPair>>();

    /**
     * Passing null for either currency throws NullPointerException from the ConcurrentHashMap
     * lookup, before the constructor's checks are reached.
     */
    public static CurrencyPair get(Currency baseCurrency, Currency priceCurrency) {
        ConcurrentHashMap<Currency, CurrencyPair> priceToPair = _instances.get(baseCurrency);

        if (priceToPair == null) {
            ConcurrentHashMap<Currency, CurrencyPair> newPriceToPair = new ConcurrentHashMap<Currency, CurrencyPair>();
            // putIfAbsent returns the map another thread stored first, if there is one. Keeping
            // that map instead of newPriceToPair means racing callers share one inner map and no
            // pair is lost.
            priceToPair = _instances.putIfAbsent(baseCurrency, newPriceToPair);
            if (priceToPair == null) {
                priceToPair = newPriceToPair;
            }
        }

        CurrencyPair pair = priceToPair.get(priceCurrency);

        if (pair == null) {
            CurrencyPair newPair = new CurrencyPair(baseCurrency, priceCurrency);
            // The same pattern applies here, so two threads asking at the same moment for the same
            // base and price both get the same instance.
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CurrencyPair that = (CurrencyPair) o;

        if (!_baseCurrency.equals(that._baseCurrency)) return false;
        if (!_priceCurrency.equals(that._priceCurrency)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, consistent with equals. Order
        // matters, so (A, B) and (B, A) are different keys.
        int result = _baseCurrency.hashCode();
        result = 31 * result + _priceCurrency.hashCode();
        return result;
    }
}
