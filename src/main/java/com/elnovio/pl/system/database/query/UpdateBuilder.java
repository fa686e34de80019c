/*
 * Builds and runs one SQL UPDATE on the table of an entity type, with the rows to change chosen by
 * a backing query. Callers record target columns through the set, subquery-set and increment
 * methods. mapColumnInternal turns each value into a stored form in the inherited _mappedValues
 * map: beans become their IDs, and functions and column refs become query references. execute
 * requires the backing query to have no join tables and runs inside the open session or a new
 * transaction, under a profiler frame. There it clones the backing query and adds default version,
 * user and time columns. It turns each mapped value into a SQL value expression, issues an
 * UPDATE-by-select and returns the affected row count.
 */
package com.elnovio.pl.system.database.query;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.FunctionSelectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;
import com.elnovio.pl.system.database.sql.SelectQuery;
import com.elnovio.pl.system.database.sql.SetClause;
import com.elnovio.pl.system.database.sql.UpdateBySelectQuery;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.sql.builder.SQLStatements;
import com.elnovio.pl.system.database.sql.impl.SetClauseImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.Editable;
import entity.KeyableBean;
import entity.Versionable;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import typekey.SQLStatementType;

public class UpdateBuilder extends DMLBuilderWithMapBase<Object> implements IUpdateBuilder {
  /**
   * Thrown by set when the value is a function whose SQL function is an aggregate, since a SET
   * value is computed per row.
   */
  public static final String AGGREGATE_FUNCTION_NOT_ALLOWED_IN_SET_MSG = "Cannot use an aggregate function in the SET clause of an UPDATE statement; please use a subquery.";

  private static final ProfilerTag UPDATE_PROFILER_TAG = new ProfilerTag("ExecuteUpdateUsingBuilder");

  /**
   * Supplies both the target entity type and the row filter; execute runs against a deep clone of
   * it, not this instance.
   */
  private final Query<?> _backingQuery;
  /**
   * Defaults to true, in which case execute registers a bundle callback to evict the updated rows
   * from the global cache.
   */
  private boolean _evictFromGlobalCache;
  /**
   * Optional; when non-null it is attached to the profiler frame as QueryDescription.
   */
  private String _descriptionForTheQuery;
  /**
   * Starts at 1 and is bumped per subquery so that each subquery root gets a distinct alias:
   * qRoot1, qRoot2 and so on.
   */
  private int _subQueryIndex;
  private ParallelDmlSetting _parallelDmlSetting;

  public UpdateBuilder(IEntityType entityType) {
    this(Queries.createQuery(entityType));
  }

  public UpdateBuilder(Query query) {
    super(false);
    _backingQuery = query;
    // This will be overwritten with the actual name when the query is executed
    _backingQuery.getRawQuery().setRootName(TableMetadata.getTableName(_backingQuery.getEntityType()));
    _evictFromGlobalCache = true;
    _descriptionForTheQuery = null;
    _subQueryIndex = 1;

    // Parallel DML is off unless withParallelDml enables it; optimizers are added only at execute
    // time.
    _parallelDmlSetting = new ParallelDmlSetting();
  }

  @Override
  protected IEntityType getTargetType() {
    return _backingQuery.getEntityType();
  }

  @Override
  public IUpdateBuilder withParallelDml(boolean parallelDml) {
    _parallelDmlSetting.setParallelDml(parallelDml);
    return this;
  }

  @Override
  public IUpdateBuilder set(IEntityPropertyInfo column, Object value) {
    // Aggregates are rejected here, before mapColumnBase, so the error reaches the caller at build
    // time rather than as a SQL failure.
    if (value instanceof DBFunction) {
      DBFunctionImpl dbFunction = (DBFunctionImpl) value;
      if (dbFunction.getSQLFunction() instanceof AggregateFunction) {
        throw new IllegalArgumentException(AGGREGATE_FUNCTION_NOT_ALLOWED_IN_SET_MSG);
      }
    }

    mapColumnBase(column, value);
    return this;
  }

   @Override
  public IUpdateBuilder set(IEntityPropertyInfo columnInThisTable, Query subQuery, Object selectColumn) {
    // A null result means the selectColumn could not be resolved against the subquery, so nothing
    // can be selected for the SET value.
    ColumnRefInternal forColumn = convertSourceToColumnRef(subQuery, selectColumn);
    if (forColumn == null) {
      throw new IllegalArgumentException("Cannot use given selectColumn " + selectColumn + " in sub query " + subQuery.toString());
    }
    // The post-increment keeps aliases unique when several columns are set from subqueries on one
    // builder.
    subQuery.getRawQuery().setRootName("qRoot" + _subQueryIndex++);

    set(columnInThisTable, new SubQueryData(subQuery, (DBColumnData) forColumn.getQueryRef()));
    return this;
  }

  @Override
  protected void checkTargetBeforeMap(IEntityPropertyInfo column) {
    super.checkTargetBeforeMap(column);
    // Identity and bookkeeping columns are refused: the bean version is maintained by
    // setupDefaultBehavior and the ID must never change.
    if (column.equals(KeyableBean.ID_DYNPROP.get(getTargetType())) ||
            column.equals(Versionable.BEANVERSION_DYNPROP.get(getTargetType())) ||
            column.equals(Editable.CREATETIME_DYNPROP.get(getTargetType())) ||  // unusual to update these, but lock them down here too
            column.equals(Editable.CREATEUSER_DYNPROP.get(getTargetType())))  // unusual to update these, but lock them down here too
    {
      throw new IllegalArgumentException("It is illegal to set column " + column.getDisplayName());
    }
  }

  @Override
  protected void mapColumnInternal(IEntityPropertyInfo targetColumn, Object source) {
    // Only non-null values hit the rolling-upgrade check, so nulling a column that cannot
    // currently be written is not blocked here.
    if (source != null) { // source can be null if user wants to null a column
      DatabaseDependencies.getRollingUpgradeDatamodelChangesCache().throwIfCannotWrite(targetColumn);
    }

    if (source instanceof KeyableBean) {
      // Storing the bean's ID lets a foreign-key column be set by passing the related bean itself.
      source = ((KeyableBean)source).getID();
    } else if (source instanceof DBFunction) {
      source = InternalMethods.asColumnRefInternal(_backingQuery.getColumnRef((DBFunction) source)).getQueryRef();
    } else if (source instanceof ColumnRef) {
      TableObjectColumn colRef = InternalMethods.asColumnRefInternal((ColumnRef) source).getQueryRef();
      // Reference identity against the backing query's root table object: a column from any other
      // table in the query is refused.
      if (colRef.getTableObject() != InternalMethods.asISimpleQueryBuilderInternal(_backingQuery).getOldTableObjectObject()) {
        throw new IllegalArgumentException("Cannot set column with a columnRef "
                                       + colRef.getTableObject().getPrimaryObjectType().getDisplayName() + "."
                                       + colRef.getPropertyName() + " from a table which is not the primary table for the UpdateBuilder.");
      }
      // Recursing with the bare property stores an IEntityPropertyInfo, which executeRegularUpdate
      // renders as a plain column name, so the update copies one column of the same row into
      // another.
      mapColumnInternal(targetColumn, colRef.getProperty());
      return;
    } else if (source instanceof Query) {
      throw new IllegalArgumentException("Cannot set by query with this method. Please use set(IEntityPropertyInfo, Query, Object) instead.");
    }

    // A second mapping of the same column replaces the first, so the last set call wins.
    _mappedValues.put(targetColumn, source);
  }

  @Override
  public IUpdateBuilder increment(IEntityPropertyInfo column, int delta) {
    // Goes to mapColumnInternal directly rather than through mapColumnBase, so the value is stored
    // as an IncrementData marker rather than a literal.
    mapColumnInternal(column, new IncrementData(delta));
    return this;
  }

  @Override
  public IUpdateBuilder withEvictFromGlobalCache(boolean b) {
    _evictFromGlobalCache = b;
    return this;
  }
  
  @Override
  public IUpdateBuilder withDescription(String description) {
    _descriptionForTheQuery = description;
    return this;
  }
    
  @Override
  public ISimpleQueryBuilder getQuery() {
    return _backingQuery;  
  }    

  @Override
  public IUpdateBuilder withLogSQL(boolean b) {
    setLogSQL(b);
    return this;
  }

  @Override
  public int execute() {
    // Join tables would make the single-table UPDATE-by-select ambiguous, so execute fails fast
    // with IllegalStateException.
    Preconditions.checkState(
      ((TableObjectImpl) InternalMethods.asISimpleQueryBuilderInternal(_backingQuery)
          .getOldTableObjectObject()).getJoinTableSize() == 0,
        "Cannot use UpdateBuilder with join table.");

    // One-element array so the anonymous transaction body can hand the row count back out.
    final int[] rowCount = new int[1];
    final ProfilerFrame profilerFrame = Profiler.push(UPDATE_PROFILER_TAG);
    try {
      if (_descriptionForTheQuery != null) {
        profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
      }
      profilerFrame.setPropertyValue("TableName", TableMetadata.getTableName(getTargetType()));
      profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_INSERT.getCode());
      ActiveUserTransaction aut = new ActiveUserTransaction() {
        @Override
        public void run() {
          if (_evictFromGlobalCache) {
            // Registered before the statement runs, so the eviction is tied to the surrounding
            // bundle rather than to the SQL itself.
            BulkQueryUtil.addBundleCallbackToEvictFromGlobalCache(_backingQuery);
          }

          prepareToExecute();
          // The clone receives the real table name as its root name and any parallel-DML
          // optimizers, leaving the builder's own query unchanged for later executes.
          final QueryImpl query = _backingQuery.getRawQuery().deepClone();
          query.setRootName(TableMetadata.getTableName(_backingQuery.getEntityType()));

          // Add on any parallel dml optimizers
          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled(query, getTargetType());

          try {
            QueryExecuterImpl.fireBeforeQueryOptimizers(query);

            rowCount[0] = executeUpdate(query);
          } finally {
            // Runs in finally so cleanup and the after-optimizers happen even when the update
            // throws, keeping before/after optimizer calls paired.
            cleanupAfterExecute();
            QueryExecuterImpl.fireAfterQueryOptimizers(query);
          }
        }
      };

      // With a session already open the body runs in the caller's transaction; any exception is
      // wrapped in TransactionException and then rethrown below as a RuntimeException.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        try {
          aut.run();
        } catch (Exception e) {
          throw new TransactionException(e);
        }
      } else {
        ServerDependencies.getTransactionManager().execute(aut);
      }
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    } finally {
      // The frame is popped on every path, including failures, so profiler nesting stays balanced.
      Profiler.pop(profilerFrame);
    }
    return rowCount[0];
  }

  private int executeUpdate(QueryImpl query) {
    return executeRegularUpdate(query);
  }

  private int executeRegularUpdate(QueryImpl query) {
    // Adds default columns first, so they are included in the loop below; they are only added when
    // not already mapped.
    setupDefaultBehavior();
    String tableName = TableMetadata.getTableName(getTargetType());
    // LinkedHashMap keeps the SET clauses in the iteration order of _mappedValues.
    Map<String, ValueExpression> setDataForNew = new LinkedHashMap<String, ValueExpression>();
    for (Map.Entry<IEntityPropertyInfo, Object> entry : _mappedValues.entrySet()) {
      IEntityPropertyInfo property = entry.getKey();
      String columnName = TableMetadata.getColumnName(property);
      Object valueObj = entry.getValue();
      ValueExpression valueObjExpression;
      if (valueObj instanceof IncrementData) {
        int value = ((IncrementData) valueObj)._increment;
        // For delta 5 on column X this renders "X + ?" with 5 bound as an integer, so the new
        // value is computed by the database from the current row.
        valueObjExpression = LiteralValues.createFunctionLiteralValue(columnName + " + ?", Arrays.asList(
                new ADTValuePair(PLDataTypes.integer(), Integer.valueOf(value))));
      } else {
        if (valueObj instanceof DBColumnData) {
          DBColumnData dbColumnData = (DBColumnData) valueObj;
          QueryColumnBeanPath queryPath = dbColumnData.makeQueryPath();

          // A plain path becomes a column reference; a path carrying a SQL function is rendered
          // through that function's own value expression.
          if (queryPath.getSqlFunction() == null) {
            valueObjExpression = FieldExpressions.createColumnReferenceByName(null, queryPath.getFullPath());
          } else {
            FunctionSelectColumn functionColumn = new FunctionSelectColumn(queryPath, null, (SQLFunctionColumn) dbColumnData);
            valueObjExpression = queryPath.getSqlFunction().getValueExpression(functionColumn);
          }
        } else if (valueObj instanceof SubQueryData) {
          SubQueryData subQueryData = ((SubQueryData) valueObj);
          // The subquery is cloned before SQL generation so the caller's Query object is not
          // altered, and the generated holder is kept on the SubQueryData.
          QueryImpl sourceQuery = subQueryData._subQuery.getRawQuery().deepClone();
          SQLDataHolder sourceSubQuery =
                  sourceQuery.generateSQL(Collections.singletonList(subQueryData._selectColumn.makeQueryPath()), Collections.emptyList(), false, sourceQuery.isDistinct());
          subQueryData._sqlDataHolder = sourceSubQuery;
          valueObjExpression = QueryExpressions.createQueryExpression(sourceQuery, sourceQuery.isDistinct(), Collections.singletonList(subQueryData._selectColumn.makeQueryPath()),
                  Collections.emptyList(), 0, -1);
        } else if (valueObj instanceof IEntityPropertyInfo) {
          valueObjExpression = FieldExpressions.createColumnReferenceByName(null, TableMetadata.getColumnName((IEntityPropertyInfo) valueObj));
        } else {
          // Every other value, such as a Date or an ID, is bound as a parameter typed by the
          // target column's metadata.
          valueObjExpression = NonLiteralValues.createParameterizedValue(valueObj, TableMetadata.getColumnMetadata(entry.getKey()).getDataType());
        }
      }
      setDataForNew.put(columnName, valueObjExpression);
    }
    SQLDataHolder sqlDataHolder = getUpdateStatement(query, tableName, setDataForNew);

    final ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    String sql = sqlDataHolder.getSqlText().toString();
    // The bound values collected while building the SQL are passed with the text, and the driver's
    // update count is returned as the result of execute.
    return connection.executeUpdate(new DefaultPreparedUpdateStatementHandler(sql, sqlDataHolder.getValues(), isLogSQL()));
  }

  private SQLDataHolder getUpdateStatement(QueryImpl backingQuery, String tableName, Map<String, ValueExpression> setDataForNew) {
    // Wraps the backing query as a select with no output columns; it serves only as the row filter
    // of the UPDATE-by-select.
    SelectQuery outerQuery = QueryExpressions.createQueryExpression(backingQuery, backingQuery.isDistinct(), Collections.emptyList(), Collections.emptyList(), 0, -1);
    List<SetClause> setClauses = new ArrayList<SetClause>();
    for (Map.Entry<String, ValueExpression> entry : setDataForNew.entrySet()) {
      // Each SET target is a bare column name with no table qualifier, matching the keys built in
      // executeRegularUpdate.
      setClauses.add(new SetClauseImpl(FieldExpressions.createColumnReferenceByName(null, entry.getKey()), entry.getValue()));
    }
    UpdateBySelectQuery updateBySelectQuery = SQLStatements.createUpdateBySelectQuery(tableName, setClauses, outerQuery);
    return QueryExpressionToSQLData.getSQLData(updateBySelectQuery);
  }

  @Override
  protected void setupDefaultBehavior() {
    // Versionable rows get their bean version incremented by one per update; an increment already
    // recorded for that column is kept instead.
    if (getTargetType().isVersionable()) {
      IColumnPropertyInfo beanVersionColumn = Versionable.BEANVERSION_DYNPROP.get(getTargetType());
      if (!_mappedValues.containsKey(beanVersionColumn)) {
        mapColumnInternal(beanVersionColumn, new IncrementData(1));
      }
    }

    if (InternalMethods.asIEntityTypeInternal(getTargetType()).isEditable()) {
      // The clock is read once, so every row in this statement gets the same update time.
      Date now = PLDependencies.getSystemClock().getDateTime();
      if (!_mappedValues.containsKey(Editable.UPDATEUSER_DYNPROP.get(getTargetType()))) {
        // Update user and update time are filled in only when the caller has not mapped them
        // explicitly.
        mapColumnInternal(Editable.UPDATEUSER_DYNPROP.get(getTargetType()), getCurrentUser());
      }
      if (!_mappedValues.containsKey(Editable.UPDATETIME_DYNPROP.get(getTargetType()))) {
        mapColumnInternal(Editable.UPDATETIME_DYNPROP.get(getTargetType()), now);
      }
    }
  }

  /**
   * Marker holding an increment delta, so executeRegularUpdate can render "column + ?" instead of
   * binding the delta as the new value.
   */
  private static class IncrementData {
    public final int _increment;
    private IncrementData(int increment) {
      _increment = increment;
    }
  }


  /**
   * Pairs a subquery with its single selected column; _sqlDataHolder stays null until
   * executeRegularUpdate generates the subquery SQL.
   */
  private static class SubQueryData {
    public final Query _subQuery;
    public SQLDataHolder _sqlDataHolder;
    public final DBColumnData _selectColumn;

    private SubQueryData(Query subQuery, DBColumnData selectColumn) {
      _subQuery = subQuery;
      _selectColumn = selectColumn;
    }
  }
}
