/*
 * Collects compare conditions for one SQL clause and renders them in insertion order, joined by a
 * single AND or OR operator. Columns are resolved through the shared table namespace, either
 * directly or after mapping entity properties to column metadata with TableMetadata. Nested sub
 * expressions are stored both as ordinary conditions and in a separate list. When rendered, a
 * parent with more than one condition marks its children as having siblings, and a marked child
 * with more than one condition wraps itself in parentheses. For example, an AND holding x and an
 * OR of y and z renders as x AND (y OR z).
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for a set of compare expressions joined by an AND or OR operation.
 */
class BaseSubExpression implements QueryCompareExpression {
  ////////////////////////////////////////////////////////////////////
  // State                                                          //
  ////////////////////////////////////////////////////////////////////

  /**
   * Namespace used to resolve the columns of this expression.
   */
  protected QueryTableNameSpace _tableNameSpace;

  /**
   * Written once between each adjacent pair of conditions; the one-argument constructor sets it to
   * AND.
   */
  private QueryLogic _logic;


  /**
   * Any QueryCompareExpressions compose this clause-expression set.  These are joined using _logic.
   */
  private List<QueryCompareExpression> _conditions = new LinkedList<QueryCompareExpression>();

  //a list of 'sub' expressions, used to track if we should print parenthesis
  private List<BaseSubExpression> _subExpressions = new LinkedList<BaseSubExpression>();

  /**
   * Set only by a parent's prepareSubExpressions, and no shown code resets it to false. It decides
   * whether appendSqlTo adds parentheses.
   */
  private boolean _hasSiblings = false;

  ////////////////////////////////////////////////////////////////////
  // Interface                                                      //
  ////////////////////////////////////////////////////////////////////

  /**
   * Constructor for a default AND expression
   */
  public BaseSubExpression(QueryTableNameSpace tableNameSpace) {
    this(tableNameSpace, QueryLogic.AND);
  }

  public BaseSubExpression(QueryTableNameSpace tableNameSpace, QueryLogic logic) {
    _tableNameSpace = tableNameSpace;
    _logic = logic;
  }

  ////////////////////////////////////////////////////////////////////
  // Interface                                                      //
  ////////////////////////////////////////////////////////////////////
  protected <T extends QueryCompareExpression> T addExpression(T expression) {
    // Only _conditions is updated. A BaseSubExpression added here is rendered but never marked as
    // having siblings, so it never adds its own parentheses.
    _conditions.add(expression);
    return expression;
  }

  /**
   * Registered in both lists. The _conditions entry fixes where it renders, and the
   * _subExpressions entry lets this object flag it before rendering.
   */
  protected <T extends BaseSubExpression> T addSubExpression(T subExpression) {
    _conditions.add(subExpression);
    _subExpressions.add(subExpression);
    return subExpression;
  }

  /**
   * Unlike addEqualsValue, a non-null value is turned into a SQL literal by the column at this
   * point, so no bind pair is produced. Nothing is returned. A null value becomes an is-null test.
   */
  public void addEqualsExpression(IEntityPropertyInfo column, Object value) {
    QueryTableColumn queryColumn = _tableNameSpace.fetchColumn(column);
    QueryCompareExpression result;

    if (value == null) {
      result = new QueryCompareIsNull(queryColumn);
    } else {
      result = new QueryCompareValue(queryColumn, queryColumn.toSqlLiteral(value));
    }

    _conditions.add(result);
  }

  public QueryCompareExpression addEqualsValue(IEntityPropertyInfo column, Object value) {
    QueryTableColumn queryColumn = _tableNameSpace.fetchColumn(column);
    return addEqualsValue(queryColumn, value);
  }

  /**
   * A null value becomes an is-null test, and any other value is kept raw in an equals comparison.
   * The new condition is returned so the caller can keep a reference to it.
   */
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

  /**
   * Creates an empty subquery, registers an IN condition with it, and returns the subquery for the
   * caller to fill.
   */
  public QueryBuilder addIn(IEntityPropertyInfo column) {
    QueryBuilder query = new QueryBuilder();
    addIn(column, query);
    return query;
  }

  /**
   * Returns QueryCompareIn rather than QueryCompareExpression, so callers need no downcast.
   */
  public QueryCompareIn addIn(IEntityPropertyInfo column, QueryBuilder subQuery) {
    // The property is first mapped to column metadata through TableMetadata, then to a namespace
    // column by the next overload.
    return addIn(TableMetadata.getColumnMetadata(column), subQuery);
  }

  public QueryCompareIn addIn(DBColumnMetadata column, QueryBuilder subQuery) {
    return addIn(_tableNameSpace.fetchColumn(column), subQuery);
  }

  public QueryBuilder addNotIn(IColumnPropertyInfo column) {
    return addNotIn(_tableNameSpace.fetchColumn(column));
  }

  public QueryBuilder addNotIn(QueryTableColumn column) {
    QueryBuilder subQuery = new QueryBuilder();
    addNotIn(column, subQuery);
    return subQuery;
  }

  /**
   * Package-private, and the point where each IN-with-subquery overload ends.
   */
  QueryCompareIn addIn(QueryTableColumn column, QueryBuilder subQuery) {
    QueryCompareIn result = new QueryCompareIn(column, subQuery);
    _conditions.add(result);
    return result;
  }

  public void addNotIn(IEntityPropertyInfo column, QueryBuilder subQuery) {
    addNotIn(TableMetadata.getColumnMetadata(column), subQuery);
  }

  private void addNotIn(DBColumnMetadata column, QueryBuilder subQuery) {
    addNotIn(_tableNameSpace.fetchColumn(column), subQuery);
  }

  /**
   * The NOT IN overloads all end here; the returned condition is used only by the private chain.
   */
  private QueryCompareNotIn addNotIn(QueryTableColumn column, QueryBuilder subQuery) {
    QueryCompareNotIn result = new QueryCompareNotIn(column, subQuery);
    _conditions.add(result);
    return result;
  }

  /**
   * Takes no column; the condition consists only of the given subquery.
   */
  public QueryExists addExists(QueryBuilder subQuery) {
    QueryExists result = new QueryExists(subQuery);
    _conditions.add(result);
    return result;
  }

  public QueryNotExists addNotExists(QueryBuilder subQuery) {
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
   * True until the first condition or sub expression is added. Empty instances render nothing from
   * appendSqlTo, not even parentheses.
   */
  public boolean isEmpty() {
    return _conditions.isEmpty();
  }

  public QueryCompareIsNull addIsNull(IEntityPropertyInfo column) {
    return addIsNull(TableMetadata.getColumnMetadata(column));
  }

  public QueryCompareIsNull addIsNull(DBColumnMetadata column) {
    QueryCompareIsNull result = new QueryCompareIsNull(_tableNameSpace.fetchColumn(column));
    _conditions.add(result);
    return result;
  }

  /**
   * Children are flagged before the loop, so each child already knows about its siblings when its
   * own appendSqlTo runs.
   */
  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    prepareSubExpressions();
    // Example: an OR with two conditions inside an AND with two conditions gets parentheses. The
    // same OR as the only condition of its parent does not, and neither does a single-condition
    // child.
    boolean needParenthesis = _hasSiblings && _conditions.size() > 1;
    if (needParenthesis) {
      buffer.append("(");
    }
    boolean needOperator = false;
    // The operator goes before every condition except the first, so three conditions produce two
    // operators.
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

  /**
   * Set the _hasSiblings field on any sub expressions.  If
   * this class has more than one conditional statement, then set the value to true.
   */
  private void prepareSubExpressions() {
    // With a single condition, the lone child keeps its flag as it is (false unless set earlier)
    // and renders without parentheses.
    if (_conditions.size() > 1) {
      for (BaseSubExpression subExpression : _subExpressions) {
        subExpression._hasSiblings = true;
      }
    }
  }

  public QueryNotEqual addNotEquals(IColumnPropertyInfo column1, IColumnPropertyInfo column2) {
    return addNotEquals(_tableNameSpace.fetchColumn(column1), _tableNameSpace.fetchColumn(column2));
  }

  public QueryNotEqual addNotEquals(QueryTableColumn column1, IColumnPropertyInfo column2) {
    return addNotEquals(column1, _tableNameSpace.fetchColumn(column2));
  }

  private QueryNotEqual addNotEquals(QueryTableColumn column1, QueryTableColumn column2) {
    QueryNotEqual notEquals = new QueryNotEqual(column1, column2);
    _conditions.add(notEquals);
    return notEquals;
  }

  public <T> void addIn(IColumnPropertyInfo column, Collection<T> list) {
    addIn(_tableNameSpace.fetchColumn(column), list);
  }

  /**
   * The collection form of IN adds its condition but returns nothing, unlike the subquery forms.
   */
  private <T> void addIn(QueryTableColumn column, Collection<T> list) {
    _conditions.add(new QueryCompareIn(column, list));
  }

  /**
   * The value is passed through as-is, with no null special case like the one in addEqualsValue.
   */
  public QueryCompareNotEquals addNotEqualsValue(IColumnPropertyInfo column, Object value) {
    QueryCompareNotEquals result = new QueryCompareNotEquals(_tableNameSpace.fetchColumn(column), value);
    _conditions.add(result);
    return result;
  }
}
