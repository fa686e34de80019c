package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Indexes sort through Comparable; the materialized view implementation orders by name.
 */
public interface OraclePersistedIndex extends Nameable, Comparable<OraclePersistedIndex> {

  Set<OracleQuery> getAccessingQueries();

  List<String> getAccessingSQLIDs();

  OraclePersistedTable getPersistedTable();

  /**
   * IDs of the AWR snapshots in which this index was captured as a hot object.
   */
  Set<Integer> getAwrHotObjectSnapIDs();

  /**
   * Per AWR snapshot ID, the plan hash values of the AWR plans that use this index, with counts.
   */
  Map<Integer, Map<BigDecimal, BigDecimal>> getAWRPlanHashValuesBySnapID();
}
