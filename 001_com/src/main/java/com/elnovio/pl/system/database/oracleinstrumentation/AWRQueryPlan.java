/*
 * Builds a plan's row-source tree from row sources added one at a time. The first one becomes the
 * root, and each later one is handed to the root to place. A TreeMap keyed by id keeps them all,
 * so they can be listed in ascending id order whatever the insertion order. Operation lookups go
 * to the root and return false until a row source has been added.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class AWRQueryPlan extends OracleQueryPlanBase {

  private BigDecimal _dbid;
  private AWRRowSource _rootRowSource;
  private Map<Integer, AWRRowSource> _rowSourcesByID = new TreeMap<Integer, AWRRowSource>();
  protected OracleQuery _oracleQuery;

  public AWRQueryPlan(BigDecimal planHashValue, BigDecimal dbid, Date timestamp, OtherXML otherXML) {
    super(planHashValue, timestamp);
    _dbid = dbid;
    setOtherXML(otherXML);
  }

  public void setOracleQuery(OracleQuery oracleQuery) {
    _oracleQuery = oracleQuery;
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public BigDecimal getDbid() {
    return _dbid;
  }

  public void addRowSource(AWRRowSource rowSource) {
    if (_rootRowSource == null) {
      // The first row source is expected to carry id 0; with assertions disabled, whichever row
      // source comes first still becomes the root.
      assert rowSource.getId() == 0;
      _rootRowSource = rowSource; // assume that first one is root
    }
    else {
      boolean added = _rootRowSource.addRowSource(rowSource);
      assert added;
    }
    _rowSourcesByID.put(rowSource.getId(), rowSource);
  }

  public AWRRowSource getRootRowSource() {
    return _rootRowSource;
  }

  public Collection<AWRRowSource> getRowSourcesOrderedByID() {
    return _rowSourcesByID.values();
  }

  public boolean hasRowSource(String operation) {
    if (_rootRowSource == null) {
      return false;
    }
    return _rootRowSource.isRowSource(operation);
  }

  public boolean hasRowSource(String operation, String options) {
    if (_rootRowSource == null) {
      return false;
    }
    return _rootRowSource.isRowSource(operation, options);
  }
}
