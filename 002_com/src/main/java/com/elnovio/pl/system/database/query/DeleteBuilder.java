/*
 * Builds and runs a SQL DELETE whose FROM and WHERE text is cut from the SELECT generated for a
 * backing query. Callers set a description, cache eviction, parallel DML and SQL logging through
 * setters that return the same builder, then call execute. execute clones the query, generates its
 * SELECT with empty column lists, keeps the table name and everything after the table alias, and
 * runs the result as an update. It runs inside the open session when there is one, otherwise in a
 * new transaction from the transaction manager, all within a profiler frame.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.IDeleteBuilder;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import typekey.SQLStatementType;

import java.util.Collections;

/**
 * Builder that executes a SQL DELETE statement.
 */
public class DeleteBuilder implements IDeleteBuilder {
  /**
   * Each execute call records the description, table name and statement type under this tag.
   */
  private static final ProfilerTag DELETE_PROFILER_TAG = new ProfilerTag( "ExecuteDeleteUsingBuilder" );

  private boolean _isLogSQL = false;

  private final Query _backingQuery;

  /**
   * Set to true by the constructor. When true, execute registers a bundle callback that evicts the
   * backing query's rows from the global cache.
   */
  private boolean _evictFromGlobalCache;

  private String _descriptionForTheQuery;

  private ParallelDmlSetting _parallelDmlSetting;

  public DeleteBuilder( Query query ) {
    _backingQuery = query;
    _backingQuery.getRawQuery().setRootName( TableMetadata.getTableName( _backingQuery.getEntityType() ) );
    _evictFromGlobalCache = true;
    _descriptionForTheQuery = null;
    _parallelDmlSetting = new ParallelDmlSetting();
  }

  public DeleteBuilder( IEntityType entityType ) {
    this( Queries.createQuery( entityType ) );
  }

  public IDeleteBuilder withParallelDml( boolean useParallelDml ) {
    _parallelDmlSetting.setParallelDml( useParallelDml );
    return this;
  }

  public IDeleteBuilder withDescription( String descriptionForTheQuery ) {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  public IDeleteBuilder withEvictFromGlobalCache( boolean shouldEvict ) {
    _evictFromGlobalCache = shouldEvict;
    return this;
  }

  public ISimpleQueryBuilder getQuery() {
    return _backingQuery;
  }

  public IDeleteBuilder withLogSQL( boolean logSQL ) {
    _isLogSQL = logSQL;
    return this;
  }

  public int execute() {
    // A one-element array lets the anonymous transaction below hand back the row count, since it
    // cannot assign a local variable of this method.
    final int[] rowCount = new int[ 1 ];

    ProfilerFrame profilerFrame = Profiler.push( DELETE_PROFILER_TAG );
    try {
      if ( _descriptionForTheQuery != null ) {
        profilerFrame.setPropertyValue( "QueryDescription", _descriptionForTheQuery );
      }
      profilerFrame.setPropertyValue( "TableName", TableMetadata.getTableName( getQuery().getEntityType() ) );
      profilerFrame.setPropertyValue( "SQLStatementType", SQLStatementType.TC_DELETE.get().getCode() );

      ActiveUserTransaction transaction = new ActiveUserTransaction() {
        public void run() throws Exception {
          if ( _evictFromGlobalCache ) {
            DMLBuilderWithMapBase.addBundleCallbackToEvictFromGlobalCache( _backingQuery );
          }
  
          // Deep-cloning keeps the root-name change and the optimizers added below on the copy,
          // away from the query returned by getQuery.
          final QueryImpl query = _backingQuery.getRawQuery().deepClone();
          query.setRootName( TableMetadata.getTableName( _backingQuery.getEntityType() ) );
  
          // Together with the " FROM " appended below, the text starts as "DELETE  FROM ", with
          // two spaces.
          final StringBuilder sqlText = new StringBuilder( "DELETE " );
          // The empty column lists keep the SELECT part minimal; only the FROM and WHERE parts
          // of the generated text are reused below, so this works for any DBSupport class.
          SQLDataHolder sourceQuery = query.generateSQL( Collections.emptyList(), Collections.emptyList(), false, false );
          String sourceQueryText = sourceQuery.getSqlText().toString();
          sqlText.append( " FROM " );
          appendWhereClauseWithoutAlias( sqlText, sourceQueryText, true );
  
          // Optimizers are added to the clone only when parallel DML is enabled, and they take
          // effect through the before and after hooks below.
          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled( query, _backingQuery.getEntityType() );
  
          try {
            QueryExecuterImpl.fireBeforeQueryOptimizers( query );
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            String sql = sqlText.toString();
            // The reused FROM and WHERE text holds the SELECT's placeholders, so the SELECT's
            // bound values are passed in the same order.
            rowCount[ 0 ] = connection.executeUpdate( new DefaultPreparedUpdateStatementHandler( sql, sourceQuery.getValues(), _isLogSQL ) );
          }
          finally {
            // The after hooks run even when the update throws, pairing each before call.
            QueryExecuterImpl.fireAfterQueryOptimizers( query );
          }
        }
      };

      // Inside an open session, any exception from run is wrapped in a TransactionException, which
      // the outer catch turns into a RuntimeException.
      if ( ServerDependencies.getTransactionManager().isSessionOpen() ) {
        try {
          transaction.run();
        } catch ( Exception e ) {
          throw new TransactionException( e );
        }
      } else {
        ServerDependencies.getTransactionManager().execute( transaction );
      }
    } catch ( TransactionException e ) {
      throw new RuntimeException( e );
    } finally {
      // The frame is popped on every path, including failures.
      Profiler.pop( profilerFrame );
    }

    return rowCount[ 0 ];
  }

  /**
   * Appends the part of a generated SELECT statement that follows " FROM ", dropping the table alias.
   * The table name itself is appended only when withTableName is true.
   */
  protected static void appendWhereClauseWithoutAlias( final StringBuilder sqlText, final String sourceQueryText, final boolean withTableName ) {
    assert ( sourceQueryText.startsWith( "SELECT " ) );
    // For "SELECT 1 FROM T a WHERE ID = ?", start points at "T". The method appends "T" and then "
    // WHERE ID = ?".
    int start = sourceQueryText.indexOf( " FROM " ) + " FROM ".length();
    // With no space after the table name, indexOf returns -1 and the assert below fails.
    int endOfTableName = sourceQueryText.indexOf( " ", start );
    assert ( endOfTableName > 0 );
    if ( withTableName ) {
      sqlText.append( sourceQueryText.substring( start, endOfTableName ) );
    }
    int endOfAlias = sourceQueryText.indexOf( " ", endOfTableName + 1 );
    // When nothing follows the alias, endOfAlias is -1 and only the table name is appended, so the
    // DELETE has no WHERE clause and targets every row.
    if ( endOfAlias > endOfTableName ) {
      sqlText.append( sourceQueryText.substring( endOfAlias ) );
    }
  }
}
