package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.commons.util.Nameable;

import java.util.List;
import java.util.Set;

/**
 * Indexes sort through Comparable; the materialized view implementation orders by name.
 */
public interface OraclePersistedIndex extends Nameable, Comparable<OraclePersistedIndex> {

  Set<OracleQuery> getAccessingQueries();

  List<String> getAccessingSQLIDs();

  OraclePersistedTable getPersistedTable();
}
