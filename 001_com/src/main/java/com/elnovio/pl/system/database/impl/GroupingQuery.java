/*
 * Combines two queries with a set operator, held in _action, into one wrapped SQL statement. Each
 * side generates its own SQL without ORDER BY. The texts are joined as SELECT * FROM (lhs action
 * rhs) a. Ordering is then applied to the whole result using the left side's order-by clause. Bind
 * values are appended left side first, then right side, matching their order in the text. Both
 * sides must agree on having a HAVING clause, and the count path is chosen from that.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class GroupingQuery extends QueryImpl {
  private Query _lhs;
  private Query _rhs;
  private String _action;

  public GroupingQuery(Query lhs, Query rhs, String action) {
    // The result type is the left type when the two are equal or the left is a supertype of the
    // right, and otherwise the right type; for a left supertype with a right subtype the left type
    // wins.
    super(calcMostSuperType(lhs.getReturnType(), rhs.getReturnType()));
    _lhs = lhs;
    _rhs = rhs;
    _action = action;
  }

  private static IType calcMostSuperType(IType lhsType, IType rhsType) {
    return lhsType.equals(rhsType) || lhsType.isAssignableFrom(rhsType) ? lhsType : rhsType;
  }


  public TableObject getPrimaryTableObject() {
    // A combined query has no single primary table, so any caller that tries to restrict or
    // inspect it gets UnsupportedOperationException.
    throw new UnsupportedOperationException("Cannot perform operations on " + _action + " queries");
  }

  public SQLDataHolder generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct) {
    SQLDataHolder holder = new SQLDataHolder();
    // Sub-queries are built with addOrderBy false, because an ORDER BY inside the parenthesised
    // set operation is replaced by the single one added after wrapping.
    SQLDataHolder lhsData = _lhs.generateSQL(selectColumn, obColumns, false, addDistinct);
    SQLDataHolder rhsData = _rhs.generateSQL(selectColumn, obColumns, false, addDistinct);
    holder.getSqlText().append("SELECT * FROM (").append(lhsData.getSqlText()).append(' ').
            append(_action).append(' ').append(rhsData.getSqlText()).append(") a");
    // The left side's order-by clause is recorded even when addOrderBy is false; the right side's
    // clause is ignored.
    holder.setOrderByClause(lhsData.getOrderByClause());
    if (addOrderBy && StringUtils.isNotBlank(lhsData.getOrderByClause())) {
      holder.getSqlText().append(" ORDER BY ").append(lhsData.getOrderByClause());
    }
    holder.getValues().addAll(lhsData.getValues());
    holder.getValues().addAll(rhsData.getValues());
    return holder;
  }

  public QueryColumnBeanPath getCountQueryBeanPath() {
    QueryColumnBeanPath path;

    // hasHavingClause throws IllegalArgumentException if the sides disagree.
    if (hasHavingClause()) {
      IEntityType primaryObjectType = _lhs.getPrimaryTableObject().getPrimaryObjectType();
      String field;
      if (primaryObjectType.isKeyable()) {
        field = "ID";
      } else {
        // Non-keyable types fall back to the name of their first declared property.
        field = ((IPropertyInfo) primaryObjectType.getTypeInfo().getProperties().get(0)).getName();
      }
      path = new QueryColumnBeanPath(primaryObjectType.getRelativeName() + "." + field);
    } else {
      // Without a HAVING clause the count runs on the ID of the combined query type.
      path = new QueryColumnBeanPath(Keyable.ID_DYNPROP.get(getQueryType()));
    }
    return path;
  }

  public boolean hasHavingClause() {
    boolean left = _lhs.hasHavingClause();
    boolean right = _rhs.hasHavingClause();
    if (left != right) {
      throw new IllegalArgumentException("One side of the " + _action + " has a having clause while the other does not");
    }
    return left;
  }

  public Query getLhs() {
    return _lhs;
  }

  public Query getRhs() {
    return _rhs;
  }

}
