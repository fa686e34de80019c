package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IViewEntityLinkPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLPrintingDBQuerySupport;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoader;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.transaction.Transaction;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.database.QueryOptimizer;
import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Execute quires against a database. Exists to factor out code that should not be part of the Query interface.
  */
public class QueryExecuterImpl implements QueryExecuter {

	/**
	 * Registers a fresh instance as the query executer held by DatabaseDependencies. Each call
	 * replaces the instance registered before it.
	 */
	public static void init() {
		QueryExecuter ex = new QueryExecuterImpl();
		DatabaseDependencies.setQueryExecuter(ex);
	}

	private DisplayNamesLoader getDisplayNamesLoader(){
		return PLDependencies.getDisplayNamesLoader();
	}

	private Database getDatabase() {
		return DatabaseDependencies.getDatabase();
	}

	/**
	 * Check if the passed in query has query optimizers and then if the current thread has opened a session.  If there are optimizers
	 * and no current session then we will want to create a system transaction and then execute the query within that transaction.
	 * @param query
	 * @param isCountQuery the query is for a count
	 * @param rh the result set handler
	 * @param stmtHandler the statement handler
	 */
	private void read( final Query<?> query,
						final boolean isCountQuery,
						final ResultSetHandler rh,
						final PreparedSelectStatementHandler stmtHandler ) {
		try {
			// A transaction is opened only when the query has optimizers and this thread has no
			// open session. Otherwise the query runs directly in the caller's context.
			if (query.getOptimizers().isEmpty() == false && ServerDependencies.getTransactionManager().isSessionOpen() == false) {
				ServiceToken activeServiceToken = PLDependencies.getCommonDependencies().getServiceToken();
				try {
					Transaction transactionWithUser;
					if (activeServiceToken != null) {
						transactionWithUser = new ActiveUserTransaction(){
							@Override
							public void run() throws Exception{
								readImpl(query, isCountQuery, rh, stmtHandler);
							}
						};
					} else {
						// If there is no service token, this query is being executed from a system process which will not have the
						// token available, and may not need one, so we will use a system transaction. 
						transactionWithUser = new SystemServiceTransaction(new GWRunnable() {
							@Override
							public void run() throws Exception {
								readImpl(query, isCountQuery, rh, stmtHandler);
							}
						});
					}
					// The transaction may change the thread's service token while it runs, which
					// is why the finally block below restores it.
					ServerDependencies.getTransactionManager().execute(transactionWithUser );
				} finally {
					// The tokens are compared by reference, so the token is written back only when
					// a different object is now set.
					if (activeServiceToken != PLDependencies.getCommonDependencies().getServiceToken()) {
						PLDependencies.getCommonDependencies().setServiceToken(activeServiceToken);//restore token since it may have changed
					}
				}
			} else {
				readImpl(query, isCountQuery, rh, stmtHandler);
			}
		} catch (Exception e) {
			// Checked exceptions from the transaction are rethrown unchecked, so read declares no
			// checked exceptions.
			ExceptionUtil.throwUnchecked(e);
		}
	}

	/**
	 * Executes the query implementation
	 *
	 * @param query            -- the query to execute
	 * @param isCountQuery     -- the query is for a count query
	 * @param rh               -- the result set handler
	 * @param stmtHandler      -- the statement handler
	 */
	private void readImpl(Query<?> query,
						  boolean isCountQuery,
						  ResultSetHandler rh,
						  PreparedSelectStatementHandler stmtHandler) {
		List<QueryOptimizer> optimizers = query.getOptimizers();
		try {
			// If any before-query optimizer throws, the connection is marked and the Throwable is
			// rethrown, so the statement is never read.
			for (QueryOptimizer optimizer : optimizers) {
				if (optimizer.shouldExecute()) {
					optimizer.executeBeforeQuery(getDatabase(), query, isCountQuery);
				}
			}
		} catch ( Throwable t ) {
			handleConnectionMarkForDeath(t);
		}
		try {
			// The after-query optimizers run even when the read throws. If one of them throws,
			// that Throwable replaces any exception from the read.
			getDatabase().read(rh, stmtHandler);
		} finally {
			try {
				for (QueryOptimizer optimizer : optimizers) {
					if (optimizer.shouldExecute()) {
						optimizer.executeAfterQuery(getDatabase(), query, isCountQuery);
					}
				}
			} catch ( Throwable t ) {
				handleConnectionMarkForDeath(t);
			}
		}
	}

	/**
	 * Marks the active connection for death and then always rethrows t unchecked, so this method
	 * never returns normally. A failure while marking is logged together with t, and t is still
	 * thrown.
	 */
	private void handleConnectionMarkForDeath(Throwable t) {
		try {
			ConnectionHandlerFactory.getActiveConnection().markConnectionForDeath();
		} catch ( Throwable t2) {
			PLLoggerCategory.SERVER_DATABASE.error("Failed to mark connection for death while handling an exception: " + t2.getMessage(), t2);
			PLLoggerCategory.SERVER_DATABASE.error("Original exception when marking for death: " + t.getMessage(), t);
		}
		ExceptionUtil.throwUnchecked(t);
	}

	@Override
	public List executeQuery(Query query, QueryColumnBeanPath[] columns, OrderByColumn[] obColumns, int startRow, int chunkSize) {
		CaseInsensitiveSet<String> selectColumnsAsStr = new CaseInsensitiveSet<String>();
		List<QueryColumnBeanPath> selectColumns = new ArrayList<QueryColumnBeanPath>();
		for (int i=0; i<columns.length; i++) {
			QueryColumnBeanPath column = columns[i];
			// Every select column must be rooted at a type assignable from the query type.
			// Otherwise an IllegalArgumentException is thrown before any SQL is built.
			if (!column.getRootType().getRootType().isAssignableFrom(query.getQueryType())) {
				throw new IllegalArgumentException("Column " + column.getFullPath() + "'s base type (" + column.getRootType().getRootType() + ") is not assignable from query class " + query.getQueryType());
			}
			selectColumns.add(column);
			selectColumnsAsStr.add(column.getPathWithoutFunction());
		}

		List<OrderByColumn> orderByColumns = new ArrayList<OrderByColumn>();
		if (obColumns != null) {
			for (int i = 0; i < obColumns.length; i++) {
				OrderByColumn column = obColumns[i];
				QueryColumnBeanPath sortColumn = column.getSortColumn();

				if (query.getReturnType().isViewEntity()) {
					IEntityPropInfoInternal leafProperty = (IEntityPropInfoInternal) sortColumn.getLeafProperty();
					if (leafProperty.isViewEntityColumn()) {
						// An entity name column is expanded into the display name entity's own
						// sort columns, and each one takes the direction of the requested column.
						if (leafProperty.asViewEntityColumn().isViewEntityName()) {
							String path = leafProperty.asViewEntityColumn().getPath();
							QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(query.getQueryType(), path);
							// NOTE: when we are trying to get to an entity name column we are being asked
							//       to provide the sort columns for that entity name column.
							Entity entity = getDisplayNamesLoader().getDisplayNames().getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
							List queryColumns = entity.getSortColumns(query.getQueryType().getRelativeName() + "." + path); //NOTE: getSortColumns() specifies adjacent to the last '.' so we need to include that in the path.

							Iterator queryColumnIt = queryColumns.iterator();
							while (queryColumnIt.hasNext()) {
								OrderByColumn orderByColumn = (OrderByColumn)queryColumnIt.next();
								orderByColumns.add(new OrderByColumn(orderByColumn.getSortColumn(), column.getDirection()));
								// Sort columns not already selected (matched case-insensitively on
								// the path without its function) are added to the select list so
								// the SQL can order by them.
								if (!selectColumnsAsStr.contains(orderByColumn.getSortColumn().getPathWithoutFunction())) {
									selectColumns.add(orderByColumn.getSortColumn());
								}
							}
						} else {
							QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
							orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
							if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
								selectColumns.add(queryColumnBeanPath);
							}
						}
					} else if (leafProperty.isViewEntityTypekey()) {
						// A typekey column sorts on a bean path built against the return type.
						QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityTypekey().createQueryColumnBeanPath(query.getReturnType());
						orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
						if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
							selectColumns.add(queryColumnBeanPath);
						}
					} else {
						// Add a single order by column on the view's primary type
						String viewEntityPath = sortColumn.getPathFromRoot();
						int dotIndex = viewEntityPath.indexOf('.');
						// Example: for "Foo.Bar" where Foo is a view entity link whose path is
						// "X.Foo", the result is "X.Foo.Bar". substring(dotIndex) keeps the
						// leading dot.
						if (dotIndex > 0) {
						  // We have to resolve property paths with view entity links by prefixing the path with its corresponding view entity column path.
						  IPropertyInfo firstHopProperty = query.getReturnType().getTypeInfo().getProperty(viewEntityPath.substring(0, dotIndex));
						  if (((IEntityPropInfoInternal)firstHopProperty).isViewEntityLink()) {
                  viewEntityPath = ((IViewEntityLinkPropInfoInternal)firstHopProperty).getPath() + viewEntityPath.substring(dotIndex);
              }
            }
            // The path is resolved against the view's primary type, not the view entity itself.
            QueryColumnBeanPath queryColumnBeanPath = new QueryColumnBeanPath(query.getReturnType().getViewPrimaryType(), viewEntityPath);
            orderByColumns.add(new OrderByColumn(queryColumnBeanPath, column.getDirection()));
            if (!selectColumnsAsStr.contains(queryColumnBeanPath.getPathWithoutFunction())) {
              selectColumns.add(queryColumnBeanPath);
            }
          }
        } else {
          // A sort column not rooted at the return type trips the assert. With assertions
          // disabled, that column is left out of the ORDER BY.
          if (sortColumn.getRootType().isAssignableFrom(query.getReturnType())) {
            orderByColumns.add(column);
            if (!selectColumnsAsStr.contains(column.getSortColumn().getPathWithoutFunction())) {
				selectColumns.add(column.getSortColumn());
			}
          } else {
            assert false : "Base type of sort column " + sortColumn.getRootType() + " is not compatible with the query return type "
                           + query.getReturnType();
          }
        }
      }
    }

	// Use the database's query support if it has one, otherwise fall back to a printing query support.
    DBQuerySupport dbSupport;
	if (DatabaseDependencies.getDatabase() != null &&
			DatabaseDependencies.getDatabase().getDBSupport() != null &&
			DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport() != null) {
		dbSupport = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport();
	} else {
		dbSupport = new SQLPrintingDBQuerySupport(true);
	}

    // Any added sort columns are part of the generated SQL.
    SQLDataHolder sql = query.generateSQL(selectColumns, orderByColumns, true, true);
	// ... this is essentially just subquerying to implement chunking
    sql.wrapQueryForChunking(dbSupport, startRow, chunkSize);

	if (query.isLogSQLForQuery()) {
		System.out.println("Executing sql = " + sql);
		PLLoggerCategory.SERVER_DATABASE.info("Executing sql = " + sql);
	}

    PreparedSelectStatementHandler stmtHandler = new SQLDataHolderPreparedStatementHandler(sql, startRow, chunkSize);
    query.getSQLInstrumentor().beforeSelectStatement(stmtHandler.getSQLDebugWrapper());
    // The handler is built from the caller's columns only. The loop below pairs each row value
    // with columns[j] by position.
    ResultSetHandler rh = new QueryBeanPathRowHandler(columns);

    read(query, false, rh, stmtHandler);

    List results = rh.getResults();
	
 	query.getSQLInstrumentor().afterSelectStatement(results.size());

    // For id columns, recreate the keys with the owning type of the column's property.
    for (Iterator iterator = results.iterator(); iterator.hasNext();) {
      Object[] objects = (Object[]) iterator.next();
      for (int j = 0; j < objects.length; j++) {
        Object object = objects[j];
        QueryColumnBeanPath bp = columns[j];
        // This applies only to plain id columns (no SQL function) holding a Key. The Key is
        // rebuilt with the property's owner type and the same value.
        if (object instanceof Key && bp.getSqlFunction() == null && bp.getLeafProperty().getName().equalsIgnoreCase("id")) {
          objects[j] = new Key(((IEntityPropertyInfo) bp.getLeafProperty()).getOwnersType(), ((Key) object).getValue());
        }
      }
    }
    return results;
  }

  @Override
  public int getNumRows(Query query) {
    SQLDataHolder sql = createBaseCountQuery(query);
    StringBuffer newSQL = new StringBuffer(sql.getSqlText().length());
    // The SQL text must be non-empty, or charAt(0) throws. Text already starting with '(' is not
    // wrapped again, e.g. "select ..." becomes "select count(*) from (select ...) countTable".
    if (sql.getSqlText().charAt(0) != '(') {
      newSQL.append("select count(*) from (").append(sql.getSqlText()).append(") countTable");
    } else {
      newSQL.append("select count(*) from ").append(sql.getSqlText()).append(" countTable");
    }
    return this.executeCountQuery(query, sql, newSQL);
  }

  @Override
  public int getNumRowsLimitedBy(Query query, int limit) {
    // SQL Server limits with TOP and Oracle with ROWNUM. Other databases count every row and then
    // cap the total.
    switch (this.getDatabase().getDBType()) {
      case SQL_SERVER:
        return this.getNumRowsLimitedByTop(query, limit);
      case ORACLE:
        return this.getNumRowsLimitedByRowNum(query, limit);
      default:
        return this.getNumRowsThenApplyLimit(query, limit);
    }
  }

  private int getNumRowsLimitedByTop(Query query, int limit) {
    SQLDataHolder sql = this.createBaseCountQuery(query);
    StringBuffer newSQL = new StringBuffer(sql.getSqlText().length());
    boolean alreadyHasParentheses = sql.getSqlText().charAt(0) == '(';
    // With limit 100 this gives "select count(x) from (select top 100 1 as x from (SQL) topTable)
    // countTable", so the count never exceeds the limit.
    newSQL.append("select count(x) from (select top ")
        .append(limit)
        .append(" 1 as x from")
        .append(alreadyHasParentheses ? " " : " (")
        .append(sql.getSqlText())
        .append(alreadyHasParentheses ? " " : ") ")
        .append("topTable) countTable");

    return this.executeCountQuery(query, sql, newSQL);
  }

  private int getNumRowsLimitedByRowNum(Query query, int limit) {
    SQLDataHolder sql = this.createBaseCountQuery(query);
    StringBuffer originalSQL = sql.getSqlText();
    // The ROWNUM condition is appended to the end of the SQL text, so it is used only when
    // canApplyRowNumLimit holds. Otherwise the code falls back to a full count.
    if (! this.canApplyRowNumLimit(query, originalSQL)) {
      return this.getNumRowsThenApplyLimit(query, limit);
    }
    StringBuffer newSQL = new StringBuffer(originalSQL.length());
    // With limit 50 this gives "select count(*) from (SQL AND rownum <= 50) countTable".
    newSQL.append("select count(*) from (").append(originalSQL).append(" AND rownum <= ").append(limit).append(") countTable");
    return this.executeCountQuery(query, sql, newSQL);
  }

  /**
   * Matches SELECT as a whole word at the start of the text, in any case.
   */
  private static final Pattern STARTS_WITH_SELECT = Pattern.compile("^SELECT\\b", Pattern.CASE_INSENSITIVE);

  private boolean canApplyRowNumLimit(Query query, StringBuffer originalSQL) {
    // ROWNUM limiting is only applied to non-grouping queries
    return ! (query instanceof GroupingQuery)
           // whose SQL is a SELECT statement
           && STARTS_WITH_SELECT.matcher(originalSQL).find()
           // that has restrictions
           && ((QueryImpl)query).hasRestrictions()
           // and has no having clause
           && ! query.hasHavingClause();
  }

  /**
   * Counts every matching row before capping. For example, 10000 rows with limit 50 still scans
   * all 10000 and returns 50.
   */
  private int getNumRowsThenApplyLimit(Query query, int limit) {
    int numRows = getNumRows(query);
    return Math.min(numRows, limit);
  }

  private SQLDataHolder createBaseCountQuery(Query query) {
    // Selects only the count bean path and has no ORDER BY. The last flag passes whether the query
    // has a HAVING clause.
    return query.generateSQL(Collections.singletonList(((QueryImpl) query).getCountQueryBeanPath()), Collections.emptyList(), true, query.hasHavingClause());
  }

  private int executeCountQuery(Query query, SQLDataHolder sql, StringBuffer newSQL) {
    // The wrapper adds only literal text, so the base query's bound values are reused unchanged.
    SQLDataHolder wrappedSQL = new SQLDataHolder(newSQL, sql.getValues());
		
	if (query.isLogSQLForQuery()) {
		PLLoggerCategory.SERVER_DATABASE.info("Executing sql = " + wrappedSQL);
	}

    // The count statement is run unbounded: no start row and no chunk limit.
    PreparedSelectStatementHandler stmtHandler = new SQLDataHolderPreparedStatementHandler(wrappedSQL, 0, -1);
    query.getSQLInstrumentor().beforeSelectStatement(wrappedSQL.getSqlText());
    ResultSetHandler rh = new SimpleIntHandler();

    // Passing true tells the optimizers this is a count query.
    read(query, true, rh, stmtHandler);

    List results = rh.getResults();
    // An empty result means the count row was missing, which raises a DBException instead of
    // returning zero.
    if (results != null && results.size() > 0) {
      int numRows = ((Integer)results.get(0)).intValue();
      query.getSQLInstrumentor().afterSelectStatement(numRows);
      return numRows;
    } else {
      throw new DBException(PLDisplayKeys.Java_Database_DBException_QueryDidNoteturnTheCount);
    }

  }

}
