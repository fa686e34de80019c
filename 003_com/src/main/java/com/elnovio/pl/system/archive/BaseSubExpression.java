/*
 * Collects the conditions of one WHERE-clause group and writes them as SQL, joined by a single
 * logical operator that defaults to AND. Each add method resolves its column through the table
 * namespace, wraps it in a comparison object and appends it to _conditions, so the SQL follows
 * call order. Nested groups added through addSubExpression are kept in both lists. When this group
 * renders, prepareSubExpressions first flags those nested groups as having siblings, so each one
 * can decide for itself whether it needs parentheses.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as a way to group arbitrary QueryCompareExpressions. Keeps track of top level
 * expressions, as well as expressions which are individual conditions.
 */
class BaseSubExpression implements QueryCompareExpression {
  /**
   * Turns entity properties and column metadata into QueryTableColumn objects for the add methods
   * that take them.
   */
  QueryTableNameSpace _tableNameSpace;
  /**
   * The operator written between consecutive conditions; it is fixed at construction.
   */
  private QueryLogic _logic;
  /**
   * Every condition, nested groups included, in insertion order; appendSqlTo writes them in this
   * order.
   */
  private List<QueryCompareExpression> _conditions = new LinkedList<QueryCompareExpression>();
  /**
   * The nested groups among _conditions, kept apart so prepareSubExpressions can flag them without
   * checking types.
   */
  private List<BaseSubExpression> _subExpressions = new LinkedList<BaseSubExpression>();
  /**
   * Set only by the parent's prepareSubExpressions and never cleared afterwards.
   */
  private boolean _hasSiblings = false;

  BaseSubExpression(QueryTableNameSpace tableNameSpace) {
    this(tableNameSpace, QueryLogic.AND);
  }

  BaseSubExpression(QueryTableNameSpace tableNameSpace, QueryLogic logic) {
    _tableNameSpace = tableNameSpace;
    _logic = logic;
  }

  /**
   * A BaseSubExpression passed here goes into _conditions only, so it is never flagged for
   * parentheses; nested groups should go through addSubExpression.
   */
  protected <T extends QueryCompareExpression> T addExpression(T expression) {
    _conditions.add(expression);
    return expression;
  }

  protected <T extends BaseSubExpression> T addSubExpression(T subExpression) {
    _conditions.add(subExpression);
    _subExpressions.add(subExpression);
    return subExpression;
  }

  /**
   * A null value becomes an IS NULL test, because "= NULL" never matches in SQL. Other values are
   * turned into a SQL literal by the column itself, and nothing is returned.
   */
  public void addEqualsExpression(IEntityPropertyInfo column, Object value) {
    QueryTableColumn queryColumn = _tableNameSpace.fetchColumn(column);
    final QueryCompareExpression result;
    if (value == null) {
      result = new QueryCompareIsNull(queryColumn);
    } else {
      result = new QueryCompareValue(queryColumn, queryColumn.toSqlLiteral(value));
    }
    _conditions.add(result);
  }

  @Deprecated
  public QueryCompareExpression addEqualsValue(IEntityPropertyInfo column, Object value) {
    QueryTableColumn queryColumn = _tableNameSpace.fetchColumn(column);
    return addEqualsValue(queryColumn, value);
  }

  /**
   * Unlike addEqualsExpression, the raw value goes to QueryCompareEquals unconverted, and the new
   * expression is returned to the caller.
   */
  @Deprecated
  public QueryCompareExpression addEqualsValue(QueryTableColumn column, Object value) {
    QueryCompareExpression result;
    if (value == null) {
      result = new QueryCompareIsNull(column);
    } else {
      result = new QueryCompareEquals(column, value);
    }
    _conditions.add(result);
    return result;
  }

  @Deprecated
  public QueryBuilder addIn(IEntityPropertyInfo column) {
    // Registers an IN against a new empty subquery and returns that subquery for the caller to
    // fill.
    QueryBuilder query = new QueryBuilder();
    addIn(column, query);
    return query;
  }

  @Deprecated
  public QueryCompareIn addIn(IEntityPropertyInfo column, QueryBuilder subQuery) {
    // Resolves property info to column metadata, then through the namespace to a query column.
    return addIn(TableMetadata.getColumnMetadata(column), subQuery);
  }

  @Deprecated
  public QueryCompareIn addIn(DBColumnMetadata column, QueryBuilder subQuery) {
    return addIn(_tableNameSpace.fetchColumn(column), subQuery);
  }

  public QueryBuilder addNotIn(IColumnPropertyInfo column) {
    return addNotIn(_tableNameSpace.fetchColumn(column));
  }

  public QueryBuilder addNotIn(QueryTableColumn column) {
    // Returns the fresh subquery, just as addIn does, so the caller can build the NOT IN select
    // after registering it.
    QueryBuilder subQuery = new QueryBuilder();
    addNotIn(column, subQuery);
    return subQuery;
  }

  @Deprecated
  QueryCompareIn addIn(QueryTableColumn column, QueryBuilder subQuery) {
    QueryCompareIn result =
      new QueryCompareIn(column, subQuery);
    _conditions.add(result);
    return result;
  }

  /**
   * Goes through the same resolution chain, but drops the created expression.
   */
  public void addNotIn(IEntityPropertyInfo column, QueryBuilder subQuery) {
    addNotIn(TableMetadata.getColumnMetadata(column), subQuery);
  }

  private void addNotIn(DBColumnMetadata column, QueryBuilder subQuery) {
    addNotIn(_tableNameSpace.fetchColumn(column), subQuery);
  }

  private QueryCompareNotIn addNotIn(QueryTableColumn column, QueryBuilder subQuery) {
    QueryCompareNotIn result =
      new QueryCompareNotIn(column, subQuery);
    _conditions.add(result);
    return result;
  }

  public QueryExists addExists(QueryBuilder subQuery) {
    QueryExists result = new QueryExists(subQuery);
    _conditions.add(result);
    return result;
  }

  /**
   * Adds a NOT EXISTS clause to the query used in a WHERE clause.
   * @param subQuery The SELECT query for the EXISTS clause
   * @return The new not-exists expression.
   */
  public QueryNotExists addNotExists(QueryBuilder subQuery)
  {
    QueryNotExists result = new QueryNotExists(subQuery);
    _conditions.add(result);
    return result;
  }

  public QueryCompareNotNull addNotNull(IEntityPropertyInfo column) {
    return addNotNull(TableMetadata.getColumnMetadata(column));
  }

  public QueryCompareNotNull addNotNull(DBColumnMetadata column) {
    return addNotNull(_tableNameSpace.fetchColumn(column));
  }

  public QueryCompareNotNull addNotNull(QueryTableColumn column) {
    QueryCompareNotNull result = new QueryCompareNotNull(column);
    _conditions.add(result);
    return result;
  }

  /**
   * True until any condition or nested group has been added.
   */
  public boolean isEmpty() {
    return _conditions.isEmpty();
  }

  public QueryCompareIsNull addIsNull(IEntityPropertyInfo column) {
    return addIsNull(TableMetadata.getColumnMetadata(column));
  }

  public QueryCompareIsNull addIsNull(DBColumnMetadata column) {
    QueryCompareIsNull result =
      new QueryCompareIsNull(_tableNameSpace.fetchColumn(column));
    _conditions.add(result);
    return result;
  }

  @Override
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    // Add parentheses iff we have siblings -- i.e. we represent an expression
    // that is a condition in the parent context, but we must handle the issue
    // of order of operations
    prepareSubExpressions();
    // A group with a single condition needs no brackets, even among siblings. Example: A AND (B OR
    // C) gives the child two conditions and a sibling, so it writes "(B OR C)"; with only B it
    // writes "B".
    boolean needParenthesis = _hasSiblings && _conditions.size() > 1;

    // Always add parentheses if they're needed; e.g.
    //   (r = nation_region.r_regionkey AND n = nation_region.n_nationkey) OR (r = xxx AND n = yyy)

    if (needParenthesis) {
      buffer.append("(");
    }

    // The operator goes before every condition but the first, so n conditions get n-1 operators.
    // An empty group writes nothing at all.
    boolean needOperator = false;
    for (QueryCompareExpression compare : _conditions) {
      if (needOperator) {
        _logic.append(buffer);
      } else {
        needOperator = true;
      }
      compare.appendSqlTo(buffer, adtValuePairs);
    }

    if (needParenthesis) {
      buffer.append(")");
    }
    return buffer;
  }

  private void prepareSubExpressions() {
    // A lone nested group is not flagged, because it has no neighbour whose operator could bind
    // differently.
    if (_conditions.size() > 1) {
      for (BaseSubExpression subExpression : _subExpressions) {
        subExpression._hasSiblings = true;
      }
    }
  }

  @Deprecated
  public QueryNotEqual addNotEquals(IColumnPropertyInfo column1, IColumnPropertyInfo column2) {
    return addNotEquals(_tableNameSpace.fetchColumn(column1), _tableNameSpace.fetchColumn(column2));
  }

  @Deprecated
  public QueryNotEqual addNotEquals(QueryTableColumn column1, IColumnPropertyInfo column2) {
    return addNotEquals(column1, _tableNameSpace.fetchColumn(column2));
  }

  @Deprecated
  private QueryNotEqual addNotEquals(QueryTableColumn column1, QueryTableColumn column2) {
    // Compares two columns with each other, not a column with a value.
    QueryNotEqual notEquals = new QueryNotEqual(column1, column2);
    _conditions.add(notEquals);
    return notEquals;
  }

  @Deprecated
  public <T> void addIn(IColumnPropertyInfo column, Collection<T> list) {
    addIn(_tableNameSpace.fetchColumn(column), list);
  }

  @Deprecated
  private <T> void addIn(QueryTableColumn column, Collection<T> list) {
    // Uses a fixed collection of values rather than a subquery.
    _conditions.add(new QueryCompareIn(column, list));
  }

  /**
   * Unlike addEqualsExpression, a null value is passed through here and not turned into a null
   * test.
   */
  @Deprecated
  public QueryCompareNotEquals addNotEqualsValue(IColumnPropertyInfo column, Object value) {
    QueryCompareNotEquals result =
      new QueryCompareNotEquals(_tableNameSpace.fetchColumn(column), value);
    _conditions.add(result);
    return result;
  }

}
