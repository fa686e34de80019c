/*
 * Holds the parts of one SQL SELECT query as a mutable object. The SELECT and FROM clauses are
 * fixed by the constructor, while WHERE, GROUP BY, HAVING, ORDER BY, hints and comments are set
 * afterwards through setters. Getters return the stored objects directly, so an optional clause
 * that was never set comes back null. toString renders the query as text, adding each optional
 * clause only when it is present and non-empty, and accept hands the whole query to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.FromClause;
import com.elnovio.pl.system.database.sql.GroupByClause;
import com.elnovio.pl.system.database.sql.HavingClause;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.SelectClause;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.WhereClause;

import gw.api.database.QueryHint;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl extends AbstractQueryExpression
  implements SelectQuery
{
  SelectClause _selectClause;
  FromClause _fromClause;
  WhereClause _whereClause;
  GroupByClause _groupByClause;
  HavingClause _havingClause;
  OrderByClause _orderByClause;
  /**
   * Starts as an empty list, so it is non-null unless setQueryHints is given null; the getter
   * returns this same list, so a caller that adds to it changes this query's hints.
   */
  List<QueryHint> _hints;
  String _comments;

  public SelectQueryImpl( SelectClause selectClause, FromClause fromClause )
  {
    _selectClause = selectClause;
    _fromClause = fromClause;
    _hints = new ArrayList<QueryHint>();
  }

  @Override
  public SelectClause getSelectClause() {
    return _selectClause;
  }

  @Override
  public FromClause getFromClause() {
    return _fromClause;
  }

  @Override
  public WhereClause getWhereClause() {
    return _whereClause;
  }

  @Override
  public GroupByClause getGroupByClause() {
    return _groupByClause;
  }

  @Override
  public HavingClause getHavingClause() {
    return _havingClause;
  }

  @Override
  public OrderByClause getOrderByClause() {
    return _orderByClause;
  }

  @Override
  public List<QueryHint> getQueryHints() {
    return _hints;
  }

  @Override
  public String getQueryComments() {
    return _comments;
  }

  public void setWhereClause( WhereClause whereClause )
  {
    _whereClause = whereClause;
  }

  public void setGroupByClause( GroupByClause groupByClause )
  {
    _groupByClause = groupByClause;
  }

  public void setHavingClause( HavingClause havingClause )
  {
    _havingClause = havingClause;
  }

  public void setOrderByClause( OrderByClause orderByClause )
  {
    _orderByClause = orderByClause;
  }

  public void setQueryHints( List<QueryHint> hints )
  {
    _hints = hints;
  }

  public void setComments( String comments )
  {
    _comments = comments;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder( super.toString() );
    sb.append( super.toString() ).append( " " );
    // SELECT and FROM are always written and are dereferenced with no null check, so both must be
    // non-null by the time toString runs.
    sb.append( "SELECT " ).append( _selectClause.toString() ).append( " FROM " ).append( _fromClause.toString() );
    // A WHERE clause with no expressions counts as absent, so no bare keyword is written; the
    // three checks below follow the same rule, e.g. a GROUP BY with an empty column list adds
    // nothing.
    if( _whereClause != null && !_whereClause.getExpressions().isEmpty() )
    {
      sb.append( " WHERE " ).append( _whereClause.toString() );
    }
    if( _groupByClause != null && !_groupByClause.getColumns().isEmpty() )
    {
      sb.append( " GROUP BY " ).append( _groupByClause.toString() );
    }
    if( _havingClause != null && !_havingClause.getExpressions().isEmpty() )
    {
      sb.append( " HAVING " ).append( _havingClause.toString() );
    }
    if( _orderByClause != null && !_orderByClause.getOrderExpressions().isEmpty() )
    {
      sb.append( " ORDER BY " ).append( _orderByClause.toString() );
    }
    return sb.toString();
  }

  @Override
  public void accept( ISelectQueryItemVisitor visitor )
  {
    // Passes this query object itself to the visitor, which decides whether and how to walk its
    // clauses.
    visitor.visit( this );
  }
}
