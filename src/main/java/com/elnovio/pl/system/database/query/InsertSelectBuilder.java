/*
 * Builds and runs one INSERT ... SELECT statement that copies rows from a query over a source
 * entity type into a target entity's table. Callers map each target column to either a source-side
 * column or expression, or to a constant, and they can restrict the source query through
 * getSourceQuery. They can also set hints, parallel DML and optimizers. execute then opens a
 * profiler frame and runs the insert inside a transaction. When the builder generates IDs, the key
 * generator hands out an ID range, and the statement computes each row's ID and PublicID from the
 * current maximum ID plus a row number. The statement runs as a prepared update on the active
 * connection and returns the row count.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.builder.SQLStatements;
import com.elnovio.pl.system.database.sql.impl.ColumnReferenceByName;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.api.database.DBFunction;
import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryOptimizer;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import typekey.SQLStatementType;

public class InsertSelectBuilder extends DMLBuilderWithMapBase<DBColumnData> implements IInsertSelectBuilder
{
  /**
   * Tag for the profiler frame that execute pushes for every run.
   */
  private static final ProfilerTag INSERT_SELECT_PROFILER_TAG = new ProfilerTag( "ExecuteInsertSelectUsingBuilder" );

  /**
   * Query over the source type; the builder adds mapped columns and constants to it as column
   * refs, and its raw form is cloned at execution time.
   */
  private final Query _queryOnSource;

  private final IEntityType _targetType;

  /**
   * Passed to createInsertBySelectQuery when the SQL is generated.
   */
  private boolean _withInsertHint;

  private ParallelDmlSetting _parallelDmlSetting;

  /**
   * Extra optimizers, kept in the order they were added and attached to the cloned query on each
   * execution.
   */
  private final List <QueryOptimizer> _optimizers;

  /**
   * Only recorded on the profiler frame when non-null.
   */
  private String _descriptionForTheQuery;

  public InsertSelectBuilder( IEntityType targetType, IEntityType sourceType )
  {
    super( true );
    assert sourceType != null;
    assert targetType != null;

    _queryOnSource = Queries.createQuery( sourceType );
    _targetType = targetType;
    _withInsertHint = false;
    _descriptionForTheQuery = null;
    _parallelDmlSetting = new ParallelDmlSetting();
    _optimizers = new ArrayList <>();
  }

  @Override
  protected IEntityType getTargetType()
  {
    return _targetType;
  }

  @Override
  public IInsertSelectBuilder withInsertHint( boolean withInsertHint )
  {
    _withInsertHint = withInsertHint;
    return this;
  }

  @Override
  public IInsertSelectBuilder withParallelDml( boolean useParallelDml )
  {
    _parallelDmlSetting.setParallelDml( useParallelDml );
    return this;
  }

  @Override
  public IInsertSelectBuilder addOptimizer( QueryOptimizer optimizer )
  {
    _optimizers.add( optimizer );
    return this;
  }

  @Override
  public IInsertSelectBuilder mapColumn( IEntityPropertyInfo targetColumn, Object source )
  {
    mapColumnBase( targetColumn, source );
    return this;
  }

  @Override
  protected void mapColumnInternal( IEntityPropertyInfo targetColumn, Object source )
  {
    // A null result means the source is not a column or expression on the source query, so it is
    // treated as a constant value.
    ColumnRefInternal columnRef = convertSourceToColumnRef( _queryOnSource, source );
    if( columnRef == null )
    {
      if( source instanceof KeyableBean )
      {
        // Entity instances are stored by their ID value, so mapping a bean writes its key into the
        // target column.
        source = ((KeyableBean)source).getID();
      }
      if( source != null )
      {
        // Only a non-null constant is checked against the rolling-upgrade datamodel cache, so
        // writing null never throws here.
        DatabaseDependencies.getRollingUpgradeDatamodelChangesCache().throwIfCannotWrite( targetColumn );
      }
      DBColumnMetadata dbColumnMetadata = TableMetadata.getColumnMetadata( targetColumn );
      // The constant takes the target column's database type, not a type inferred from the Java
      // value.
      DBFunction dbFunction = DBFunction.Constant( dbColumnMetadata.getDataType(), source );
      columnRef = InternalMethods.asColumnRefInternal( _queryOnSource.getColumnRef( dbFunction ) );
    }
    // Later mappings for the same target property overwrite earlier ones in _mappedValues.
    DBColumnData dbColumnData = (DBColumnData)columnRef.getQueryRef();
    _mappedValues.put( targetColumn, dbColumnData );
  }

  @Override
  public IQueryBuilder getSourceQuery()
  {
    return _queryOnSource;
  }

  @Override
  public IInsertSelectBuilder withDescription( String descriptionForTheQuery )
  {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public IInsertSelectBuilder withLogSQL( boolean logSQL )
  {
    setLogSQL( logSQL );
    return this;
  }

  @Override
  public int execute()
  {
    // A one-element array so the anonymous KeyConsumer can set the count that execute returns.
    final int[] rowCount = new int[] { 0 };

    ProfilerFrame profilerFrame = Profiler.push( INSERT_SELECT_PROFILER_TAG );
    try
    {
      if( _descriptionForTheQuery != null )
      {
        profilerFrame.setPropertyValue( "QueryDescription", _descriptionForTheQuery );
      }
      profilerFrame.setPropertyValue( "TableName", TableMetadata.getTableName( getTargetType() ) );
      profilerFrame.setPropertyValue( "SQLStatementType", SQLStatementType.TC_INSERT.getCode() );

      final KeyConsumer inserter = new KeyConsumer()
      {
        @Override
        public int consumeIDs( long currentMaxID )
        {
          // Order matters: the ID and PublicID mappings must be in _mappedValues before default
          // behavior is set up and before the column lists below are built from the map.
          prepareToExecute();
          mapIDColumn( currentMaxID );
          setupDefaultBehavior();

          // The SQL is built from the result of deepClone, so the optimizers and select columns
          // added below go onto the copy rather than the raw query.
          QueryImpl query = _queryOnSource.getRawQuery().deepClone();

          final String tableName = TableMetadata.getTableName( getTargetType() );

          List <String> columnNames = new ArrayList <>();
          List <QueryColumnBeanPath> selectColumns = new ArrayList <>();

          // i is the entry's position in the map, and it is appended to bean paths so that
          // function columns on the same property get distinct paths.
          int i = 0;
          // columnNames and selectColumns are filled in the same pass, so target column k always
          // pairs with select expression k.
          for( Map.Entry <IEntityPropertyInfo, DBColumnData> entry : _mappedValues.entrySet() )
          {
            String columnName = TableMetadata.getColumnName( entry.getKey() );
            columnNames.add( columnName );

            QueryColumnBeanPath queryColumnBeanPath;
            DBColumnData value = entry.getValue();
            if( ( value instanceof SQLFunctionColumn ) )
            {
              SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn)value;
              SQLFunction sqlFunction = sqlFunctionColumn.getFunction();
              String beanPath;
              if( sqlFunction instanceof ConstantFunction )
              {
                // Constants become bind placeholders; getValues supplies their values in this same
                // map order.
                beanPath = "?";
              }
              else
              {
                IEntityPropertyInfo property = sqlFunctionColumn.getProperty();
                if( property == null )
                {
                  beanPath = null;
                }
                else
                {
                  String basePath = property.getOwnersType_Entity().getRelativeName() + '.' + property.getName();
                  // For example, the third mapped entry on property Amount of entity Foo gets the
                  // path "Foo.Amount2".
                  beanPath = basePath + i;
                }
              }
              queryColumnBeanPath = new QueryColumnBeanPath( sqlFunction, beanPath );
            }
            else
            {
              queryColumnBeanPath = value.makeQueryPath();
            }
            selectColumns.add( queryColumnBeanPath );
            i++;
          }

          // Built before the optimizers are attached, so only firing the before and after
          // optimizer hooks affects this execution.
          SQLDataHolder insertStatement = getInsertStatement( query, tableName, columnNames, selectColumns );

          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled( query, getTargetType() );
          for( QueryOptimizer optimizer : _optimizers )
          {
            query.addOptimizer( optimizer );
          }

          try
          {
            QueryExecuterImpl.fireBeforeQueryOptimizers( query );

            // use the active connection so the insert runs in the current transaction
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();

            String sql = insertStatement.getSqlText().toString();
            List <ADTValuePair> values = getValues( insertStatement );
            rowCount[0] = connection.executeUpdate( new DefaultPreparedUpdateStatementHandler( sql, values, InsertSelectBuilder.this.isLogSQL() ) );
            return rowCount[0];
          }
          finally
          {
            // Runs even if the update throws, so the cleanup and the after-optimizer hooks always
            // follow a prepareToExecute.
            cleanupAfterExecute();
            QueryExecuterImpl.fireAfterQueryOptimizers( query );
          }
        }

        private SQLDataHolder getInsertStatement( QueryImpl query, String tableName, List <String> columnNames,
                                                  List <QueryColumnBeanPath> selectColumns )
        {
          SelectQuery selectQuery = QueryExpressions.createQueryExpression( query, query.isDistinct(),
                  selectColumns, Collections.emptyList(), 0, -1 );
          List <ColumnReference> columns = new ArrayList<>();
          for( String columnName : columnNames )
          {
            // Target columns are referenced by bare name, with no table qualifier.
            columns.add( new ColumnReferenceByName( null, columnName ) );
          }

          InsertBySelectQuery insertBySelectQuery = SQLStatements.createInsertBySelectQuery( tableName, columns, selectQuery, _withInsertHint );

          return QueryExpressionToSQLData.getSQLData( insertBySelectQuery );
        }
      };

      ActiveUserTransaction transaction = new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          // With generated IDs, the key generator calls consumeIDs with the current maximum ID;
          // otherwise consumeIDs gets -1, which mapIDColumn never uses on that path.
          if( isAutoGeneratedIDs() )
          {
            DatabaseDependencies.getKeyGenerator().allocateIDs( getTargetType(), inserter );
          }
          else
          {
            inserter.consumeIDs( -1 );
          }
        }
      };

      // An open session means a transaction is already active, so the work joins it directly; any
      // exception is wrapped as a TransactionException and then rethrown as a RuntimeException
      // below.
      if( ServerDependencies.getTransactionManager().isSessionOpen() )
      {
        try
        {
          transaction.run();
        }
        catch( Exception e )
        {
          throw new TransactionException( e );
        }
      }
      else
      {
        // With no open session, the transaction manager runs the work in its own transaction.
        ServerDependencies.getTransactionManager().execute( transaction );
      }
    }
    catch( TransactionException e )
    {
      throw new RuntimeException( e );
    }
    finally
    {
      Profiler.pop( profilerFrame );
    }

    // Reached only on success, so it holds the count that consumeIDs stored.
    return rowCount[0];
  }

  /**
   * Bind values are ordered constants first, then the source query's values. The constants are the
   * "?" placeholders in the select list, which comes before the source query's clauses in the
   * generated SQL.
   */
  private List <ADTValuePair> getValues( SQLDataHolder sourceQuery )
  {
    // Keep constants used for SQLFunction and add values from the SQLData.
    List <ADTValuePair> values = new ArrayList <>( _mappedValues.size() + sourceQuery.getValues().size() );

    // Iterates the map in the same order consumeIDs used, so the k-th constant value lines up with
    // the k-th "?" placeholder.
    for( DBColumnData dbColumnData : _mappedValues.values() )
    {
      if( dbColumnData instanceof SQLFunctionColumn )
      {
        SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn)dbColumnData;
        if( sqlFunctionColumn.getFunction() instanceof ConstantFunction )
        {
          ConstantFunction constantFunction = (ConstantFunction)sqlFunctionColumn.getFunction();
          values.add( new ADTValuePair( constantFunction.getDataTypeForColumn(), constantFunction.getRawValue() ) );
        }
      }
    }
    values.addAll( sourceQuery.getValues() );

    return values;
  }

  private void mapIDColumn( long currentMaxID )
  {
    // Non-keyable targets get no ID or PublicID handling at all.
    if( InternalMethods.asIEntityTypeInternal( getTargetType() ).isKeyable() )
    {
      IColumnPropertyInfo idProperty = KeyableBean.ID_DYNPROP.get( getSourceQuery().getEntityType() );

      ColumnRefInternal columnRef = InternalMethods.asColumnRefInternal( getSourceQuery().getColumnRef( idProperty ) );
      DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn( idProperty );
      StringBuilder sb = new StringBuilder();
      // Builds the source ID column reference as alias.column, for example "s0.ID", which is the
      // argument to the database's row-number function.
      sb.append( columnRef.getQueryRef().getTableObject().getTableAliasStore().getAlias() )
        .append( "." )
        .append( column.getColumnName() );

      if( isAutoGeneratedIDs() )
      {
        assert currentMaxID != -1;
        // Each inserted row's ID is the allocated maximum plus the database row number. For
        // example, with currentMaxID 1000 the expression is "1000 + " followed by the row-number
        // SQL over the source ID column.
        String idFunction = currentMaxID + " + " + DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction( sb.toString() );
        // Replaces any ID mapping the caller made, because generated IDs must come from the
        // allocated range.
        mapColumnInternal( KeyableBean.ID_DYNPROP.get( getTargetType() ), DBFunction.Expr( idFunction ) );
        if( !_mappedValues.containsKey( KeyableBean.PUBLICID_DYNPROP.get( getTargetType() ) ) )
        {
          // publicId might also be mapped explicitly
          String publicIdFunction =
                  DatabaseDependencies.getDatabase().getDBSupport().getConcatenationSQL( "''" + PLConfigParameters.PublicIDPrefix.getValue() + ":''",
                                                                      DatabaseDependencies.getDatabase().getDBSupport()
                                                                        .getCastIntExpressionToStringSQL( "(" + idFunction + ")" ) );
          // The default PublicID is the configured PublicIDPrefix and a colon, concatenated with
          // the row's computed ID cast to a string.
          mapColumnInternal( KeyableBean.PUBLICID_DYNPROP.get( getTargetType() ), DBFunction.Expr( publicIdFunction ) );
        }
      }
      else
      {
        // Without generated IDs, the builder does not derive PublicID, so the caller must map it
        // explicitly or execution fails here.
        if( !_mappedValues.containsKey( KeyableBean.PUBLICID_DYNPROP.get( getTargetType() ) ) )
        {
          throw new IllegalArgumentException( "ID column is mapped but PublicID column is not. Please map the PublicID column." );
        }
      }
    }
  }
}
