/*
 * Describes a persisted table within an Oracle instance, the queries that access it, the same
 * queries split by load kind, and BigDecimal counts of keys loaded and rows inserted, updated and
 * deleted.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Set;
import java.math.BigDecimal;
import java.util.List;

/**
 * A persisted table tied to an Oracle instance, with indexes looked up by name.
 */
public interface OracleTable extends OraclePersistedTable {
  public OracleIndex getIndexOrForceCreation(String indexName);

  /**
   * OracleQuery has a matching addAccessedTable, so the link between a query and a table can be
   * recorded from either side.
   */
  public void addAccessingQuery(OracleQuery query);

  public Set<OracleQuery> getAccessingQueries();

  public OracleInstance getOracleInstance();

  List<OracleQuery> getArrayLoadQueries();

  List<OracleQuery> getArrayMPLoadQueries();

  List<OracleQuery> getBeanQueries();

  List<OracleQuery> getDirectKeyLoadQueries();

  List<OracleQuery> getViewBeanQueries();

  BigDecimal getNumberOfBeansLoaded();

  BigDecimal getTotalNumberOfKeysLoadedDirectlyOrThroughArrays();

  BigDecimal getNumberOfKeysLoadedDirectly();

  BigDecimal getNumberOfArrayKeysLoaded();

  BigDecimal getNumberOfArrayMPKeysLoaded();

  BigDecimal getNumberOfEffDatedArrayKeysLoaded();

  BigDecimal getNumberOfViewBeanKeysLoaded();

  BigDecimal getNumberOfRowsInserted();

  BigDecimal getNumberOfRowsUpdated();

  BigDecimal getNumberOfRowsDeleted();
}
