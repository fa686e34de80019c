/*
 * Builds and runs one bulk SQL DELETE for the rows a query matches. The fluent setters only record
 * options (parallel DML, extra optimizers, description, cache eviction, SQL logging), and those
 * options take effect when execute is called. Execute opens a profiler frame, then runs a
 * transaction body. That body may register a global-cache eviction callback, clones the backing
 * query, and renders it as a delete-from-select statement. It then attaches optimizers and runs
 * the statement on the active connection through DefaultPreparedUpdateStatementHandler. The
 * deleted-row count comes back out of the transaction body through a one-element array.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.database.sql.DeleteFromSelectQuery;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.builder.SQLStatements;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.IDeleteBuilder;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryOptimizer;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import typekey.SQLStatementType;

public class DeleteBuilder implements IDeleteBuilder {

  /**
   * One static tag is shared by every instance, so all builder deletes are grouped under the same
   * profiler name.
   */
  private final static ProfilerTag DELETE_PROFILER_TAG = new ProfilerTag("ExecuteDeleteUsingBuilder");

  private boolean _isLogSQL = false;

  private final Query _backingQuery;
  private boolean _evictFromGlobalCache;
  private String _descriptionForTheQuery;
  private ParallelDmlSetting _parallelDmlSetting;
  private final List<QueryOptimizer> _optimizers;

  /**
   * Constructor
   *
   * @param query the query that describes the rows to delete
   */
  public DeleteBuilder(final Query query) {
    _backingQuery = query;
    // The root name is set to the entity's table name so that generated SQL refers to that table.
    // Execute sets it again on its clone.
    _backingQuery.getRawQuery().setRootName(TableMetadata.getTableName(_backingQuery.getEntityType()));

    // Eviction is on by default, while SQL logging starts off.
    _evictFromGlobalCache = true;
    _descriptionForTheQuery = null;
    _parallelDmlSetting = new ParallelDmlSetting();
    _optimizers = new ArrayList<QueryOptimizer>();
  }

  public DeleteBuilder(IEntityType entityType) {
    this(Queries.createQuery(entityType));
  }

  @Override
  public IDeleteBuilder withParallelDml(boolean useParallelDml) {
    _parallelDmlSetting.setParallelDml(useParallelDml);
    return this;
  }

  @Override
  public IDeleteBuilder addOptimizer(QueryOptimizer optimizer) {
    _optimizers.add(optimizer);
    return this;
  }

  @Override
  public IDeleteBuilder withDescription(String descriptionForTheQuery) {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public IDeleteBuilder withEvictFromGlobalCache(boolean shouldEvict) {
    _evictFromGlobalCache = shouldEvict;
    return this;
  }

  @Override
  public ISimpleQueryBuilder getQuery() {
    return _backingQuery;
  }

  @Override
  public IDeleteBuilder withLogSQL(boolean logSQL) {
    _isLogSQL = logSQL;
    return this;
  }

  @Override
  public int execute() {
    // The anonymous transaction class can only capture effectively final locals, so the row count
    // is written into this array from inside run().
    final int[] rowCount = new int[1];

    ProfilerFrame profilerFrame = Profiler.push(DELETE_PROFILER_TAG);
    try {
      // The description is optional. When it is null, no property is recorded.
      if (_descriptionForTheQuery != null) {
        profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
      }
      profilerFrame.setPropertyValue("TableName", TableMetadata.getTableName(getQuery().getEntityType()));
      profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_DELETE.getCode());

      ActiveUserTransaction transaction = new ActiveUserTransaction() {
        @Override
        public void run() {
          if (_evictFromGlobalCache) {
            BulkQueryUtil.addBundleCallbackToEvictFromGlobalCache(_backingQuery);
          }
          // Work happens on a deep clone, so the optimizers added below go onto the clone and not
          // the backing query. Calling execute twice therefore does not stack them on the backing
          // query.
          QueryImpl query = _backingQuery.getRawQuery().deepClone();
          query.setRootName(TableMetadata.getTableName(_backingQuery.getEntityType()));
          SQLDataHolder deleteStatement = getDeleteStatement(query);

          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled(query, _backingQuery.getEntityType());
          for (QueryOptimizer optimizer : _optimizers) {
            query.addOptimizer(optimizer);
          }

          try {
            // The before-hooks fire just before the update runs. The finally block makes the
            // after-hooks fire even if the update throws.
            QueryExecuterImpl.fireBeforeQueryOptimizers(query);
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            String sql = deleteStatement.getSqlText().toString();
            // The executeUpdate result is the number of rows deleted, and it becomes execute's
            // return value.
            rowCount[0] = connection.executeUpdate(
                new DefaultPreparedUpdateStatementHandler(sql, deleteStatement.getValues(), _isLogSQL));
          } finally {
            QueryExecuterImpl.fireAfterQueryOptimizers(query);
          }
        }

        private SQLDataHolder getDeleteStatement(final QueryImpl query) {
          // The select defines which rows go. It is then wrapped as a delete-from-select, and the
          // result is rendered to SQL text plus its ordered bind values.
          SelectQuery selectQuery = QueryExpressions.createQueryExpression(query, false, Collections.emptyList(),
              Collections.emptyList(), 0, -1);
          DeleteFromSelectQuery deleteFromSelectQuery = SQLStatements.createDeleteFromSelectQuery(selectQuery);
          return QueryExpressionToSQLData.getSQLData(deleteFromSelectQuery);
        }
      };

      // With a session already open, the body runs in the current context.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        // A session is already open, so run the transaction directly.
        try {
          transaction.run();
        } catch (Exception e) {
          // Checked and unchecked failures alike are wrapped, so the outer catch turns them into a
          // RuntimeException.
          throw new TransactionException(e);
        }
      } else {
        // No open session: let the transaction manager run it.
        ServerDependencies.getTransactionManager().execute(transaction);
      }
    } catch (TransactionException e) {
      // Callers of execute only ever see unchecked exceptions from transaction failures.
      throw new RuntimeException(e);
    } finally {
      // Popping the frame in finally keeps the profiler stack balanced on every path.
      Profiler.pop(profilerFrame);
    }

    // This line is reached only when the transaction completed without throwing, so the count
    // reflects the executed delete.
    return rowCount[0];
  }
}
