package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Set;

/**
 * A persisted table tied to an Oracle instance, with indexes looked up by name.
 */
public interface OracleTable extends OraclePersistedTable {
  public OracleIndex getIndex(String indexName);

  public void addAccessingQuery(OracleQuery query);

  public Set<OracleQuery> getAccessingQueries();

  public OracleInstance getOracleInstance();
}
