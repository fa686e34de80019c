/*
 * Runs select and count queries against the database. executeQuery builds the select and order-by
 * column lists, generates the SQL, reads the rows through a result-set handler, and then reshapes
 * each row: it rebuilds id keys and merges amount/currency column pairs into MonetaryAmount
 * values. Delegate-based queries take their own path, which adds a typename column whenever an ID
 * is selected so that each key can be given its concrete entity type. Count queries wrap the base
 * SQL in SELECT COUNT(*). Every read goes through read, which runs the query's optimizers before
 * and after the statement and opens a transaction for them when no session is open.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.TypeMarkerForQuery;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.impl.DelegateBasedQueryImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLPrintingDBQuerySupport;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import entity.KeyableBean;

import gw.api.database.QueryOptimizer;
import gw.api.profiler.Profiler;
import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.IViewEntityLinkPropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.util.CaseInsensitiveSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;

import typekey.Currency;
import typekey.SQLStatementType;

/**
 * Holds no instance state. Every collaborator is looked up through the static dependency holders
 * at each call, so one registered instance serves all callers.
 */
public class QueryExecuterImpl implements QueryExecuter {
  final static boolean LOG_ALL_QUERIES = false;

  /**
   * Registers a new executer with DatabaseDependencies. Code that looks up the executer there gets
   * this one only after this has run.
   */
  public static void init() {
    QueryExecuter ex = new QueryExecuterImpl();
    DatabaseDependencies.setQueryExecuter(ex);
  }

  private DisplayNamesLoader getDisplayNamesLoader() {
    return PLDependencies.getDisplayNamesLoader();
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Walks the database, DB support and query support chain. If any link is null it falls back to a
   * new SQLPrintingDBQuerySupport(true), so the row-limit checks in getNumRowsLimitedBy still have
   * a support object to call.
   */
  private DBQuerySupport getDBQuerySupport() {
    DBQuerySupport dbQuerySupport;
    if (DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null && DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport() != null) {
      dbQuerySupport = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport();
    }
    else {
      dbQuerySupport = new SQLPrintingDBQuerySupport(true);
    }
    return dbQuerySupport;
  }

  /**
   * Reads directly unless the query has optimizers and no session is open. In that case readImpl
   * runs inside a transaction: an ActiveUserTransaction when a service token is set, otherwise a
   * SystemServiceTransaction. Any checked exception is rethrown unchecked, so callers see no
   * checked exceptions.
   */
  private void read(final Query<?> query, final ResultSetHandler rh, final PreparedSelectStatementHandler stmtHandler) {
    try {
      if (!query.getOptimizers().isEmpty() && !ServerDependencies.getTransactionManager().isSessionOpen()) {
        ServiceToken activeServiceToken = PLDependencies.getCommonDependencies().getServiceToken();
        try {
          Transaction transactionWithUser;
          if (activeServiceToken != null) {
            transactionWithUser = new ActiveUserTransaction() {
              @Override
              public void run() throws Exception {
                readImpl(query, rh, stmtHandler);
              }
            };
          } else {
            transactionWithUser = new SystemServiceTransaction(new GWRunnable() {
              @Override
              public void run() throws Exception {
                readImpl(query, rh, stmtHandler);
              }
            });
          }
          ServerDependencies.getTransactionManager().execute(transactionWithUser);
        } finally {
          // Restores the caller's service token if running the transaction replaced it, so the
          // thread's token is the same after the read as before, even on failure.
          if (activeServiceToken != PLDependencies.getCommonDependencies().getServiceToken()) {
            PLDependencies.getCommonDependencies().setServiceToken(activeServiceToken);
          }
        }
      } else {
        readImpl(query, rh, stmtHandler);
      }
    } catch (Exception e) {
      ExceptionUtil.throwUnchecked(e);
    }

  }

  /**
   * The after-optimizers run in the finally block, so they still run when the database read
   * throws. The before-optimizers must run first because they are set up against the same query.
   */
  private void readImpl(Query<?> query, ResultSetHandler rh, PreparedSelectStatementHandler stmtHandler) {
    fireBeforeQueryOptimizers(query);
    try {
      DatabaseDependencies.getDatabaseAccessor().read(rh, stmtHandler);
    } finally {
      fireAfterQueryOptimizers(query);
    }
  }

  /**
   * Executes registered BeforeQueryQueryOptmizers - for the provided query
   *
   * @param query query which is associated with the optimizers
   */
  public static void fireBeforeQueryOptimizers(Query<?> query) {
    try {
      // The first optimizer that throws, including a throw from shouldExecute, stops the loop, so
      // later optimizers are not run.
      for (QueryOptimizer optimizer : query.getOptimizers()) {
        if (optimizer.shouldExecute()) {
          optimizer.executeBeforeQuery(DatabaseDependencies.getDatabase(), query);
        }
      }
    } catch (Throwable t) {
      handleConnectionMarkForDeath("failed to execute query optimizer pre-statement", t);
    }
  }

  /**
   * Executes registered QueryOptmizers - for the provided query
   *
   * @param query query which is associated with the optimizers
   */
  public static void fireAfterQueryOptimizers(Query<?> query) {
    try {
      // Mirrors fireBeforeQueryOptimizers over the same list, calling the post-statement hook of
      // each optimizer that should execute.
      for (QueryOptimizer optimizer : query.getOptimizers()) {
        if (optimizer.shouldExecute()) {
          optimizer.executeAfterQuery(DatabaseDependencies.getDatabase(), query);
        }
      }
    } catch (Throwable t) {
      handleConnectionMarkForDeath("failed to execute query optimizer post-statement", t);
    }
  }

  /**
   * Lets the active connection decide whether this failure should mark it for death, then rethrows
   * the throwable unchecked. The method therefore never returns normally, and its callers rely on
   * that.
   */
  private static void handleConnectionMarkForDeath(String reason, Throwable t) {
    ConnectionHandlerFactory.getActiveConnection().maybeMarkConnectionForDeath(reason, t);
    ExceptionUtil.throwUnchecked(t);
  }

  /**
   * Returns one Object[] per row, holding one entry for each requested column. A monetary column
   * yields a single MonetaryAmount even though it was selected as two SQL columns.
   */
  public List executeQuery(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    if (query instanceof DelegateBasedQueryImpl) {
      return executeDelegateBasedQuery((DelegateBasedQueryImpl) query, columns, obColumns, startRow, chunkSize);
    } else {

      // processQuerySelectColumns expands each monetary column into an amount column and a
      // currency column. rowHandlerColumns is copied before any sort columns are appended, so the
      // row handler is given only the requested columns plus those expansions.
      List<QueryColumnBeanPath> selectColumns = processQuerySelectColumns(query, Arrays.asList(columns));
      List<QueryColumnBeanPath> rowHandlerColumns = new ArrayList<QueryColumnBeanPath>(selectColumns);
      // Paths are stored without their SQL function and compared case-insensitively. A sort column
      // already present in the select list, in any letter case, is therefore not selected a second
      // time.
      CaseInsensitiveSet<String> selectColumnsAsStr = new CaseInsensitiveSet<>();
      for (QueryColumnBeanPath column : selectColumns) {
        selectColumnsAsStr.add(column.getPathWithoutFunction());
      }
      List<OrderByColumn> orderByColumns = new ArrayList<OrderByColumn>();
      if (obColumns != null) {
        for (OrderByColumn column : obColumns) {

          final QueryColumnBeanPath sortColumn = column.getSortColumn();
          // When the return type is a view entity, its sort columns have to be translated to real
          // columns of the underlying types before they can be ordered or selected.
          if (InternalMethods.asIEntityTypeInternal(query.getReturnType()).isViewEntity()) {
            processSortColumnForViewEntity(query, selectColumns, selectColumnsAsStr, orderByColumns, column, sortColumn);
          } else {

            // A sort column is accepted if it is rooted in the return type or is bound to a table
            // object. Either way it is selected when it is missing. Any other column fails the
            // assertion, and when assertions are disabled it is skipped.
            if (TypeUtil.isNominallyOrStructurallyAssignable(sortColumn.getRootType(), query.getReturnType())) {
              orderByColumns.add(column);
              if (!selectColumnsAsStr.contains(column.getSortColumn().getPathWithoutFunction())) {
                selectColumns.add(column.getSortColumn());
              }
            } else if (sortColumn.getTableObject() != null) {
              orderByColumns.add(column);
              if(!selectColumnsAsStr.contains(column.getSortColumn().getPathWithoutFunction())) {
                selectColumns.add(column.getSortColumn());
              }
            } else {
              assert false : "Base type of sort column " + sortColumn.getRootType() + " is not compatible with the query return type " + query.getReturnType();
            }
          }
        }
      }

      // startRow and chunkSize go both into the generated SQL and into the statement handler
      // below, so paging is applied consistently to the query and the read.
      SQLDataHolder sql = query.generateSQL(selectColumns, orderByColumns, true, true, startRow, chunkSize);
      maybeLogSQL(query, sql.getSqlText(), sql.getValues());
      // Tags the current profiler frame with the table and the statement type, so the timing of
      // this select is attributed to them.
      Profiler.peek().setPropertyValue("TableName", TableMetadata.getTableName(query.getQueryType()));
      Profiler.peek().setPropertyValue("SQLStatementType", SQLStatementType.TC_SELECT.get().getCode());
      PreparedSelectStatementHandler stmtHandler = new SQLDataHolderPreparedStatementHandler(sql, startRow, chunkSize);
      ResultSetHandler rh = new QueryBeanPathRowHandler(rowHandlerColumns.toArray(new QueryColumnBeanPath[rowHandlerColumns.size()]));
      read(query, rh, stmtHandler);
      List results = rh.getResults();

      // Row entries are matched to the caller's original columns by index j. This works because
      // each monetary pair is collapsed back to one entry before j moves on. Example: columns [id,
      // money, name] and a row [Key, 10.00, USD, "x"]. At j=1 the amount and currency are merged
      // and j reaches 3. The loop below then removes index 2, giving [Key, MonetaryAmount, "x"],
      // and j returns to 1, so the next step, j=2, lines up with name.
      for (int resultsIndex = 0; resultsIndex < results.size(); resultsIndex++) {
        Object result = results.get(resultsIndex);
        Object[] objects = (Object[]) result;
        for (int j = 0; j < objects.length; j++) {
          Object object = objects[j];
          QueryColumnBeanPath bp = columns[j];
          // A bare id column, with no SQL function, has its key rebuilt with the entity type that
          // owns the property, so the key carries that entity type.
          if (object instanceof Key && bp.getSqlFunction() == null && bp.getLeafProperty().getName().equalsIgnoreCase("id")) {
            objects[j] = new Key(bp.getQueryableProperty().getOwnersType_Entity(), ((Key)object).getValue());
          } else if (bp.getQueryableProperty() instanceof IMonetaryAmountPropertyInfo) {
            int replaceAtIndex = j;
            MonetaryAmount ca = null;
            // When both the amount and the currency are null, the merged value stays null, but j
            // still advances past both entries so the removal loop drops the currency slot.
            if (objects[j] == null && objects[j + 1] == null) {
              j+= 2;
            } else {
              ca = new MonetaryAmount((BigDecimal) objects[j++], (Currency) objects[j++]);
            }
            objects[replaceAtIndex] = ca;

            while (--j > replaceAtIndex) {
              objects = ArrayUtils.remove(objects, j);
            }
            // ArrayUtils.remove returns a new array, so the row stored in results has to be
            // replaced with it.
            results.set(resultsIndex, objects);
          }
        }
      }
      return results;
    }
  }

  /**
   * Adds the real columns that stand behind one view-entity sort column to both lists. Each keeps
   * the original sort direction, and a column is selected only when its path is not already
   * selected.
   */
  private void processSortColumnForViewEntity(Query query, List<QueryColumnBeanPath> selectColumns, CaseInsensitiveSet<String> selectColumnsAsStr, List<OrderByColumn> orderByColumns, OrderByColumn column, QueryColumnBeanPath sortColumn) {
    IEntityPropInfoInternal leafProperty = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) sortColumn.getQueryableProperty());
    if (leafProperty.isViewEntityColumn()) {
      // A view-entity display-name column is ordered by the display-name sort columns of the
      // entity that its path leads to. This one sort request can add several order-by columns.
      if (leafProperty.asViewEntityColumn().isViewEntityName()) {
        String path = leafProperty.asViewEntityColumn().getPath();
        QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(query.getQueryType(), path);
        Entity entity = getDisplayNamesLoader().getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
        final List queryColumns = entity.getSortColumns(query.getQueryType().getRelativeName() + "." + path);
        for (Object queryColumn : queryColumns) {
          OrderByColumn orderByColumn = (OrderByColumn) queryColumn;
          orderByColumns.add(new OrderByColumn(orderByColumn.getSortColumn(), column.getDirection()));
          if (!selectColumnsAsStr.contains(orderByColumn.getSortColumn().getPathWithoutFunction())) {
            selectColumns.add(orderByColumn.getSortColumn());
          }
        }
      }
      else {
        QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
        orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
        if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
          selectColumns.add(queryColumnBeanPath);
        }
      }
    }
    else if (leafProperty.isViewEntityTypekey()) {
      // A typekey column has its bean path built against the query's return type.
      QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityTypekey().createQueryColumnBeanPath(query.getReturnType());
      orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
      if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
        selectColumns.add(queryColumnBeanPath);
      }
    }
    else {
      // Any other column is resolved from the view's primary type. If the first segment of the
      // path is a view-entity link, that segment is replaced by the link's own path. Example:
      // "Link.Name", where Link has the path "A.B", becomes "A.B.Name". Because dotIndex must be
      // greater than 0, single-segment paths are never rewritten.
      String viewEntityPath = sortColumn.getPathFromRoot();
      final int dotIndex = viewEntityPath.indexOf('.');
      if (dotIndex > 0) {
        IQueryablePropertyInfo firstHopProperty = query.getReturnType().getTypeInfo_Entity().getProperty(viewEntityPath.substring(0, dotIndex));
        if (InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) firstHopProperty).isViewEntityLink()) {
          viewEntityPath = InternalMethods.asIViewEntityLinkPropInfoInternal((IViewEntityLinkPropertyInfo) firstHopProperty).getPath() + viewEntityPath.substring(dotIndex);
        }
      }

      QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(query.getReturnType()).getViewPrimaryType(), viewEntityPath);
      orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
      if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
        selectColumns.add(queryColumnBeanPath);
      }
    }
  }

  /**
   * Delegate-based queries skip the monetary handling. They instead rebuild each Key with the
   * entity type read from a typename column.
   */
  private List executeDelegateBasedQuery(DelegateBasedQueryImpl query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize) {
    List<QueryColumnBeanPath> selectColumns = Arrays.stream(columns).collect(Collectors.toList());
    List<OrderByColumn> orderByColumns = obColumns == null ? Collections.<OrderByColumn>emptyList() : Arrays.asList(obColumns);

    selectColumns = processSelectColumnsForDelegateBasedQuery(selectColumns, orderByColumns);

    // ok now we have to figure out where the results of interest are in the return and where the typename (if requested) is
    //  returned.  These are needed to create the QueryBeanPathRowHandler
    int typeNameIndex = -1;

    List<QueryColumnBeanPath> rowHandlerColumns = new ArrayList<>();

    // Only dynamic-property columns and the type marker are given to the row handler.
    // typeNameIndex records the marker's position in selectColumns and is used later to read each
    // row's type name.
    for (int cntr=0; cntr < selectColumns.size(); cntr++) {
      QueryColumnBeanPath column = selectColumns.get(cntr);
      if (column.getDynamicProperty() != null) {
        IEntityPropertyInfo property = query.prototypicalPropInfoFor(column.getDynamicProperty());
        rowHandlerColumns.add(new QueryColumnBeanPath(property));
      } else if (column instanceof TypeMarkerForQuery)  {
        rowHandlerColumns.add(new TypeMarkerForQuery());
        typeNameIndex = cntr;
      }
    }

    // Unlike executeQuery, which always passes true, the distinct flag here follows
    // query.isDistinct().
    SQLDataHolder sql = query.generateSQL(selectColumns, orderByColumns, true, query.isDistinct(), startRow, chunkSize);
    maybeLogSQL(query, sql.getSqlText(), sql.getValues());
    // The profiler table name lists every type that implements the delegate. Example: two
    // implementing types Foo and Bar give "DelegateQuery: Foo Bar".
    StringBuilder tableName = new StringBuilder();
    tableName.append("DelegateQuery:");
    for (IEntityType entityType : query.getImplTypes()) {
      tableName.append(" ");
      tableName.append(entityType.getName());
    }
    Profiler.peek().setPropertyValue("TableName", tableName);
    Profiler.peek().setPropertyValue("SQLStatementType", SQLStatementType.TC_SELECT.get().getCode());
    PreparedSelectStatementHandler stmtHandler = new SQLDataHolderPreparedStatementHandler(sql, startRow, chunkSize);
    ResultSetHandler rh = new QueryBeanPathRowHandler(rowHandlerColumns.toArray(new QueryColumnBeanPath[rowHandlerColumns.size()]));


    read(query, rh, stmtHandler);
    List results = rh.getResults();

    for (int resultsIndex = 0; resultsIndex < results.size(); resultsIndex++) {
      Object result = results.get(resultsIndex);
      Object[] objects = (Object[]) result;
      for (int j = 0; j < objects.length; j++) {
        Object object = objects[j];
        // Each Key is rebuilt with the entity type whose full name sits in the typename column of
        // the same row. The typename entry is then removed from that row, and the new array
        // replaces the row in results.
        if (object instanceof Key) {
          IEntityType entityType = (IEntityType) TypeSystem.getByFullName((String) objects[typeNameIndex]);
          objects[j] = new Key(entityType, ((Key) object).getValue());

          objects = ArrayUtils.remove(objects, typeNameIndex);
          results.set(resultsIndex, objects);
        }
      }
    }
    return results;
  }

  /**
   * Returns a new list and leaves the caller's list unchanged. Sort columns that are not already
   * present, judged by equals, are appended first. If the ID dynamic property is selected and no
   * type marker is present, a marker is added at the end so that executeDelegateBasedQuery can
   * give each key its type.
   */
  private List<QueryColumnBeanPath> processSelectColumnsForDelegateBasedQuery(List<QueryColumnBeanPath> selectColumns, List<OrderByColumn> orderByColumns) {
    // first, lets make sure that we have everything we need to do to make a correct query.
    // if things appear in the orderBy columns that we are missing, we need to add them in as well
    List<QueryColumnBeanPath> retVal = new ArrayList<>(selectColumns);
    for (OrderByColumn orderByColumn : orderByColumns) {
      if (!retVal.contains(orderByColumn.getSortColumn())) {
        retVal.add(orderByColumn.getSortColumn());
      }
    }

    boolean foundId = false, foundTypename = false;

    for (int cntr=0; cntr < retVal.size(); cntr++) {
      QueryColumnBeanPath column = retVal.get(cntr);
      if (column.getDynamicProperty() != null) {
        // if the ID is appearing, we will need to pull typename from the DB as well
        if (column.getDynamicProperty().equals(KeyableBean.ID_DYNPROP)) {
          foundId = true;
        }

      }  else if (column instanceof TypeMarkerForQuery) {
        foundTypename = true;
      }
    }

    // oh no - we found an ID, but NOT a typename.  Lets add the typename into the list as well, so
    //  we can translate the ID into a key
    if (foundId && !foundTypename) {

      QueryColumnBeanPath typeNameBeanPath  = new TypeMarkerForQuery();
      retVal.add(typeNameBeanPath);
    }
    return retVal;
  }


  /**
   * Counts all rows the query would return by wrapping the base select in SELECT COUNT(*).
   */
  public int getNumRows(Query query, List<QueryColumnBeanPath> selectColumns) {
    SQLDataHolder baseCountQuery = createBaseCountQuery(query, selectColumns);
    StringBuilder countStarQuery = wrapCountStar(baseCountQuery.getSqlText().toString());
    return executeCountQuery(query, baseCountQuery, countStarQuery);
  }

  /**
   * A limit of zero or less is rejected with a DBException. When the DB support can limit the
   * inner select by row count, the count stops at the limit. Otherwise the full count is clamped.
   * Example: with limit 100 and 250 matching rows, both branches return 100.
   */
  public int getNumRowsLimitedBy(Query query, List<QueryColumnBeanPath> selectColumns, int limit) {
    if (limit <= 0)
    {
      throw new DBException(new DisplayKey("Java.Database.DBException.QueryThresholdLimitNotGreaterThanZero"));
    }

    SQLDataHolder baseCountQuery = createBaseCountQuery(query, selectColumns);
    String countQuerySqlText = baseCountQuery.getSqlText().toString();
    if (getDBQuerySupport().canApplyRowNumLimit(query, countQuerySqlText)) {
      String selectLimitedByRowCount = getDBQuerySupport().getSelectLimitedByRowCount(countQuerySqlText, limit);
      StringBuilder countStarQuery = wrapCountStar(selectLimitedByRowCount);
      return executeCountQuery(query, baseCountQuery, countStarQuery);
    }
    else {
      StringBuilder countStarQuery = wrapCountStar(baseCountQuery.getSqlText().toString());
      return Math.min(limit, executeCountQuery(query, baseCountQuery, countStarQuery));
    }
  }

  /**
   * In MSSQL we can't add any option elements inside a subquery - even if the option element
   * only applies to the subquery.  Those elements are supposed to be at the end.
   *
   * To fix this, search baseCountQuery - if we find " OPTION(", then,
   *  set optionClause to the substring and
   *  keep only the substring before it in baseCountQuery
   */
  private StringBuilder wrapCountStar(String baseCountQuery) {
    // SQL Server does not accept an OPTION clause inside a subquery, so the clause is moved behind
    // the wrapper. Example: "SELECT a FROM t OPTION(x)" becomes "SELECT COUNT(*) FROM (SELECT a
    // FROM t) countTable OPTION(x)". On other databases the text is wrapped unchanged.
    String optionClause = "";
    if (DBType.getCurrentType().isSQLServer()) {
      final int optionClauseIndex = baseCountQuery.indexOf(" OPTION(");
      if (optionClauseIndex > -1) {
        optionClause = baseCountQuery.substring(optionClauseIndex);
        if (!optionClause.startsWith(" ")) {
          optionClause = " " + optionClause;
        }
        baseCountQuery = baseCountQuery.substring(0, optionClauseIndex);
      }
    }
    StringBuilder wrappedQuery = new StringBuilder();
    wrappedQuery.append("SELECT COUNT(*) FROM ");
    // a query that already starts with a bracket is not wrapped in another pair of brackets
    boolean startsWithBracket = baseCountQuery.startsWith("(");
    if (!startsWithBracket) {
      wrappedQuery.append("(");
    }
    wrappedQuery.append(baseCountQuery);
    if (!startsWithBracket) {
      wrappedQuery.append(")");
    }
    wrappedQuery.append(" countTable").append(optionClause);
    return wrappedQuery;
  }

  /**
   * For a delegate query with no columns, counting defaults to the ID dynamic property. That
   * column also makes processSelectColumnsForDelegateBasedQuery append a typename column. For
   * other queries with no columns, a distinct query counts its distinct ID or column set, and any
   * other query uses the count bean path of QueryImpl. The last argument of generateSQL is true
   * when the query has a HAVING clause or is distinct.
   */
  private SQLDataHolder createBaseCountQuery(Query query, List<QueryColumnBeanPath> selectColumns) {
    SQLDataHolder retVal;
    if (query instanceof DelegateBasedQueryImpl) {
      if (selectColumns == null || selectColumns.isEmpty()) {
        selectColumns = new ArrayList<>();
        selectColumns.add(new QueryColumnBeanPath(KeyableBean.ID_DYNPROP));
      }
      selectColumns = processSelectColumnsForDelegateBasedQuery(selectColumns, Collections.<OrderByColumn>emptyList());
      retVal = query.generateSQL(selectColumns, Collections.<OrderByColumn>emptyList(), true, query.isDistinct());
    }
    else {
      retVal = query.generateSQL(
              (selectColumns == null || selectColumns.isEmpty()) ? (query.isDistinct() ? getDistinctCountQueryBeanPath(query) : Collections.singletonList(((QueryImpl)query).getCountQueryBeanPath())) : processQuerySelectColumns(query, selectColumns),
              Collections.<OrderByColumn>emptyList(),
              true,
              query.hasHavingClause() || query.isDistinct());
    }
    return retVal;
  }

  /**
   * A column with no table object must be rooted in a type assignable to the query type, or an
   * IllegalArgumentException is thrown. Monetary columns are emitted as the amount column followed
   * by the currency column. executeQuery depends on this order when it merges the pair back into
   * one value.
   */
  private List<QueryColumnBeanPath> processQuerySelectColumns(Query query, List<QueryColumnBeanPath> columns) {
    List<QueryColumnBeanPath> selectColumns = new ArrayList<QueryColumnBeanPath>();
    for (QueryColumnBeanPath column : columns) {
      if (column.getTableObject() == null && !TypeUtil.isNominallyOrStructurallyAssignable(column.getRootType().getRootType(), query.getQueryType())) {
        throw new IllegalArgumentException("Column " + column.getFullPath()
                + "'s base type (" + column.getRootType().getRootType() + ")" + " is not assignable from query class " + query.getQueryType());
      }
      if (column.getLeafPropertyRaw() instanceof IMonetaryAmountPropertyInfo) {
        IMonetaryAmountPropertyInfoInternal caPropInfo = InternalMethods.asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) column.getLeafPropertyRaw());
        QueryColumnBeanPath amountBeanPath, currencyBeanPath;
        if (column.getTableObject() == null) {
          // The sibling paths replace the monetary leaf. Example: "X.M" becomes "X." followed by
          // the amount property name, and "X." followed by the currency property name.
          final String amountPath = column.getPathWithoutLeaf() + "." + caPropInfo.getAmountPropertyName();
          amountBeanPath = new QueryColumnBeanPath(amountPath);
          final String currPath = column.getPathWithoutLeaf() + "." + caPropInfo.getCurrencyPropertyName();
          currencyBeanPath = new QueryColumnBeanPath(currPath);
        } else {
          // With a table object, the amount and currency properties are taken from the monetary
          // property's owning type and bound to the same table object as the original column.
          IEntityPropertyInfo amountPropInfo = (IEntityPropertyInfo) caPropInfo.getOwnersType().getTypeInfo().getProperty(caPropInfo.getAmountPropertyName());
          amountBeanPath = new QueryColumnBeanPath(amountPropInfo, column.getTableObject());
          IEntityPropertyInfo currPropInfo = (IEntityPropertyInfo) caPropInfo.getOwnersType().getTypeInfo().getProperty(caPropInfo.getCurrencyPropertyName());
          currencyBeanPath = new QueryColumnBeanPath(currPropInfo, column.getTableObject());
        }
        selectColumns.add(amountBeanPath);
        selectColumns.add(currencyBeanPath);
      } else {
        selectColumns.add(column);
      }
    }
    return selectColumns;
  }

  /**
   * If the primary object type is keyable, the distinct count runs over the query type's ID
   * property alone. Otherwise it runs over the full bean-path list from QueryColumns.
   */
  private List<QueryColumnBeanPath> getDistinctCountQueryBeanPath(Query query) {
    final IEntityType primaryObjectType = query.getPrimaryTableObject().getPrimaryObjectType();
    if (InternalMethods.asIEntityTypeInternal(primaryObjectType).isKeyable()) {
      return Collections.singletonList(new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(query.getQueryType()).getIDProperty()));
    } else {
      final QueryColumns columns = new QueryColumns(query);
      return Arrays.asList(columns.getBeanPathList());
    }
  }

  /**
   * The wrapper adds no parameters, so the bind values of the base query are reused as they are.
   * The statement handler is given start row 0 and chunk size -1. An empty result throws a
   * DBException, so the method never returns a count it did not read.
   */
  private int executeCountQuery(Query query, SQLDataHolder baseCountQuery, StringBuilder countStarQuery) {
    SQLDataHolder wrappedSQL = new SQLDataHolder(countStarQuery, baseCountQuery.getValues());
    maybeLogSQL(query, countStarQuery, baseCountQuery.getValues());
    String  profilerTableName;
    if (query instanceof DelegateBasedQueryImpl) {
      StringBuilder tableName = new StringBuilder();
      tableName.append("DelegateQuery:");
      for (IEntityType entityType : ((DelegateBasedQueryImpl) query).getImplTypes()) {
        tableName.append(" ");
        tableName.append(entityType.getName());
      }
      profilerTableName = tableName.toString();
    } else {
      profilerTableName = TableMetadata.getTableName(query.getQueryType());
    }
    Profiler.peek().setPropertyValue("TableName", profilerTableName);
    Profiler.peek().setPropertyValue("SQLStatementType", SQLStatementType.TC_SELECT.get().getCode());
    PreparedSelectStatementHandler stmtHandler = new SQLDataHolderPreparedStatementHandler(wrappedSQL, 0, -1);
    ResultSetHandler rh = new SimpleIntHandler();
    read(query, rh, stmtHandler);
    List results = rh.getResults();
    if (results != null && results.size() > 0) {
      // Only the first object is needed out of the array "results"
      return ((Integer) results.get(0)).intValue();
    } else {
      throw new DBException(new DisplayKey("Java.Database.DBException.QueryDidNoteturnTheCount"));
    }
  }

  /**
   * Whether the SQL is logged is decided by QueryDebugUtil from the query's own logging flag.
   */
  private void maybeLogSQL(Query query, CharSequence sql, List<ADTValuePair> values) {
    QueryDebugUtil.logSQL(query.isLogSQLForQuery(), sql, values);
  }



}
