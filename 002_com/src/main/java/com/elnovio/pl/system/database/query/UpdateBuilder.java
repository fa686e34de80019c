/*
 * Builds and runs one SQL UPDATE on the table of a single entity type, with the WHERE clause taken
 * from a backing query. Callers map target columns through set, increment and the base-class
 * mapping methods. mapColumnInternal reduces each source to a bean ID, column data, an increment
 * marker, a subquery holder, a property or a plain value, and stores it in _mappedValues. Inside a
 * transaction, execute adds the default version and audit columns, writes one SET term per entry,
 * then appends the WHERE clause. getValues walks _mappedValues in the same order, because
 * placeholders are matched to values by position.
 */
package com.elnovio.pl.system.database.query;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.FunctionSelectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.ColumnRef;
import gw.api.database.DBFunction;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import typekey.SQLStatementType;
import entity.Editable;
import entity.KeyableBean;
import entity.Versionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UpdateBuilder extends DMLBuilderWithMapBase<Object> implements IUpdateBuilder
{
  private static final ProfilerTag UPDATE_PROFILER_TAG = new ProfilerTag( "ExecuteUpdateUsingBuilder" );

  /**
   * Supplies the target entity type and the filter conditions; the constructor names its root
   * after the target table.
   */
  private final Query _backingQuery;
  private       boolean         _evictFromGlobalCache;
  private       String          _descriptionForTheQuery;
  /**
   * Starts at 1 and is used once per subquery, so the first subquery root is named qRoot1, the
   * second qRoot2, and so on.
   */
  private       int             _subQueryIndex;
  private       ParallelDmlSetting _parallelDmlSetting;

  public UpdateBuilder( IEntityType type )
  {
    this( Queries.createQuery( type ) );
  }

  public UpdateBuilder( Query query )
  {
    super( false );
    _backingQuery = query;
    _backingQuery.getRawQuery().setRootName( TableMetadata.getTableName( _backingQuery.getEntityType() ) );
    _evictFromGlobalCache = true;
    _descriptionForTheQuery = null;
    _subQueryIndex = 1;
    _parallelDmlSetting = new ParallelDmlSetting();
  }

  @Override
  protected IEntityType getTargetType()
  {
    return _backingQuery.getEntityType();
  }

  @Override
  public IUpdateBuilder withParallelDml( boolean useParallelDml )
  {
    _parallelDmlSetting.setParallelDml( useParallelDml );
    return this;
  }

  @Override
  public IUpdateBuilder set( IEntityPropertyInfo column, Object newValue )
  {
    mapColumnBase( column, newValue );
    return this;
  }

  @Override
  public IUpdateBuilder set( IEntityPropertyInfo columnInThisTable, Query subQuery, Object selectColumn )
  {
    // A null result means the select column cannot be resolved against the subquery, and nothing
    // is mapped in that case.
    ColumnRefInternal columnRef = convertSourceToColumnRef( subQuery, selectColumn );
    if ( columnRef == null )
    {
      throw new IllegalArgumentException( "Cannot use given selectColumn " + selectColumn + " in sub query " + subQuery.toString() );
    }

    // Post-increment: the name takes the current index and the counter moves on. The subquery is
    // then wrapped in SubQueryData, so mapColumnInternal does not reject it as a raw Query.
    subQuery.getRawQuery().setRootName( "qRoot" + _subQueryIndex++ );

    set( columnInThisTable, new SubQueryData( subQuery, (DBColumnData)columnRef.getQueryRef() ) );
    return this;
  }

  @Override
  protected void checkTargetBeforeMap( IEntityPropertyInfo column )
  {
    super.checkTargetBeforeMap( column );

    // Rejects the ID, bean version, create time and create user columns. setupDefaultBehavior and
    // increment call mapColumnInternal directly, so the bean version increment they add never
    // passes through this check.
    if ( column.equals( KeyableBean.ID_DYNPROP.get( getTargetType() ) ) ||
         column.equals( Versionable.BEANVERSION_DYNPROP.get( getTargetType() ) ) ||
         column.equals( Editable.CREATETIME_DYNPROP.get( getTargetType() ) ) ||
         column.equals( Editable.CREATEUSER_DYNPROP.get( getTargetType() ) ) )
    {
      throw new IllegalArgumentException( "It is illegal to set column " + column.getDisplayName() );
    }
  }

  @Override
  protected void mapColumnInternal( IEntityPropertyInfo targetColumn, Object source )
  {
    // A bean is stored as its ID, so it is later bound as an ordinary parameter.
    if ( source instanceof KeyableBean )
    {
      source = ((KeyableBean)source).getID();
    }
    else if ( source instanceof DBFunction )
    {
      // A DBFunction becomes column data of the backing query. execute renders it inline as a path
      // or function expression, and getValues binds its parameters.
      source = InternalMethods.asColumnRefInternal( _backingQuery.getColumnRef( (DBFunction)source ) ).getQueryRef();
    }
    else if ( source instanceof ColumnRef )
    {
      TableObjectColumn queryRef = InternalMethods.asColumnRefInternal( (ColumnRef)source ).getQueryRef();
      // A column reference is accepted only from the backing query's own table object. It is
      // replaced by its property, and the recursive call stores that property, which execute
      // renders as a bare column name, e.g. SET A = B.
      if ( queryRef.getTableObject() == InternalMethods.asISimpleQueryBuilderInternal( _backingQuery ).getOldTableObjectObject() )
      {
        mapColumnInternal( targetColumn, queryRef.getProperty() );
        return;
      }
      else
      {
        throw new IllegalArgumentException( "Cannot set column with a columnRef " +
                                            queryRef.getTableObject().getPrimaryObjectType().getDisplayName() +
                                            "." + queryRef.getPropertyName() +
                                            " from a table which is not the primary table for the UpdateBuilder." );
      }
    }
    else if ( source instanceof Query )
    {
      // Plain queries are refused here; the three-argument set wraps them in SubQueryData instead.
      throw new IllegalArgumentException( "Cannot set by query with this method. Please use set(IEntityPropertyInfo, Query, Object) instead." );
    }

    // Mapping the same target column again replaces the earlier source.
    _mappedValues.put( targetColumn, source );
  }

  @Override
  public IUpdateBuilder increment( IEntityPropertyInfo column, int increment )
  {
    // Rendered as "col = col + ?" with the increment bound as an integer, so a negative value
    // decrements.
    mapColumnInternal( column, new IncrementData( increment ) );
    return this;
  }

  @Override
  public IUpdateBuilder withEvictFromGlobalCache( boolean shouldEvict )
  {
    _evictFromGlobalCache = shouldEvict;
    return this;
  }

  @Override
  public IUpdateBuilder withDescription( String descriptionForTheQuery )
  {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public ISimpleQueryBuilder getQuery()
  {
    return _backingQuery;
  }

  @Override
  public IUpdateBuilder withLogSQL( boolean logSQL )
  {
    setLogSQL( logSQL );
    return this;
  }

  @Override
  public int execute()
  {
    // Join tables are refused before any profiler frame or transaction is opened.
    Preconditions.checkState( ((TableObjectImpl)InternalMethods.asISimpleQueryBuilderInternal( _backingQuery ).getOldTableObjectObject()).getJoinTableSize() == 0,
                                   "Cannot use UpdateBuilder with join table." );
    // A one-element array lets the anonymous transaction hand the row count back to this method.
    final int[] rowCount = new int[1];
    final ProfilerFrame updateFrame = Profiler.push( UPDATE_PROFILER_TAG );
    try
    {
      if ( _descriptionForTheQuery != null )
      {
        updateFrame.setPropertyValue( "QueryDescription", _descriptionForTheQuery );
      }
      updateFrame.setPropertyValue( "TableName", TableMetadata.getTableName( getTargetType() ) );
      updateFrame.setPropertyValue( "SQLStatementType", SQLStatementType.TC_INSERT.get().getCode() );

      ActiveUserTransaction trans = new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          // Registers eviction of the affected rows from the global cache on the bundle, unless
          // turned off with withEvictFromGlobalCache(false).
          if ( _evictFromGlobalCache )
          {
            addBundleCallbackToEvictFromGlobalCache( _backingQuery );
          }

          // Default mappings are added before the SET clause is built, so they appear both in the
          // SQL and in getValues.
          prepareToExecute();
          setupDefaultBehavior();

          StringBuilder sqlText = new StringBuilder( "UPDATE " ).append( TableMetadata.getTableName( getTargetType() ) ).append( " SET " );

          boolean first = true;
          // Placeholders are emitted in entry order; getValues must visit the same entries in the
          // same order to line up the bound values.
          for ( Map.Entry<IEntityPropertyInfo, Object> entry : _mappedValues.entrySet() )
          {
            if ( first )
            {
              first = false;
            }
            else
            {
              sqlText.append( ", " );
            }

            IEntityPropertyInfo property = entry.getKey();
            sqlText.append( TableMetadata.getColumnName( property ) ).append( " = " );

            Object value = entry.getValue();
            if ( value instanceof IncrementData )
            {
              // No value is bound here; the "?" takes the IncrementData value later.
              sqlText.append( TableMetadata.getColumnName( property ) ).append( " + ?" );
            }
            else if ( value instanceof DBColumnData )
            {
              DBColumnData dbColumnData = (DBColumnData)value;
              QueryColumnBeanPath path = dbColumnData.makeQueryPath();
              // Column data without a SQL function is written as its path; otherwise the function
              // renders its own SQL for a FunctionSelectColumn.
              if ( path.getSqlFunction() == null )
              {
                sqlText.append( path.getFullPath() );
              }
              else
              {
                FunctionSelectColumn column = new FunctionSelectColumn( path, null, (SQLFunctionColumn)dbColumnData );
                //noinspection unchecked
                sqlText.append( path.getSqlFunction().getSQL( column, true ) );
              }

            }
            else if ( value instanceof SubQueryData )
            {
              SubQueryData queryData = (SubQueryData)value;
              // Works on a deep clone of the subquery. The generated holder is kept so getValues
              // can bind the subquery's parameters at the same position as its SQL.
              QueryImpl subQuery = queryData._subQuery.getRawQuery().deepClone();
              SQLDataHolder sourceSubQuery = subQuery.generateSQL(
                Collections.singletonList( queryData._selectColumn.makeQueryPath() ), Collections.emptyList(), false, subQuery.isDistinct()
              );
              queryData._sqlDataHolder = sourceSubQuery;
              sqlText.append( "(" ).append( sourceSubQuery.getSqlText() ).append( ")" );
            }
            else if ( value instanceof IEntityPropertyInfo )
            {
              sqlText.append( TableMetadata.getColumnName( (IEntityPropertyInfo)value ) );
            }
            else
            {
              // Any other source, including a bean ID or date, becomes a single placeholder.
              sqlText.append( "?" );
            }
          }


          // Take the WHERE clause from the SQL generated for a copy of the backing query
          QueryImpl query = _backingQuery.getRawQuery().deepClone();
          // The clone's root is set to the table name again before SQL generation, matching the
          // name used for the main table.
          query.setRootName( TableMetadata.getTableName( _backingQuery.getEntityType() ) );
          // SQL is generated with no select columns; only its WHERE part is copied onto the UPDATE
          // text.
          SQLDataHolder sourceQuery = query.generateSQL( Collections.emptyList(), Collections.emptyList(), false, query.isDistinct() );
          String sourceQueryText = sourceQuery.getSqlText().toString();
          DeleteBuilder.appendWhereClauseWithoutAlias( sqlText, sourceQueryText, false );

          // Parallel DML optimizers go onto the cloned query, which is also what the before- and
          // after-optimizer hooks receive.
          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled( query, getTargetType() );

          try
          {
            QueryExecuterImpl.fireBeforeQueryOptimizers( query );

            ConnectionHandler conn = ConnectionHandlerFactory.getActiveConnection();
            String sql = sqlText.toString();
            List<ADTValuePair> values = getValues( sourceQuery );

            // Parameters are the mapped values followed by the WHERE values from the generated
            // source query.
            rowCount[0] = conn.executeUpdate( new DefaultPreparedUpdateStatementHandler( sql, values, isLogSQL() ) );
          }
          finally
          {
            // Runs even when the update throws, so cleanup and the after-query optimizers always
            // follow the before hook.
            cleanupAfterExecute();
            QueryExecuterImpl.fireAfterQueryOptimizers( query );
          }
        }
      };
      // If a session is already open, the work runs inline and any exception is wrapped in a
      // TransactionException. Otherwise the transaction manager runs it. In both paths a
      // TransactionException is rethrown unchecked.
      if ( ServerDependencies.getTransactionManager().isSessionOpen() )
      {
        try
        {
          trans.run();
        }
        catch ( Exception e )
        {
          throw new TransactionException( e );
        }
      }
      else
      {
        ServerDependencies.getTransactionManager().execute( trans );
      }
    }
    catch ( TransactionException e )
    {
      throw new RuntimeException( e );
    }
    finally
    {
      // The profiler frame is popped on every exit path, including the join-table-free failure
      // paths after the push.
      Profiler.pop( updateFrame );
    }

    return rowCount[0];
  }

  private List<ADTValuePair> getValues( SQLDataHolder sourceQuery )
  {
    // Sized for one value per mapping plus the WHERE values, though subqueries or functions may
    // add more.
    List<ADTValuePair> values = new ArrayList<>( _mappedValues.size() + sourceQuery.getValues().size() );
    for ( Map.Entry<IEntityPropertyInfo, Object> entry : _mappedValues.entrySet() )
    {
      Object value = entry.getValue();
      if ( value instanceof IncrementData )
      {
        values.add( new ADTValuePair( PLDataTypes.integer(), ((IncrementData)value)._increment ) );
      }
      else if ( value instanceof DBColumnData )
      {
        DBColumnData dbColumnData = (DBColumnData)value;
        // Column data that is not a SQL function is rendered inline as a path and binds nothing.
        if ( dbColumnData instanceof SQLFunctionColumn )
        {
          SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn)dbColumnData;
          if ( sqlFunctionColumn.getFunction() instanceof ConstantFunction )
          {
            ConstantFunction constantFunction = (ConstantFunction)sqlFunctionColumn.getFunction();
            // A constant function binds its raw value with its own data type; other functions add
            // their own parameters.
            values.add( new ADTValuePair( constantFunction.getDataTypeForColumn(), constantFunction.getRawValue() ) );
          }
          else
          {
            sqlFunctionColumn.getFunction().addValues( values );
          }
        }
      }
      else if ( value instanceof SubQueryData )
      {
        SubQueryData queryData = (SubQueryData)value;
        // Relies on execute having filled _sqlDataHolder for this entry first.
        values.addAll( queryData._sqlDataHolder.getValues() );
      }
      else if ( value instanceof IEntityPropertyInfo )
      {
        // no values to add
      }
      else
      {
        // Plain values are bound using the data type of the target column's metadata.
        values.add( new ADTValuePair( TableMetadata.getColumnMetadata( entry.getKey() ).getDataType(), value ) );
      }
    }
    // WHERE parameters come last, matching their position after the SET clause in the SQL.
    values.addAll( sourceQuery.getValues() );
    return values;
  }

  protected void setupDefaultBehavior()
  {
    // For versionable types, the bean version is raised by 1 unless that column is already mapped.
    if ( getTargetType().isVersionable() )
    {
      IColumnPropertyInfo beanVersionProp = Versionable.BEANVERSION_DYNPROP.get( getTargetType() );

      if ( !_mappedValues.containsKey( beanVersionProp ) )
      {
        mapColumnInternal( beanVersionProp, new IncrementData( 1 ) );
      }
    }

    if ( InternalMethods.asIEntityTypeInternal( getTargetType() ).isEditable() )
    {
      // One clock read serves as the update time for every row touched by this statement.
      Date currentTime = PLDependencies.getSystemClock().getDateTime();

      if ( !_mappedValues.containsKey( Editable.UPDATEUSER_DYNPROP.get( getTargetType() ) ) )
      {
        // The update user and update time are filled in only when the caller has not mapped them.
        mapColumnInternal( Editable.UPDATEUSER_DYNPROP.get( getTargetType() ), getCurrentUser() );
      }
      if ( !_mappedValues.containsKey( Editable.UPDATETIME_DYNPROP.get( getTargetType() ) ) )
      {
        mapColumnInternal( Editable.UPDATETIME_DYNPROP.get( getTargetType() ), currentTime );
      }
    }
  }

  /**
   * Marks a column to be updated relative to its current value by _increment.
   */
  private static class IncrementData
  {
    public final int _increment;

    private IncrementData( int increment )
    {
      _increment = increment;
    }
  }

  /**
   * Pairs a subquery with its single select column. _sqlDataHolder stays null until execute
   * generates the subquery's SQL.
   */
  private static class SubQueryData
  {
    public final Query         _subQuery;
    public SQLDataHolder _sqlDataHolder;
    public final DBColumnData   _selectColumn;

    private SubQueryData( Query subQuery, DBColumnData selectColumn )
    {
      _subQuery = subQuery;
      _selectColumn = selectColumn;
    }
  }
}
