/*
 * Holds one execution plan's row sources as a tree rooted at id 0, together with a TreeMap index
 * by id. addRowSource must receive the root first, and the root's own addRowSource places each
 * later row source. Searches by operation go through the root and return false or an empty list
 * when the plan has no row sources.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AWRQueryPlan extends OracleQueryPlanBase {

  private final BigDecimal _dbid;
  private AWRRowSource _rootRowSource;
  private final Map<Integer, AWRRowSource> _rowSourcesByID = new TreeMap<Integer, AWRRowSource>();
  private OracleQuery _oracleQuery;

  public AWRQueryPlan( BigDecimal planHashValue, BigDecimal dbid, Date timestamp, OtherXML otherXML ) {
    super( planHashValue, timestamp );
    this._dbid = dbid;
    setOtherXML( otherXML );
  }

  public void setOracleQuery( OracleQuery oracleQuery ) {
    _oracleQuery = oracleQuery;
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public BigDecimal getDbid() {
    return _dbid;
  }

  public void addRowSource( AWRRowSource rowSource ) {
    if ( _rootRowSource == null ) {
      // The first rowSource added must have id 0 and becomes the _rootRowSource; later ones are added beneath it.
      assert rowSource.getId() == 0;
      _rootRowSource = rowSource;
    }
    else {
      // The result is checked only by the assert, so with assertions disabled a row source the
      // tree rejects is still indexed below.
      boolean added = _rootRowSource.addRowSource( rowSource );
      assert added;
    }
    // A repeated id replaces the earlier map entry, and the TreeMap keeps values in ascending id
    // order for getRowSourcesOrderedByID.
    _rowSourcesByID.put( rowSource.getId(), rowSource );
  }

  public AWRRowSource getRootRowSource() {
    return _rootRowSource;
  }

  public Collection<AWRRowSource> getRowSourcesOrderedByID() {
    return _rowSourcesByID.values();
  }

  public AWRRowSource getRowSourceByID( Integer id ) {
    return _rowSourcesByID.get( id );
  }

  public boolean hasRowSource( String operation ) {
    if ( _rootRowSource == null ) {
      return false;
    }
    return _rootRowSource.isRowSource( operation );
  }

  public List<AWRRowSource> findMatchingRowSources( String operation ) {
    if ( _rootRowSource == null ) {
      // Collections.emptyList is immutable, so callers cannot add to this result.
      return Collections.emptyList();
    }
    List<AWRRowSource> rowSources = new ArrayList<AWRRowSource>();
    _rootRowSource.findMatchingRowSources( operation, rowSources );
    return rowSources;
  }

}
