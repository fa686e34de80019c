/*
 * A select query whose body is held in a list of per-type query expressions, while this object
 * keeps the shared select columns, group-by columns and distinct flag. The order-by clause is not
 * stored here; it is read from the first delegate when that delegate is a SelectQuery. toString is
 * not overridden, so an instance prints only the inherited limit/offset prefix.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.DelegateBasedSelectQuery;
import com.elnovio.pl.system.database.sql.OrderByClause;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SelectQuery;

import java.util.List;

/*
 * An implementation of a SelectQuery where the content of various QueryExpressions are delegated
 */
public class DelegateBasedSelectQueryImpl
    extends AbstractQueryExpression
    implements DelegateBasedSelectQuery {

  private final List<QueryExpression> _concreteTypeQueryExpressions;
  private final List<QueryColumnBeanPath> _selectColumns;
  private final boolean _isDistinct;
  private List<QueryColumnBeanPath> _groupByColumns;

  public DelegateBasedSelectQueryImpl(List<QueryExpression> concreteTypeQueryExpressions,
                                      List<QueryColumnBeanPath> selectColumns,
                                      List<QueryColumnBeanPath> groupByColumns,
                                      boolean isDistinct){
    // All three lists are kept by reference without copying, so the caller's later edits to them
    // are visible through the getters.
    _concreteTypeQueryExpressions = concreteTypeQueryExpressions;
    _selectColumns = selectColumns;
    _groupByColumns = groupByColumns;
    _isDistinct = isDistinct;
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }

  public List<QueryExpression> getConcreteTypeQueryExpressions() {
    return _concreteTypeQueryExpressions;
  }

  public OrderByClause getOrderByClause() {
    OrderByClause retVal = null;
    // Only the first delegate is consulted. If index 0 is a SelectQuery, its order-by clause is
    // returned; otherwise the result is null even when later delegates have one. An empty list
    // throws IndexOutOfBoundsException.
    if (getConcreteTypeQueryExpressions().get(0) instanceof SelectQuery) {
      retVal = ((SelectQuery) getConcreteTypeQueryExpressions().get(0)).getOrderByClause();
    }
    return retVal;
  }

  public List<QueryColumnBeanPath> getSelectColumns() {
    return _selectColumns;
  }

  public List<QueryColumnBeanPath> getGroupByColumns() {
    return _groupByColumns;
  }

  public boolean isDistinct() {
    return _isDistinct;
  }
}
