/*
 * Holds the clauses of one SELECT statement and renders them as SQL-like text. The select and from
 * clauses come from the constructor. The where, group by, having and order by clauses and the
 * comment text stay null until their setters run, while hints start as an empty list. toString
 * writes the clauses in SQL order and skips any optional clause that is null or has no entries,
 * and accept hands the whole query to a visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query.impl.QueryHintBase;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.FromClause;
import com.elnovio.pl.system.database.sql.GroupByClause;
import com.elnovio.pl.system.database.sql.HavingClause;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.SelectClause;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.WhereClause;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the SelectQuery interface.
 */
public class SelectQueryImpl extends AbstractQueryExpression implements SelectQuery {

  SelectClause _selectClause;
  FromClause _fromClause;
  WhereClause _whereClause;
  GroupByClause _groupByClause;
  HavingClause _havingClause;
  OrderByClause _orderByClause;
  /**
   * Set to an empty list by the constructor, so it is null only if setQueryHints is given null.
   */
  List<QueryHintBase> _hints;
  String _comments;

  public SelectQueryImpl(SelectClause selectClause, FromClause fromClause) {
    _selectClause = selectClause;
    _fromClause = fromClause;
    _hints = new ArrayList<QueryHintBase>();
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

  /**
   * Returns the stored list itself, so adding hints to it changes this query.
   */
  @Override
  public List<QueryHintBase> getQueryHints() {
    return _hints;
  }

  @Override
  public String getQueryComments() {
    return _comments;
  }

  public void setWhereClause(WhereClause whereClause) {
    _whereClause = whereClause;
  }

  public void setGroupByClause(GroupByClause groupByClause) {
    _groupByClause = groupByClause;
  }

  public void setHavingClause(HavingClause havingClause) {
    _havingClause = havingClause;
  }

  public void setOrderByClause(OrderByClause orderByClause) {
    _orderByClause = orderByClause;
  }

  /**
   * Stores the caller's list by reference, so later changes to that list show in this query.
   */
  public void setQueryHints(List<QueryHintBase> hints) {
    _hints = hints;
  }

  public void setComments(String comments) {
    _comments = comments;
  }

  /**
   * Select and from clauses are used without a null check, so both must be non-null. Example: with
   * a where clause whose expression list is empty and no other optional clauses, the text ends in
   * "SELECT a FROM t" with no WHERE keyword.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(super.toString()).append(" ");
    sb.append("SELECT ").append(_selectClause.toString()).append(" FROM ").append(_fromClause.toString());
    if (_whereClause != null && !_whereClause.getExpressions().isEmpty()) {
      sb.append(" WHERE ").append(_whereClause.toString());
    }
    if (_groupByClause != null && !_groupByClause.getColumns().isEmpty()) {
      sb.append(" GROUP BY ").append(_groupByClause.toString());
    }
    if (_havingClause != null && !_havingClause.getExpressions().isEmpty()) {
      sb.append(" HAVING ").append(_havingClause.toString());
    }
    if (_orderByClause != null && !_orderByClause.getOrderExpressions().isEmpty()) {
      sb.append(" ORDER BY ").append(_orderByClause.toString());
    }
    return sb.toString();
  }

  /**
   * The call visit(this) picks the visitor overload for this class's static type at compile time.
   */
  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

}
