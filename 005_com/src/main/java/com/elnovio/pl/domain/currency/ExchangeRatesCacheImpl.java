/*
 * Caches exchange rate lookups on top of RarelyChangingBeanDataCache, which holds the state object
 * built by createCacheState. Each State fixes the key of the market rate set in force when it was
 * built. It also fills in, on demand, a table per rate set that maps each CurrencyPair to the ID
 * of its ExchangeRate. Both public lookups read through getState, so they see whichever state the
 * base class currently holds. When a batch of committed changes includes a market rate set,
 * cacheChanged calls flushCaches on the base class. init creates the single instance and registers
 * it with PLDependencies.
 */
package com.elnovio.pl.domain.currency;

import com.google.common.collect.MapMaker;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.ExchangeRate;
import entity.ExchangeRateSet;
import entity.KeyableBean;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import typekey.Currency;

public class ExchangeRatesCacheImpl extends RarelyChangingBeanDataCache implements ExchangeRatesCache {

  /**
   * Shared instance; init builds it only on the first call, and later calls re-register the same
   * object.
   */
  private static ExchangeRatesCacheImpl _instance;

  public static void init() {
    if (_instance == null) {
      _instance = new ExchangeRatesCacheImpl();
    }
    PLDependencies.setExchangeRatesCache(_instance);

  }

  protected static class State {

    /**
     * Key of the market set chosen at construction, or null when none matched; it is never
     * updated, so a newer set is seen only once the State is replaced.
     */
    private final Key _currentMarketExchangeRateSetId;


    /**
     * Lookup tables keyed by rate set ID; soft values let the collector drop a table under memory
     * pressure, and getExchangeRate then rebuilds it on the next miss.
     */
    private final ConcurrentMap<Key, Map<CurrencyPair, Key>> _exchangeRateIdsByRateSetId;

    private State() {
      // Building a State this way runs one database query for the current market set.
      this(findCurrentMarketExchangeRateSet());
    }

    protected State(final Key currentMarketExchangeRateSetId) {
      _currentMarketExchangeRateSetId = currentMarketExchangeRateSetId;
      _exchangeRateIdsByRateSetId = new MapMaker().softValues().makeMap();
    }

    /**
     * Keeps only the ID of each rate, so getExchangeRate loads the bean again from the bundle of
     * the rate set it was given.
     */
    private Map<CurrencyPair, Key> createExchangeRateMap(ExchangeRateSet exchangeRateSet) {

      Map<CurrencyPair, ExchangeRate> exchangeRateMap = InternalMethods.asExchangeRateSetInternal(exchangeRateSet)
          .calculateExchangeRateMap();
      HashMap<CurrencyPair, Key> result = new HashMap<CurrencyPair, Key>();
      for (Map.Entry<CurrencyPair, ExchangeRate> entry : exchangeRateMap.entrySet()) {
        result.put(entry.getKey(), entry.getValue().getID());
      }
      return result;
    }

    private KeyableBean loadBean(Key from) {
      return PLDependencies.getCommonDependencies().getEntitySource().loadBean(from);
    }

    /**
     * Keeps market sets whose effective date is at or before now and whose expire date is absent
     * or at or after now, newest effective date first. Example: two unexpired market sets
     * effective ten days ago and three days ago give the three-days-ago set.
     */
    private static Key findCurrentMarketExchangeRateSet() {
      // find the most recent market exchange rate set by effective date

      Query<ExchangeRateSet> q = new QueryImpl<ExchangeRateSet>(ExchangeRateSet.TYPE.get());

      q.getPrimaryTableObject().getRestriction().compareEquals(ExchangeRateSet.MARKETRATES_PROP.get(), Boolean.TRUE,
          true);

      Date now = DateTimeUtil.getNow();
      q.getPrimaryTableObject().getRestriction().createAndRestriction()
          .compare(ExchangeRateSet.EFFECTIVEDATE_PROP.get(), Relop.LE_RELOP, now, true);

      // OR nested inside AND: a set passes with no expire date or an expire date not yet past.
      Restriction expireRestriction = q.getPrimaryTableObject().getRestriction().createAndRestriction();
      expireRestriction.createOrRestriction().compareEquals(ExchangeRateSet.EXPIREDATE_PROP.get(), null, false);
      expireRestriction.createOrRestriction()
          .compare(ExchangeRateSet.EXPIREDATE_PROP.get(), Relop.GE_RELOP, now, true);


      IQueryBeanResult<ExchangeRateSet> processor = q.getProcessor();
      processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      processor.orderByDescending(ExchangeRateSet.EFFECTIVEDATE_PROP.get());

      Iterator<Key> results = processor.keyIterator();

      // Null when no market set is in force; getMarketExchangeRates then returns null as well.
      return results.hasNext() ? ((Key) results.next()) : null;
    }

    public ExchangeRateSet getMarketExchangeRates() {
      return (_currentMarketExchangeRateSetId == null) ? null : (ExchangeRateSet) loadBean(_currentMarketExchangeRateSetId);
    }


    public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {

      // Check then put is not atomic: two threads that miss together each build a table from the
      // same set, and the later put replaces the earlier one.
      Map<CurrencyPair, Key> exchangeRateMap = _exchangeRateIdsByRateSetId.get(exchangeRateSet.getID());
      if (exchangeRateMap == null) {
        exchangeRateMap = createExchangeRateMap(exchangeRateSet);
        _exchangeRateIdsByRateSetId.put(exchangeRateSet.getID(), exchangeRateMap);
      }

      // CurrencyPair.get returns shared instances and equality compares both currencies, so this
      // matches the keys built by calculateExchangeRateMap; null means the set has no rate for
      // this pair.
      Key exchangeRateId = exchangeRateMap.get(CurrencyPair.get(from, to));

      return exchangeRateId == null
          ? null
          : (ExchangeRate) ((ExchangeRateSet) exchangeRateSet).getBundle().loadBean(exchangeRateId);

    }
  }

  ExchangeRatesCacheImpl() {
    super(ExchangeRateSet.TYPE, PLConfigParameters.ExchangeRatesCacheRefreshIntervalSecs);
  }

  public ExchangeRateSet getMarketExchangeRates() {
    return getState().getMarketExchangeRates();
  }

  public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {
    return getState().getExchangeRate(exchangeRateSet, from, to);
  }

  protected Object createCacheState() {
    return new State();
  }

  @Override
  protected void cacheChanged(CacheChangeBatch batch) {
    GlobalCache cache = PLDependencies.getGlobalCache();

    for (CacheChange cacheChange : batch.getAllChangesFor(ExchangeRateSet.TYPE.get())) {
      Key key = cacheChange.getVersionKey().getId();
      ExchangeRateSet rateSet = (ExchangeRateSet) cache.getBean(key);
      if ((rateSet != null) && rateSet.isMarketRates()) {
        flushCaches();
      }
    }
  }

  private State getState() {
    return (State) getCacheState();
  }

}
