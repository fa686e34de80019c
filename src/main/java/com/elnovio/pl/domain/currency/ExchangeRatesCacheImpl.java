/*
 * Caches exchange rates as entity keys rather than beans, so callers can load each rate into the
 * bundle of the rate set they pass. A State snapshot records the market rate set that is effective
 * now and preloads its currency-pair-to-key map; maps for other rate sets are built on their first
 * lookup and held through soft references. getState casts whatever the base class returns from
 * getCacheState, and createCacheState builds a fresh State. determineIfCacheNeedsInvalidation
 * returns true only when a change batch touches a rate set flagged as market rates. init has to
 * run before callers reach the cache through PLDependencies.
 */
package com.elnovio.pl.domain.currency;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.elnovio.pl.system.cache.AsyncRarelyChangingBeanDataCache;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCache;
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
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.QueryRow;
import gw.api.database.QuerySelectColumns;
import gw.api.database.Relop;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.pl.persistence.core.Key;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

import typekey.Currency;

public class ExchangeRatesCacheImpl
  extends AsyncRarelyChangingBeanDataCache
  implements ExchangeRatesCache {

  // If the ID query is enabled and the number of currency types goes over this
  // threshold, ExchangeRates are retrieved with a database query instead of
  // iterating through the ExchangeRates in the object model.
  private static final int NUM_CURRENCIES_QUERY_THRESHOLD = 31;

  /**
   * Single shared instance; init creates it only on the first call and reuses it after that.
   */
  private static ExchangeRatesCacheImpl _instance = null;

  /**
   * Each call registers the same instance with PLDependencies again, so calling init more than
   * once does no harm.
   */
  public static void init() {
    if (_instance == null) {
      _instance = new ExchangeRatesCacheImpl();
    }
    PLDependencies.setExchangeRatesCache(_instance);
  }

  /**
   * One snapshot of the cache: the market set ID and the query mode are final, and only the
   * per-set map cache changes after construction.
   */
  protected static class State {
    // These fields store key references; beans are loaded into the bundle
    // that the caller passes.
    private final Key _currentMarketExchangeRateSetId; // the current market rate set (if any)
    /**
     * Soft values let the garbage collector drop a set's map under memory pressure;
     * getOrLoadCurrencyPairKeyMap then rebuilds it on the next lookup.
     */
    private final Cache<Key, Map<CurrencyPair, Key>> _exchangeRateIdsByRateSetId; // key: rate set id
    private final boolean _useIDQuery;  // true if we are enabled to use database-level queries for ExchangeRates

    /**
     * Queries the database for the currently effective market rate set before the rest of the
     * state is built.
     */
    private State() {
      this(findCurrentMarketExchangeRateSet());
    }

    protected State(Key currentMarketExchangeRateSetId) {
      _currentMarketExchangeRateSetId = currentMarketExchangeRateSetId;
      _exchangeRateIdsByRateSetId = CacheBuilder.newBuilder()
          .softValues()
          .build();
      // The query path is used only when the parameter is on and the currency count is strictly
      // above the threshold: with 32 currencies the rates are queried, and with 31 they are
      // iterated.
      _useIDQuery = PLConfigParameters.EnableExchangeRatesCacheIDQuery.getValue() && Currency.TYPE.get().getTypeKeys(false).size() > NUM_CURRENCIES_QUERY_THRESHOLD;

      // With no effective market set nothing is preloaded, and getMarketExchangeRates returns
      // null.
      if (_currentMarketExchangeRateSetId != null) {
        // Load / cache the current market ExchangeRates
        getOrLoadCurrencyPairKeyMap(getMarketExchangeRates());
      }
    }

    /**
     * The rate set must not be null, since its ID is read right away. On a miss, the built map is
     * stored under that ID and later calls reuse it.
     */
    Map<CurrencyPair, Key> getOrLoadCurrencyPairKeyMap(ExchangeRateSet exchangeRateSet) {
      Map<CurrencyPair, Key> exchangeRateMap = getExchangeRateMapById(exchangeRateSet.getID());

      // If not cached then fill in the map for this rate set.
      if (exchangeRateMap == null) {
        if (_useIDQuery) {
          exchangeRateMap = createExchangeRateMapByQuery(exchangeRateSet);
        }
        else {
          exchangeRateMap = createExchangeRateMap(exchangeRateSet);
        }
        _exchangeRateIdsByRateSetId.put(exchangeRateSet.getID(), exchangeRateMap);
      }
      return exchangeRateMap;
    }

    Map<CurrencyPair, Key> getExchangeRateMapById(Key erSetId) {
      return _exchangeRateIdsByRateSetId.getIfPresent(erSetId);
    }

    /**
     * Copies only the ID of each rate in the set's computed pair map, so the cache holds no
     * references to beans.
     */
    Map<CurrencyPair, Key> createExchangeRateMap(ExchangeRateSet exchangeRateSet) {
      Map<CurrencyPair, ExchangeRate> exchangeRateMap = InternalMethods.asExchangeRateSetInternal(exchangeRateSet)
          .calculateExchangeRateMap();
      HashMap<CurrencyPair, Key> result = new HashMap<CurrencyPair, Key>();
      for (Map.Entry<CurrencyPair, ExchangeRate> entry : exchangeRateMap.entrySet()) {
        result.put(entry.getKey(), entry.getValue().getID());
      }

      return result;
    }

    /**
     * Fetches just the base currency, price currency and ID columns for the set's rates, so no
     * rate beans get loaded.
     */
    Map<CurrencyPair, Key> createExchangeRateMapByQuery(ExchangeRateSet exchangeRateSet) {
      IQueryResult<ExchangeRate, QueryRow> results = Queries.createQuery(ExchangeRate.TYPE)
          .compare(ExchangeRate.EXCHANGERATESET_PROP.get(), Relop.Equals, exchangeRateSet.getID())
          .select(QuerySelectColumns.path(ExchangeRate.BASECURRENCY_PROP.get()),
              QuerySelectColumns.path(ExchangeRate.PRICECURRENCY_PROP.get()),
              QuerySelectColumns.path(ExchangeRate.ID_DYNPROP.get(ExchangeRate.TYPE.get())));

      Map<CurrencyPair, Key> map = new HashMap<CurrencyPair, Key>();
      for (QueryRow row : results) {
        // Column indexes 0, 1 and 2 follow the order of the select above. If two rows share a
        // currency pair, the later row overwrites the earlier one.
        map.put(CurrencyPair.get((Currency) row.getColumn(0), (Currency) row.getColumn(1)), (Key) row.getColumn(2));
      }
      return map;
    }

    /**
     * Loads through the common entity source, not through a bundle supplied by a caller.
     */
    private KeyableBean loadBean(Key from) {
      return PLDependencies.getCommonDependencies().getEntitySource().loadBean(from);
    }

    /**
     * Matches sets with the market flag on, an effective date at or before now, and an expiry date
     * that is null or at or after now. For example, if two unexpired sets took effect a week ago
     * and yesterday, the descending order returns the one effective yesterday.
     */
    private static Key findCurrentMarketExchangeRateSet() {
      Query<ExchangeRateSet> q = new QueryImpl<ExchangeRateSet>(ExchangeRateSet.TYPE.get());
      q.getPrimaryTableObject().getRestriction().compareEquals(ExchangeRateSet.MARKETRATES_PROP.get(), true, true);
      Date now = DateTimeUtil.getNow();
      q.getPrimaryTableObject().getRestriction().createAndRestriction().compare(ExchangeRateSet.EFFECTIVEDATE_PROP.get(), com.elnovio.commons.util.Relop.LE_RELOP, now, true);
      Restriction expireRestriction = q.getPrimaryTableObject().getRestriction().createAndRestriction();
      expireRestriction.createOrRestriction().compareEquals(ExchangeRateSet.EXPIREDATE_PROP.get(), null, false);
      expireRestriction.createOrRestriction().compare(ExchangeRateSet.EXPIREDATE_PROP.get(), com.elnovio.commons.util.Relop.GE_RELOP, now, true);

      IQueryBeanResult<ExchangeRateSet> processor = q.getProcessor();
      processor.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
      processor.orderByDescending(ExchangeRateSet.EFFECTIVEDATE_PROP.get());

      Iterator<Key> results = processor.keyIterator();
      // Returns null when no set matches; the State then treats the market rates as absent.
      return results.hasNext() ? results.next() : null;
    }

    public ExchangeRateSet getMarketExchangeRates() {
      return _currentMarketExchangeRateSetId == null ? null : (ExchangeRateSet) loadBean(_currentMarketExchangeRateSetId);
    }

    /**
     * The key is the directed pair (from, to). The rate is loaded into the rate set's own bundle,
     * and null is returned when the set's map has no entry for that pair.
     */
    public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {
      Map<CurrencyPair, Key> exchangeRateMap = getOrLoadCurrencyPairKeyMap(exchangeRateSet);
      Key exchangeRateId = exchangeRateMap.get(CurrencyPair.get(from, to));

      return exchangeRateId == null ? null : (ExchangeRate) exchangeRateSet.getBundle().loadBean(exchangeRateId);
    }
  }

  private static Logger logger = PLLoggerCategory.APPLICATION;

  /**
   * The lambda reads the refresh parameter each time it is invoked, so the value is not fixed when
   * the cache is constructed.
   */
  ExchangeRatesCacheImpl() {
    // Use the global settings to determine delay between checks for a market rate set change
    super(() -> Duration.ofSeconds(PLConfigParameters.ExchangeRatesCacheRefreshIntervalSecs.getValue().intValue()));
  }

  @Override
  public ExchangeRateSet getMarketExchangeRates() {
    return getState().getMarketExchangeRates();
  }

  @Override
  public ExchangeRate getExchangeRate(ExchangeRateSet exchangeRateSet, Currency from, Currency to) {
    return getState().getExchangeRate(exchangeRateSet, from, to);
  }

  /**
   * The debug log reports how many market pair keys were preloaded, or 0 when there is no current
   * market set.
   */
  @Override
  protected Object createCacheState() {
    State state = new State();
    if (logger.isDebugEnabled()) {
      Map<CurrencyPair, Key> cachedMarketRates = state._currentMarketExchangeRateSetId == null ? null :
          state._exchangeRateIdsByRateSetId.getIfPresent(state._currentMarketExchangeRateSetId);

      logger.debug("Created new ExchangeRatesCache state. Current Market rate set ID: " + state._currentMarketExchangeRateSetId +
          "  Num ExchangeRate IDs: " + (cachedMarketRates == null ? 0 : cachedMarketRates.size()));

    }
    return state;
  }

  /**
   * Loads each changed ExchangeRateSet from the global cache and stops at the first one flagged as
   * market rates. Sets that load as null, and non-market sets, never force a rebuild.
   */
  @Override
  protected boolean determineIfCacheNeedsInvalidation(CacheChangeBatch batch) {
    GlobalCache cache = PLDependencies.getGlobalCache();

    for (CacheChange cacheChange : batch.getAllChangesFor(ExchangeRateSet.TYPE.get())) {
      Key key = cacheChange.getVersionKey().getId();
      ExchangeRateSet rateSet = (ExchangeRateSet) cache.getEntitySource().loadBean(key);

      // We only care about Market Rates - so manually scan changes to find
      // any ExchangeRateSets that have the MarketRates flag set
      if ((rateSet != null) && rateSet.isMarketRates()) {
        if (logger.isDebugEnabled()) {
          logger.debug("Invalidating ExchangeRatesCache. Current Market rate set ID: " + getState()._currentMarketExchangeRateSetId +
              "  Num rate sets: " + getState()._exchangeRateIdsByRateSetId.size());

        }
        return true;
      }
    }

    return false;
  }

  State getState() {
    return (State) getCacheState();
  }
}
