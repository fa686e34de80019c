/*
 * Holds an ordered group of queries and sums their AWR resource usage, weighting each query by its
 * db time.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OracleQueryGroup {
  private List<OracleQuery> _queries = new ArrayList<OracleQuery>();

  private AWRQueryResourceUsage _aggregateRU;

  public Collection<OracleQuery> getQueries() {
    return _queries;
  }

  public void addQuery(OracleQuery query) {
    _queries.add(query);
  }

  public int size() {
    return _queries.size();
  }

  /**
   * The query that stands for the group: the first one added.
   */
  public OracleQuery getRepresentativeMember() {
    // On an empty group this throws IndexOutOfBoundsException from ArrayList.get.
    return _queries.get(0);
  }

  /**
   * Computed on the first call and cached, so queries added later are not included. Members
   * without AWR usage are skipped.
   */
  public AWRQueryResourceUsage getAggregatedResourceUsage() {
    if (_aggregateRU != null) {
      return _aggregateRU;
    }

    _aggregateRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
    for (OracleQuery query : _queries) {
      AWRQueryResourceUsage ru = query.getAWRAggregatedQueryResourceUsage();
      if (ru != null) {
        _aggregateRU.aggregateWith(ru, query.getDBTime());
      }
    }

    return _aggregateRU;
  }

}
