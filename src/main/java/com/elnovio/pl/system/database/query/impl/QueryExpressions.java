/*
 * Turns a query model into an SQL expression tree. A plain query becomes one SELECT. A grouping
 * query combines the SELECTs of its two sides with its action. A delegate-based query becomes one
 * component SELECT per concrete type inside a delegate select. Each SELECT is finished by the
 * SelectQueryData-based factory, which maps the builder's data onto select, from, where, group by,
 * having, order by, hint and comment parts. Paging uses startRow 0 for none and chunkSize -1 for
 * all rows; sides and components are built unpaged, so offset and limit sit only on the outer
 * expression.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ExpressionBasedSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.TypeMarkerForQuery;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.DelegateBasedQueryImpl;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableAliasGenerator;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.sql.CombinedSelectQuery;
import com.elnovio.pl.system.database.sql.DelegateBasedSelectQuery;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.impl.AbstractQueryExpression;
import com.elnovio.pl.system.database.sql.impl.CombinedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.DelegateBasedSelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.FromClauseImpl;
import com.elnovio.pl.system.database.sql.impl.GroupByClauseImpl;
import com.elnovio.pl.system.database.sql.impl.HavingClauseImpl;
import com.elnovio.pl.system.database.sql.impl.LimitClauseImpl;
import com.elnovio.pl.system.database.sql.impl.OffsetClauseImpl;
import com.elnovio.pl.system.database.sql.impl.OrderByClauseImpl;
import com.elnovio.pl.system.database.sql.impl.SelectListImpl;
import com.elnovio.pl.system.database.sql.impl.SelectQueryImpl;
import com.elnovio.pl.system.database.sql.impl.WhereClauseImpl;
import com.elnovio.pl.system.server.Version;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityPropertyInfo;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds factory methods for creating {@link QueryExpression}s.
 *
 */
public class QueryExpressions {
  /**
   * For given {@link Query} object creates {@link QueryExpression} object.
   *
   * @param query           source SELECT data collection
   * @param isDistinctQuery indicates if SELECT is DISTINCT
   * @param orderByColumns  columns for ORDER BY clause
   * @param startRow the minimum result to return. 0 means start with the first row
   * @param chunkSize the maximum number of results to return. -1 means return all rows
   */
  public static QueryExpression createQueryExpression(Query query,
                                                      boolean isDistinctQuery,
                                                      List<QueryColumnBeanPath> columnList,
                                                      List<OrderByColumn> orderByColumns, int startRow, int chunkSize) {
    // GroupingQuery is tested before QueryImpl; any other implementation, and also null since
    // instanceof is then false, ends in IllegalStateException.
    if (query instanceof GroupingQuery)
      return createQueryExpression((GroupingQuery) query, isDistinctQuery, columnList, orderByColumns, startRow, chunkSize);
    else if (query instanceof QueryImpl)
      return createQueryExpression((QueryImpl) query, isDistinctQuery, columnList, orderByColumns, startRow, chunkSize);
    else
      throw new IllegalStateException("unknown query type: " + query);
  }

  /**
   * Builds one SELECT for a plain query: it resolves dynamic columns, collects select and sort
   * data from the primary table object, assigns table aliases on that object, builds the SELECT
   * data and attaches comments before the final factory call; unlike createSubqueryExpression this
   * path generates aliases and adds comments.
   */
  public static SelectQuery createQueryExpression(QueryImpl query,
                                                  boolean isDistinctQuery,
                                                  List<QueryColumnBeanPath> columnList,
                                                  List<OrderByColumn> orderByColumns,
                                                  int startRow,
                                                  int chunkSize) {
    // Dynamic property references are looked up by name among the query type's own properties;
    // other columns pass through unchanged, and the caller's column order is kept.
    List<QueryColumnBeanPath> resolvedSelectColumns = new ArrayList<QueryColumnBeanPath>(columnList.size());
    for (QueryColumnBeanPath maybeDynamic : columnList) {
      if (maybeDynamic.isDymanicPropertyRef()) {
        String propName = maybeDynamic.getDynamicProperty().getName();
        IEntityPropertyInfo propertyInfo = (IEntityPropertyInfo) query.getQueryType().getTypeInfo().getProperty(propName);
        // A name the query type lacks is rejected with IllegalArgumentException before any SQL
        // object is built.
        if (propertyInfo == null) {
          String message = String.format("The dymanic property %s does not exist on the type %s", propName, query.getQueryType().getName());
          throw new IllegalArgumentException(message);
        } else {
          resolvedSelectColumns.add(new QueryColumnBeanPath(propertyInfo));
        }
      } else {
        resolvedSelectColumns.add(maybeDynamic);
      }
    }

    // create SELECT data collection object
    SelectAndSortingData selectOrderListData = SelectAndSortingData.createSelectAndSortingData(
            (TableObjectImpl) query.getPrimaryTableObject(),
            isDistinctQuery,
            resolvedSelectColumns,
            orderByColumns,
            startRow,
            chunkSize);

    // generate table aliases
    TableAliasGenerator.generate(selectOrderListData.getTableObject());

    // generate main SELECT objects
    SelectQueryData data = SelectQueryDataBuilder.generateData(selectOrderListData);

    // Handle special comments
    boolean addCommentToIdentifyQuery = shouldAddCommentToIdentifyQuery(query);
    if (!query.getComments().isEmpty()) {
      // Example: user comments "a" and "b" with identification on give "a, b, appCode:actionName";
      // with identification off they give "a, b"; with no user comments and identification off no
      // comment is set at all.
      String commentStr = StringUtil.join(", ", query.getComments()).toString();
      if (addCommentToIdentifyQuery) {
        commentStr += ", " + getQueryIdentificationComment();
      }
      data.setComments(commentStr);
    } else if (addCommentToIdentifyQuery) {
      // user has not made any comment but we put in our comment to identify if it came via QB or framework
      data.setComments(getQueryIdentificationComment());
    }

    // create SELECT query
    return createQueryExpression(data);
  }

  /**
   * Each side is built through the generic dispatcher with the same columns and order-by, unpaged
   * (0, -1), and is DISTINCT only when the caller asked for it and that side is itself distinct.
   */
  public static CombinedSelectQuery createQueryExpression(GroupingQuery groupingQuery,
                                                          boolean isDistinctQuery,
                                                          List<QueryColumnBeanPath> columnList,
                                                          List<OrderByColumn> orderByColumns,
                                                          int startRow,
                                                          int chunkSize) {
    QueryExpression lhsQuery =
            QueryExpressions.createQueryExpression(groupingQuery.getLhs(), isDistinctQuery && groupingQuery.getLhs().isDistinct(), columnList, orderByColumns, 0, -1);
    QueryExpression rhsQuery =
            QueryExpressions.createQueryExpression(groupingQuery.getRhs(), isDistinctQuery && groupingQuery.getRhs().isDistinct(), columnList, orderByColumns, 0, -1);

    CombinedSelectQueryImpl queryExpression =
            new CombinedSelectQueryImpl(lhsQuery, groupingQuery.getAction(), rhsQuery);
    // Paging applies to the combined result: startRow 20 and chunkSize 10 give OFFSET 20 and LIMIT
    // 10 on the whole combination, while startRow 0 adds no offset and -1 adds no limit.
    if (startRow > 0) {
      queryExpression.setOffsetClause(new OffsetClauseImpl(startRow));
    }
    if (chunkSize != -1) {
      queryExpression.setLimitClause(new LimitClauseImpl(chunkSize));
    }
    return queryExpression;
  }

  /**
   * Builds one component SELECT per concrete type and wraps them in a DelegateBasedSelectQueryImpl
   * that also gets the caller's original column list, the group-by columns and the distinct flag.
   */
  public static DelegateBasedSelectQuery createQueryExpression(DelegateBasedQueryImpl delegateBasedQuery,
                                                               boolean isDistinctQuery,
                                                               List<QueryColumnBeanPath> columnList,
                                                               List<OrderByColumn> orderByColumns,
                                                               int startRow, int chunkSize) {

    List<QueryExpression> concreteTypeQueryExpressions = new ArrayList<QueryExpression>(delegateBasedQuery.getImplQueries().size() + delegateBasedQuery.getConcreteQueries().size());
    // groupByRequired becomes true once a dynamic column carries an aggregate function and then
    // stays true; didGroupByColumns restricts filling groupByColumns to the first concrete query.
    boolean groupByRequired = false;
    boolean didGroupByColumns = false;
    List<QueryColumnBeanPath> groupByColumns = new ArrayList<QueryColumnBeanPath>();

    List<Query> concreteQueries = new ArrayList<Query>();

    // clone the queries
    delegateBasedQuery.getImplQueries().stream().map(implQuery -> ((QueryImpl)implQuery).deepClone()).forEach(concreteQueries::add);
    delegateBasedQuery.getConcreteQueries().stream().map(concreteQuery -> ((QueryImpl) concreteQuery).deepClone()).forEach(concreteQueries::add);

    for (Query concreteTypeQuery : concreteQueries) {
      List<QueryColumnBeanPath> resolvedSelectColumns = new ArrayList<QueryColumnBeanPath>();
      List<QueryColumnBeanPath> expressionFunctionColumns = new ArrayList<QueryColumnBeanPath>();
      // Each select column is mapped to this concrete type: a dynamic property through
      // get(queryType), a type marker to a marker for this type. A column that is neither is left
      // out of the per-type list, and a resolved column already present is not added twice.
      for (QueryColumnBeanPath selectColumn : columnList) {
        if (selectColumn.getDynamicProperty() != null) {
          IEntityPropertyInfo concreteProp = selectColumn.getDynamicProperty().get(concreteTypeQuery.getQueryType());
          QueryColumnBeanPath resolvedSelectColumn = new QueryColumnBeanPath(concreteProp);
          if (!resolvedSelectColumns.contains(resolvedSelectColumn)) { // handle selecting entity in a polymorphic query
            resolvedSelectColumns.add(resolvedSelectColumn);
          }
          // strip off the dynamic property so we end up with just the regular function
          if (selectColumn.getSqlFunction() instanceof AggregateFunction) {
            // Aggregate dynamic columns are not grouped by; for an expression-based aggregate its
            // argument bean paths are queued and resolved after this loop. Non-aggregate dynamic
            // columns are collected for group by as the caller gave them, unresolved.
            groupByRequired = true;
            if (selectColumn.getSqlFunction() instanceof ExpressionBasedSQLFunction) {
              expressionFunctionColumns.addAll(selectColumn.getSqlFunction().getBeanPaths());
            }
          } else {
            if (!didGroupByColumns) { // no need to add column into group by multiple times - we need to add only once for the entire query otherwise the group by won't work.
              groupByColumns.add(selectColumn);
            }
          }
        } else if (selectColumn instanceof TypeMarkerForQuery) {
          TypeMarkerForQuery retVal = new TypeMarkerForQuery(concreteTypeQuery.getQueryType());
          QueryColumnBeanPath typeNameBeanPath = retVal;
          if (!resolvedSelectColumns.contains(typeNameBeanPath)) {
            resolvedSelectColumns.add(typeNameBeanPath);
          }
        }
      }
      // the sql function is an expression function (e.g. power) with arguments as dynamic properties
      // these are already in the group by clause by virture of being in the list e.g. MAX(Amount, Occurrence)
      // we need the bean path for each dynamic property resolved to the concrete property
      for (QueryColumnBeanPath expressionFunctionColumn : expressionFunctionColumns) {
        // Example: MAX over a dynamic Amount adds this type's concrete Amount column to its select
        // list, once.
        if (expressionFunctionColumn.isDymanicPropertyRef()) {
          IEntityPropertyInfo concreteProp = expressionFunctionColumn.getDynamicProperty().get(concreteTypeQuery.getQueryType());
          QueryColumnBeanPath resolvedSelectColumn = new QueryColumnBeanPath(concreteProp);
          if (!resolvedSelectColumns.contains(resolvedSelectColumn)) { // handle selecting entity in a polymorphic query
            resolvedSelectColumns.add(resolvedSelectColumn);
          }
        } else if (expressionFunctionColumn instanceof TypeMarkerForQuery) {
          TypeMarkerForQuery retVal = new TypeMarkerForQuery(concreteTypeQuery.getQueryType());
          QueryColumnBeanPath typeNameBeanPath = retVal;
          if (!resolvedSelectColumns.contains(typeNameBeanPath)) {
            resolvedSelectColumns.add(typeNameBeanPath);
          }
        }
      }
      // Sort columns are resolved per type so each component orders by its own concrete columns.
      List<OrderByColumn> resolvedOrderByColumns = resolveOrderByColumnsForDelegateQuery(orderByColumns, concreteTypeQuery);
      // Each component is built non-distinct and unpaged, because the distinct flag and paging go
      // to the wrapping delegate select; setComponentQuery marks it as part of that wrapper.
      AbstractQueryExpression concreteTypeQueryExpression =
          (AbstractQueryExpression) createQueryExpression(concreteTypeQuery, false, resolvedSelectColumns, resolvedOrderByColumns, 0, -1);
      concreteTypeQueryExpression.setComponentQuery(true);
      concreteTypeQueryExpressions.add(concreteTypeQueryExpression);

      // only one query is enough as it is the same for 2 or 3 or n
      didGroupByColumns = true;

      // Every pass sees the same columnList, so groupByRequired is settled after the first pass.
      // Without an aggregate the collected columns are dropped: [Amount, MAX(Occurrence)] keeps
      // [Amount], while [Amount, Occurrence] leaves an empty list. With no queries at all the loop
      // never runs, and the wrapper gets no components and no group-by columns.
      if (!groupByRequired) {
        groupByColumns.clear();
      }
    }
    DelegateBasedSelectQueryImpl retVal = new DelegateBasedSelectQueryImpl(concreteTypeQueryExpressions, columnList, groupByColumns, isDistinctQuery);
    // Same paging rule as for grouping queries, applied to the wrapper only.
    if (startRow > 0) {
      retVal.setOffsetClause(new OffsetClauseImpl(startRow));
    }
    if (chunkSize != -1) {
      retVal.setLimitClause(new LimitClauseImpl(chunkSize));
    }
    return retVal;
  }

  /**
   * Resolves dynamic sort columns to this type's concrete property and keeps each direction and
   * the original order; other sort columns are reused as given.
   */
  private static List<OrderByColumn> resolveOrderByColumnsForDelegateQuery(List<OrderByColumn> orderByColumns,
                                                                          Query concreteTypeQuery) {
    List<OrderByColumn> retVal = new ArrayList<OrderByColumn>();
    for (OrderByColumn orderByColumn : orderByColumns) {
      if (orderByColumn.getSortColumn().getDynamicProperty() != null) {
        IEntityPropertyInfo concreteProp = orderByColumn.getSortColumn().getDynamicProperty().get(concreteTypeQuery.getQueryType());
        QueryColumnBeanPath orderByPath = new QueryColumnBeanPath(concreteProp);
        OrderByColumn resolvedColumn = new OrderByColumn(orderByPath, orderByColumn.getDirection());
        retVal.add(resolvedColumn);
      } else {
        retVal.add(orderByColumn);
      }
    }

    return retVal;
  }

  /**
   * Unpaged convenience overload: startRow 0 and chunkSize -1.
   */
  public static SelectQuery createSubqueryExpression(TableObjectImpl tableObject,
                                                     boolean isDistinctQuery,
                                                     List<QueryColumnBeanPath> columnList,
                                                     List<OrderByColumn> orderByColumns) {
    return createSubqueryExpression(tableObject, isDistinctQuery, columnList, orderByColumns, 0, -1);
  }

  /**
   * Builds a SELECT straight from a table object; unlike the QueryImpl path it generates no table
   * aliases and adds neither user nor identification comments.
   */
  public static SelectQuery createSubqueryExpression(TableObjectImpl tableObject,
                                                     boolean isDistinctQuery,
                                                     List<QueryColumnBeanPath> columnList,
                                                     List<OrderByColumn> orderByColumns,
                                                     int startRow, int chunkSize) {
    SelectAndSortingData selectOrderListData = SelectAndSortingData.createSelectAndSortingData(
            tableObject,
            isDistinctQuery,
            columnList,
            orderByColumns,
            startRow,
            chunkSize);

    // generate main SELECT objects
    SelectQueryData data = SelectQueryDataBuilder.generateData(selectOrderListData);

    // create SELECT query
    return createQueryExpression(data);
  }

  /**
   * Maps the builder data one-to-one onto clause objects. An offset is added only for a positive
   * start row, and a limit whenever chunkSize is not -1, so a chunkSize of 0 still produces LIMIT
   * 0.
   */
  protected static SelectQuery createQueryExpression(SelectQueryData selectQueryData) {
    SelectQueryImpl selectQuery = new SelectQueryImpl(
            new SelectListImpl(selectQueryData.isDistinctSelect(), selectQueryData.getQuerySelectList()),
            new FromClauseImpl(selectQueryData.getQueryRelations()));
    selectQuery.setWhereClause(new WhereClauseImpl(selectQueryData.getQueryWhere()));
    selectQuery.setGroupByClause(new GroupByClauseImpl(selectQueryData.getQueryGroupByList()));
    selectQuery.setHavingClause(new HavingClauseImpl(selectQueryData.getQueryHaving()));
    selectQuery.setOrderByClause(new OrderByClauseImpl(selectQueryData.getQueryOrderByList()));
    selectQuery.setQueryHints(selectQueryData.getHints());
    selectQuery.setComments(selectQueryData.getComments());
    if (selectQueryData.getStartRow() > 0) {
      selectQuery.setOffsetClause(new OffsetClauseImpl(selectQueryData.getStartRow()));
    }
    if (selectQueryData.getChunkSize() != -1) {
      selectQuery.setLimitClause(new LimitClauseImpl(selectQueryData.getChunkSize()));
    }
    return selectQuery;
  }

  /**
   * On Oracle the answer is never. Elsewhere, with IdentifyORMLayerViaComments on, every query
   * gets the comment; with it off, non-ORM requests follow IdentifyQueryBuilderViaComments and ORM
   * requests get none.
   */
  private static boolean shouldAddCommentToIdentifyQuery(QueryImpl query) {
    if (DBType.getCurrentType().isOracle()) {
      // Oracle: never add identification comments
      return false;
    }
    if (PLConfigParameters.IdentifyORMLayerViaComments.getValue()) {
      return true;
    }
    if (!query.isOrmRequest()) {
      return PLConfigParameters.IdentifyQueryBuilderViaComments.getValue();
    }

    return false;
  }

  /**
   * Returns "appCode:actionName" from the application code and the database support's action name.
   * The assert runs only with assertions enabled; it keeps commas and semicolons, which separate
   * joined comments here and comment hints in QueryHintUtil, out of the action name.
   */
  private static String getQueryIdentificationComment() {
    String moduleName = Version.getAppCode();
    String actionName = DatabaseDependencies.getDatabase().getDBSupport().getActionName();
    assert actionName.matches("[^,;]*") : actionName; // disallow , and ; in string
    return moduleName + ":" + actionName;
  }
}
