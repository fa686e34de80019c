/*
 * Holds the parts of one select statement while it is assembled, and later supplies them to
 * whatever renders the SQL. Callers fill it through add, prepend and set methods. Getters hand
 * back the stored lists themselves, so changes made through a returned list show up here. The
 * select, order-by and group-by lists start empty. Relations, WHERE, hints and comments stay null
 * until they are set. The relations and hints getters return an empty list in place of null, but
 * the WHERE and comments getters do not.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.SelectColumn;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.OrderExpression;
import com.elnovio.pl.system.database.sql.Relation;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.builder.BooleanExpressions;

import gw.api.database.QueryHint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "MismatchedQueryAndUpdateOfCollection"})
public class SelectQueryData
{
  private Map<QueryColumnBeanPath, SelectColumn> _selectColumnMap;
  private Map<QueryColumnBeanPath, SelectColumn> _orderByColumnMap;
  private List<Relation>             _queryRelations;
  private List<BooleanExpression>    _queryWhere;
  private List<BooleanExpression>    _queryHaving;
  private boolean                    _distinctSelect;
  private List<SelectExpression>     _querySelectList;
  private List<OrderExpression>      _queryOrderByList;
  private List<SelectExpression>     _queryGroupByList;
  private int                        _startRow;
  private int                        _chunkSize;
  private List<QueryHint>            _hints;
  private String                     _comments;

  SelectQueryData( Map<QueryColumnBeanPath, SelectColumn> selectColumnMap,
                   Map<QueryColumnBeanPath, SelectColumn> orderByColumnMap,
                   List<BooleanExpression> queryHaving )
  {
    // The two maps and the HAVING list are kept by reference, as passed.
    _selectColumnMap = selectColumnMap;
    _orderByColumnMap = orderByColumnMap;
    _queryHaving = queryHaving;
    _querySelectList = new ArrayList<>();
    _queryOrderByList = new ArrayList<>();
    _queryGroupByList = new ArrayList<>();
  }

  public Map<QueryColumnBeanPath, SelectColumn> getSelectColumnMap()
  {
    return _selectColumnMap;
  }

  public Map<QueryColumnBeanPath, SelectColumn> getOrderByColumnMap()
  {
    return _orderByColumnMap;
  }

  public boolean isDistinctSelect()
  {
    return _distinctSelect;
  }

  public List<SelectExpression> getQuerySelectList()
  {
    return _querySelectList;
  }

  // Collections.emptyList is immutable, so adding to the result when no relations were set throws
  // UnsupportedOperationException.
  public List<Relation> getQueryRelations()
  {
    return _queryRelations != null ? _queryRelations : Collections.<Relation>emptyList();
  }

  public List<BooleanExpression> getQueryWhere()
  {
    // Null until addQueryWhere or prependQueryWhere has run.
    return _queryWhere;
  }

  public List<SelectExpression> getQueryGroupByList()
  {
    return _queryGroupByList;
  }

  public List<BooleanExpression> getQueryHaving()
  {
    return _queryHaving;
  }

  public List<OrderExpression> getQueryOrderByList()
  {
    return _queryOrderByList;
  }

  public List<QueryHint> getHints() {
    // Null means setHints never ran; callers then get an immutable empty list.
    return _hints == null ? Collections.emptyList() : _hints;
  }

  public String getComments() {
    return _comments;
  }

  public int getStartRow()
  {
   // Zero unless set, since it is an int field with no initializer.
   return _startRow;
  }
  
  public void setStartRow( int startRow )
  {
    _startRow = startRow;
  }

  public int getChunkSize()
  {
    // Zero unless set, like the start row.
    return _chunkSize;
  }

  public void setChunkSize( int chunkSize )
  {
    _chunkSize = chunkSize;
  }
  
  public void setDistinctSelect( boolean distinctSelect )
  {
    _distinctSelect = distinctSelect;
  }

  public void addQuerySelect( List<SelectExpression> selectExpressions )
  {
    // Appends in the given order and keeps duplicates.
    _querySelectList.addAll( selectExpressions );
  }

  public void setQueryRelations( List<Relation> queryRelations )
  {
    // Replaces any earlier list and keeps this one by reference.
    _queryRelations = queryRelations;
  }

  public void addQueryWhere( List<BooleanExpression> queryWhere )
  {
    // The stored conditions come first and the new ones after them.
    _queryWhere = BooleanExpressions.appendBooleanExpression( _queryWhere, queryWhere );
  }

  public void prependQueryWhere( List<BooleanExpression> queryWhere )
  {
    // The same helper with its arguments swapped relative to addQueryWhere, so the given
    // conditions are placed ahead of the stored ones.
    _queryWhere = BooleanExpressions.appendBooleanExpression( queryWhere, _queryWhere );
  }

  public void addQueryGroupBy( SelectExpression groupByExpression )
  {
    _queryGroupByList.add( groupByExpression );
  }

  public void addQueryGroupBy( List<SelectExpression> groupByExpressions )
  {
    // Appends all of them after any group-by expressions already added one at a time.
    _queryGroupByList.addAll( groupByExpressions );
  }

  public void addQueryHaving( List<BooleanExpression> queryHaving )
  {
    // Extends whatever HAVING list the constructor received, with the new conditions after it.
    _queryHaving = BooleanExpressions.appendBooleanExpression( _queryHaving, queryHaving);
  }

  public void addQueryOrderBy( OrderExpression orderExpression )
  {
    _queryOrderByList.add( orderExpression );
  }

  protected void setHints(List<QueryHint> hints) {
    // Each call replaces the whole list, dropping earlier hints. Only hints reporting
    // isApplicable() as true are kept. For example, three hints where one is not applicable leave
    // two stored.
    _hints = new ArrayList<>(hints.size());
    for (QueryHint hint : hints) {
      if (hint.isApplicable()) {
        _hints.add(hint);
      }
    }
  }

  public void setComments(String comments) {
    _comments = comments;
  }
}
