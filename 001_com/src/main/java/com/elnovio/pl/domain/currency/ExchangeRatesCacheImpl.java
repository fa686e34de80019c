/*
 * Caches the current market exchange rate set and, for each rate set, which ExchangeRate entity
 * covers each currency pair. The cached data lives in a State object that the
 * RarelyChangingBeanDataCache base class builds through createCacheState. Public lookups fetch
 * that state with getState and delegate to it. A State runs one database query when it is built to
 * find the market set id, and fills its per-set pair maps lazily on the first lookup. When a
 * change batch touches a market rate set, flushCaches is called.
 */
package com.elnovio.pl.domain.currency;

import com.google.common.collect.MapMaker;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.currency.tl.Currency;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * The Exchange Rate Cache implementation. See ExchangeRatesCache for more information.
 *
 */
public class ExchangeRatesCacheImpl extends RarelyChangingBeanDataCache implements ExchangeRatesCache {

  private static ExchangeRatesCacheImpl _instance = null;

  /**
   * Creates the instance only once, but registers it with PLDependencies on every call.
   */
  public static void init() {
    if(_instance == null) {
      _instance = new ExchangeRatesCacheImpl();
    }
    PLDependencies.setExchangeRatesCache(_instance);
  }

  /**
   * Holds the market set id fixed for its lifetime. The pair maps are filled lazily and held only
   * through soft references, so the garbage collector may drop them under memory pressure, and
   * they are rebuilt on the next lookup.
   */
  protected static class State {

    private final Key _currentMarketExchangeRateSetId;
    private final ConcurrentMap<Key, Map<CurrencyPair, Key>> _exchangeRateIdsByRateSetId;

    private State() {
      this(findCurrentMarketExchangeRateSet());
    }


    /**
     * Takes the market set id directly instead of querying for it. A null id makes
     * getMarketExchangeRates return null.
     */
    protected State(Key currentMarketExchangeRateSetId) {
      _currentMarketExchangeRateSetId = currentMarketExchangeRateSetId;
      _exchangeRateIdsByRateSetId = new MapMaker().softValues().makeMap();
    }

    /**
     * Keeps only each rate's id, not the entity, so the cached map holds no beans. Callers reload
     * the rate through the set's bundle.
     */
    private Map<CurrencyPair, Key> createExchangeRateMap(ExchangeRateSet exchangeRateSet) {
      Map<CurrencyPair, ExchangeRate> exchangeRateMap = exchangeRateSet.calculateExchangeRateMap();
      Map<CurrencyPair, Key> result = new HashMap<CurrencyPair, Key>();
      for (Map.Entry<CurrencyPair, ExchangeRate> entry : exchangeRateMap.entrySet()) {
        result.put(entry.getKey(), entry.getValue().getId());
      }

      return result;
    }

    /**
     * Loads a bean from the common entity source.
     *
     * @return the loaded bean
     */
    private KeyableBean loadBean(Key from) {
      return PLDependencies.getCommonDependencies().getEntitySource().loadBean(from);
    }

    /**
     * When several market sets are valid now, the one with the latest effective date wins because
     * of the descending order. Now is read only once, so the choice stays fixed for as long as
     * this State lives.
     */
    private static Key findCurrentMarketExchangeRateSet() {
      Query<ExchangeRateSet> q = new QueryImpl<ExchangeRateSet>(ExchangeRateSet.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(ExchangeRateSet.MARKETRATES_PROP.get(), Boolean.TRUE, false);
      Date now = DateTimeUtil.getNow();
      q.getPrimaryTableObject().getRestriction().createAndRestriction().compare(ExchangeRateSet.EFFECTIVEDATE_PROP.get(), Relop.LE_RELOP, now, false);
      // Nests the two OR branches under one AND group, giving effective <= now AND (expire IS NULL
      // OR expire >= now).
      Restriction expireRestriction = q.getPrimaryTableObject().getRestriction().createAndRestriction();
      expireRestriction.createOrRestriction().compareEquals(ExchangeRateSet.EXPIREDATE_PROP.get(), null, false);
      expireRestriction.createOrRestriction().compare(ExchangeRateSet.EXPIREDATE_PROP.get(), Relop.GE_RELOP, now, false);

      IQueryBeanResult<ExchangeRateSet> processor = q.getProcessor();
      processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      processor.orderByDescending(ExchangeRateSet.EFFECTIVEDATE_PROP.get());

      final Iterator<Key> results = processor.keyIterator();
      return results.hasNext() ? results.next() : null;
    }

    public ExchangeRateSet getMarketExchangeRates() {
      return _currentMarketExchangeRateSetId == null ? null : (ExchangeRateSet) loadBean(_currentMarketExchangeRateSetId);
    }

    public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {
      // Keyed by rate set id, so each set gets its own map. A soft value that the collector has
      // cleared shows up here as null and triggers a rebuild.
      Map<CurrencyPair, Key> exchangeRateMap = _exchangeRateIdsByRateSetId.get(exchangeRateSet.getId());
      if (exchangeRateMap == null) {
        // (re)calculate the map
        exchangeRateMap = createExchangeRateMap(exchangeRateSet);
        // If two threads miss at the same moment, both may build the map, and the last put wins.
        _exchangeRateIdsByRateSetId.put(exchangeRateSet.getId(), exchangeRateMap);
      }

      // from is the base currency and to is the price currency, so direction matters. A pair with
      // no entry in the set yields null rather than an error.
      Key exchangeRateId = exchangeRateMap.get(CurrencyPair.get(from, to));
      // Loads the rate through the bundle of the set that was passed in.
      return exchangeRateId == null ? null : (ExchangeRate) exchangeRateSet.getBundle().loadBean(exchangeRateId);
    }

  }

  ExchangeRatesCacheImpl() {
    // Watches ExchangeRateSet beans and passes the configured refresh interval, in seconds, to the
    // base cache.
    super(ExchangeRateSet.TYPE, PLConfigParameters.ExchangeRatesCacheRefreshIntervalSecs);
  }

  @Override
  public ExchangeRateSet getMarketExchangeRates() {
    return getState().getMarketExchangeRates();
  }

  @Override
  public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {
    return getState().getExchangeRate(exchangeRateSet, from, to);
  }

  @Override
  protected Object createCacheState() {
    // Called by the base class to build a fresh state. Building it runs the market-set query.
    return new State();
  }

  @Override
  protected void cacheChanged(CacheChangeBatch batch) {
    GlobalCache cache = PLDependencies.getGlobalCache();
    // Examines only ExchangeRateSet changes, and looks up each changed key in the global cache.
    for (CacheChange cacheChange : batch.getAllChangesFor(ExchangeRateSet.TYPE.get())) {
      Key key = cacheChange.getVersionKey().getId();
      ExchangeRateSet rateSet = (ExchangeRateSet) cache.getBean(key);
      // Flushes only when the changed set is found in the global cache and has market rates set.
      // Changes to other sets leave the state in place. Several matching changes in one batch
      // flush once per match.
      if (rateSet != null && rateSet.isMarketRates()) {
        // Action on a market exchange rate set, flush the cached exchange rate sets
        flushCaches();
      }
    }
  }

  private State getState() {
    return (State) getCacheState();
  }
}
