package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sql.CombineOperator;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;

import java.util.List;

/**
 * This class takes care of any query that is some grouping of a set of queries with an action
 */
public abstract class GroupingQuery extends QueryImpl
{
  private Query _lhs, _rhs;
  private CombineOperator _action;

  /**
   * The query type is the most super type between the lhs type and the rhs type.
   *
   * @param lhs
   * @param rhs
   * @param action
   */
  public GroupingQuery(Query lhs, Query rhs, CombineOperator action)
  {
    //if lhs == rhs then use lhs our superType
    //if lhs and rhs have a super class relationship then return the most super type
    super(calcMostSuperType(lhs.getReturnType(), rhs.getReturnType()));
    _lhs = lhs;
    _rhs = rhs;
    _action = action;
  }

  /**
   * Picks lhs when the types are equal or when the assignability check on (lhs, rhs) passes.
   * Otherwise it picks rhs, even when the two types are unrelated.
   */
  private static IEntityType
  calcMostSuperType(IEntityType lhsType, IEntityType rhsType)
  {
    if(lhsType.equals(rhsType) || (TypeUtil.isNominallyOrStructurallyAssignable(lhsType, rhsType)))
    {
      return lhsType;
    }
    else
    {
      return rhsType;
    }
  }

  /**
   * A grouping query spans two queries, so it has no single primary table. This method always
   * throws.
   */
  public TableObject getPrimaryTableObject()
  {
    //cannot perform any ops on a mixed query type
    throw new UnsupportedOperationException(
            "Cannot perform operations on " + _action + " queries");
  }

  /**
   * generates the appropriate arrays and strings based on the information in this query and the parameters passed in.
   *
   * @param selectColumn      - list of columns to be selected.
   * @param obColumns         - list of columns to be sorted on.
   * @param addOrderBy        - not used by grouping queries
   * @param addDistinct       - if true it will include "DISTINCT" in the select clause
   */
  public SQLDataHolder
  generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct)
  {
    // Start row 0 with chunk size -1 means the whole result, starting at the first row, with no
    // row limit.
    return generateSQL(selectColumn, obColumns, addOrderBy, addDistinct, 0, -1);
  }

  /**
   * generates the appropriate arrays and strings based on the information in this query and the parameters passed in.
   *
   * @param selectColumn      - list of columns to be selected.
   * @param obColumns         - list of columns to be sorted on.
   * @param addOrderBy        - not used by grouping queries
   * @param addDistinct       - if true it will include "DISTINCT" in the select clause
   * @param startRow          - the row number to start the query at
   * @param chunkSize         - the maximum number of rows to return after the query (-1 for no max)
   *
   * @return the SQL data for this query
   */
  public SQLDataHolder
  generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct, int startRow,
              int chunkSize)
  {
    // addOrderBy is never passed on, so it has no effect here. Only the columns, distinct flag and
    // row window shape the SQL.
    CombinedSelectQuery query = QueryExpressions.createQueryExpression(this, addDistinct, selectColumn, obColumns, startRow, chunkSize);
    return QueryExpressionToSQLData.getSQLData(query);
  }

  public QueryColumnBeanPath getCountQueryBeanPath()
  {
    // This throws when only one side has a having clause.
    if (hasHavingClause())
    {
      QueryColumnBeanPath fd;
      // The bean type comes from lhs alone. If lhs is itself a grouping query, its
      // getPrimaryTableObject throws here.
      IEntityType beanType = _lhs.getPrimaryTableObject().getPrimaryObjectType();
      String entityIdProperty;
      // Keyable types count on ID. Other types count on whichever property the iterator yields
      // first, which must be an IQueryablePropertyInfo. A type with no properties throws
      // NoSuchElementException.
      if (InternalMethods.asIEntityTypeInternal(beanType).isKeyable())
        entityIdProperty = "ID";
      else
        entityIdProperty = ((IQueryablePropertyInfo)beanType.getTypeInfo_Entity().getProperties().iterator().next()).getName();
      fd = new QueryColumnBeanPath(beanType.getRelativeName() + "." + entityIdProperty);

      return fd;
    }
    // Without a having clause, rows are counted on the ID of the combined query type.
    return new QueryColumnBeanPath(KeyableBean.ID_DYNPROP.get(getQueryType()));
  }

  public boolean
  hasHavingClause()
  {
    boolean lhsHasClause = _lhs.hasHavingClause();
    boolean rhsHasClause = _rhs.hasHavingClause();

    // Both sides must agree. Mixing a grouped side with an ungrouped side is rejected.
    if (lhsHasClause != rhsHasClause)
    {
      throw new IllegalArgumentException("One side of the " + _action + " has a having clause while the other does not");
    }
    return lhsHasClause;
  }

  public Query getLhs()
  {
    return _lhs;
  }

  public Query getRhs()
  {
    return _rhs;
  }

  public CombineOperator getAction()
  {
    return _action;
  }
}
