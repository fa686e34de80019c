/*
 * Represents one table of an Oracle instance and owns its indexes. It creates each index object
 * the first time its name is asked for and hands the same object back afterwards.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OracleTableImpl extends OraclePersistedTableImpl implements OracleTable {
  private List<OraclePersistedIndex> _indexes = new ArrayList<OraclePersistedIndex>();
  private Map<String, OracleIndex> _indexesByName = new CaseInsensitiveHashMap();

  private OracleInstance _oracleInstance;

  public OracleTableImpl(OracleInstance oracleInstance, String name) {
    super(name);
    _oracleInstance = oracleInstance;
  }

  public boolean isTable() {
    return true;
  }


  public List<OraclePersistedIndex> getIndexes() {
    return _indexes;
  }

  /**
   * The list keeps creation order for getIndexes(), and the map gives lookup by name. Both are
   * updated together so the two views stay in step.
   */
  public OracleIndex getIndex(String indexName) {
    OracleIndex index = _indexesByName.get(indexName);

    if (index == null) {
      index = new OracleIndexImpl(this, indexName);
      _indexes.add(index);
      _indexesByName.put(indexName, index);
    }

    return index;
  }

  public OracleInstance getOracleInstance() {
    return _oracleInstance;
  }
}
