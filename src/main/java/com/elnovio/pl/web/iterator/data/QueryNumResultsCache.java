/*
 * Caches query row counts for the length of one servlet request, stored as a request attribute and
 * keyed by the innermost unwrapped query result. Each entry remembers the limit it was counted
 * with. A later call with a higher limit recounts only when the cached count reached its own
 * limit, since only then can the true count be larger. Every returned count is capped at the
 * requested limit.
 */
package com.elnovio.pl.web.iterator.data;

import com.google.common.collect.Maps;
import com.elnovio.pl.system.database.IWrappedQueryResult;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryResult;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class QueryNumResultsCache {
  private static final String NUM_RESULTS_CACHE_ATTRIBUTE = "__QueryNumResultsCache";

  private static class CacheEntry {
    private int _value;
    private int _limit;

    private CacheEntry(IQueryResult qp, int limit) {
      // Integer.MAX_VALUE stands for an unlimited count.
      if (limit < Integer.MAX_VALUE) {
        _value = qp.getCountLimitedBy(limit);
      } else {
        _value = qp.getCount();
      }
      _limit = limit;
    }

    public int getValue() {
      return _value;
    }

    public int getLimit() {
      return _limit;
    }

    public boolean isLimited() {
      // A count that reaches its limit may be short of the true total.
      return _value >= _limit;
    }
  }

  private Map<IQueryResult, CacheEntry> _entriesByQuery = Maps.newHashMap();

  /*package*/ QueryNumResultsCache() {
  }
  
  public static QueryNumResultsCache get() {
    HttpServletRequest servletRequest = PLDependencies.getWebController().getRequest().getRequest();
    QueryNumResultsCache numResultsCache = (QueryNumResultsCache) servletRequest.getAttribute(NUM_RESULTS_CACHE_ATTRIBUTE);
    // The first call in a request creates the cache and stores it on the request.
    if (numResultsCache == null) {
      numResultsCache = new QueryNumResultsCache();
      servletRequest.setAttribute(NUM_RESULTS_CACHE_ATTRIBUTE, numResultsCache);
    }
    return numResultsCache;
  }
  
  public int getNumResults(IQueryResult qp) {
    return getNumResultsLimitedBy(qp, Integer.MAX_VALUE);
  }

  public boolean isEmpty(IQueryResult qp) {
    IQueryResult coreQueryResult = getCoreQueryResult(qp);
    // A cached query answers from its existing entry, while an uncached one gets a full count that
    // is then kept for later calls.
    int count = _entriesByQuery.containsKey(coreQueryResult) ? 
            getNumResultsLimitedBy(coreQueryResult, 1) :
            getNumResults(coreQueryResult);
    return count == 0;
  }

  public boolean contains(IQueryResult qp) {
    // Looks up the query as given, without unwrapping it first.
    return _entriesByQuery.containsKey(qp);
  }


  public int getNumResultsLimitedBy(IQueryResult qp, int limit) {
    qp = getCoreQueryResult(qp);
    CacheEntry entry = _entriesByQuery.get(qp);
    // A cached count of 10 under limit 10 is limited, so asking with limit 50 recounts; a cached 7
    // under limit 10 is reused and returns min(7, 50) = 7.
    if (entry == null || (limit > entry.getLimit() && entry.isLimited())) {
      entry = new CacheEntry(qp, limit);
      _entriesByQuery.put(qp, entry);
    }
    return Math.min(entry.getValue(), limit);
  }

  private IQueryResult getCoreQueryResult(IQueryResult qp) {
    IQueryResult result = qp;
    // subqueries can be added to us, their count == our count, so use sub query as key.
    while (result instanceof IWrappedQueryResult) {
      result = ((IWrappedQueryResult) result).getWrappedQueryResult();
    }
    return result;
  }
}
