package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

/**
 * An index of a table of an Oracle instance, with the queries that access it and what AWR
 * recorded about it.
 */
public interface OracleIndex extends OraclePersistedIndex {

  /**
   * @return the ids of the AWR snapshots in which this index was a hot object
   */
  Set<Integer> getAwrHotObjectSnapIDs();

  /**
   * @return for each AWR snapshot id, the plan hash values of the plans using this index
   */
  Map<Integer, Map<BigDecimal, BigDecimal>> getAWRPlanHashValuesBySnapID();

  OraclePersistedTable getPersistedTable();

  OracleTable getTable();

  void addAccessingQuery(OracleQuery oracleQuery);
}
