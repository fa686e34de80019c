package com.elnovio.pl.system.database.query;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.SQLFunctionColumn;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.QueryExecuterImpl;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.optimizer.oracle.ParallelDmlSetting;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.DBFunction;
import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IQueryBuilder;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import typekey.SQLStatementType;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InsertSelectBuilder extends DMLBuilderWithMapBase<DBColumnData> implements IInsertSelectBuilder
{
  /**
   * Shared by all instances; each execute() pushes a frame under this tag and pops it in its outer
   * finally block.
   */
  private final static ProfilerTag INSERT_SELECT_PROFILER_TAG = new ProfilerTag("ExecuteInsertSelectUsingBuilder");
  /**
   * Column refs for mappings, constants and the default ID expression are all created against this
   * query, and execute() works on deep clones of it.
   */
  private final Query _queryOnSource;

  // The insert target
  private final IEntityType _targetType;
  /**
   * Only takes effect on Oracle; on other databases no hint text is added.
   */
  private boolean _withInsertHint;
  // Parallel DML optimizer setting.
  private ParallelDmlSetting _parallelDmlSetting;
  // Description of the query that does the actual select.  Added to profiler as a property of the "ExecuteInsertSelectUsingBuilder" tag
  private String _descriptionForTheQuery;
  /**
   * Extra IDs reserved beyond the predicted row count, used only when that count is non-zero: 100
   * predicted rows with an allowance of 5 reserves 105 IDs.
   */
  private int _extraIdAllowance;

  public InsertSelectBuilder(IEntityType targetType, IEntityType sourceType)
  {
    super(true);
    assert sourceType != null;
    assert targetType != null;

    _queryOnSource = Queries.createQuery(sourceType);
    _targetType = targetType;

    _withInsertHint = false;
    _descriptionForTheQuery = null;
    _extraIdAllowance = 0;
    _parallelDmlSetting = new ParallelDmlSetting();
  }

  @Override
  protected IEntityType getTargetType()
  {
    return _targetType;
  }

  @Override
  public IInsertSelectBuilder withInsertHint(boolean withInsertHint)
  {
    _withInsertHint = withInsertHint;
    return this;
  }

  @Override
  public IInsertSelectBuilder withParallelDml(boolean useParallelDml)
  {
    _parallelDmlSetting.setParallelDml(useParallelDml);
    return this;
  }

  @Override
  public IInsertSelectBuilder mapColumn(IEntityPropertyInfo targetColumn, Object source)
  {
    mapColumnBase(targetColumn, source);
    return this;
  }

  /**
   * @param extraIdAllowance - allow for this many more IDs than we expect to use.
   * @return - {@code this}, for chaining.
   */
  public InsertSelectBuilder withExtraIdAllowance(int extraIdAllowance)
  {
    // Zero is allowed and is the value set by the constructor.
    if (extraIdAllowance < 0)
    {
      // Catching programming errors.
      throw new IllegalArgumentException("Extra id allowance must be non-negative. Got: " + extraIdAllowance);
    }
    _extraIdAllowance = extraIdAllowance;
    return this;
  }

  /**
   * A source that resolves to a column ref on the source query is used directly; otherwise it is
   * treated as a constant. Because this uses Map.put, a later mapping of the same target column
   * replaces the earlier one, which setupDefaultBehavior relies on when it maps ID.
   */
  @Override
  protected void mapColumnInternal(IEntityPropertyInfo targetColumn, Object source)
  {
    ColumnRefInternal columnRef = convertSourceToColumnRef(_queryOnSource, source);
    if (columnRef == null)
    {
      if (source instanceof KeyableBean)
      {
        // A bean is bound by its ID, so mapping an entity to a foreign-key column inserts its key
        // value.
        source = ((KeyableBean) source).getID();
      }
      DBColumnMetadata dbColumnMetadata = TableMetadata.getColumnMetadata(targetColumn);
      // The constant takes the target column's data type, so the bound parameter matches the
      // destination column rather than the Java type of the value.
      DBFunction dbFunction = DBFunction.Constant(dbColumnMetadata.getDataType(), source);
      columnRef = InternalMethods.asColumnRefInternal(_queryOnSource.getColumnRef(dbFunction));
    }

    DBColumnData dbColumnData = (DBColumnData) columnRef.getQueryRef();

    _mappedValues.put(targetColumn, dbColumnData);
  }

  @Override
  public IQueryBuilder getSourceQuery()
  {
    return _queryOnSource;
  }

  @Override
  public IInsertSelectBuilder withDescription(String descriptionForTheQuery)
  {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public IInsertSelectBuilder withLogSQL(boolean logSQL)
  {
    setLogSQL(logSQL);
    return this;
  }

  @Override
  public int execute()
  {
    // A one-element array, because the anonymous transaction body cannot assign a local variable;
    // the count is read after the transaction returns.
    final int[] rowCount = {0};
    final ProfilerFrame profilerFrame = Profiler.push(INSERT_SELECT_PROFILER_TAG);
    try
    {
      if (_descriptionForTheQuery != null)
      {
        profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
      }
      profilerFrame.setPropertyValue("TableName", TableMetadata.getTableName(getTargetType()));
      profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_INSERT.get().getCode());

      // Order inside run() matters: IDs are reserved before setupDefaultBehavior because the
      // default ID expression needs the range start, and SQL is generated before optimizers fire.
      ActiveUserTransaction transaction = new ActiveUserTransaction()
      {
        @Override
        public void run() throws Exception
        {
          prepareToExecute();
          boolean autoGeneratedIDs = isAutoGeneratedIDs();
          final int numIdsAllocated;
          final long max;
          // reserve for generating keys
          if (autoGeneratedIDs && InternalMethods.asIEntityTypeInternal(getTargetType()).isKeyable())
          {
            // deepClone() the query, because firing optimizers on the query may modify it. If this happens after we
            //  get the count, then any getCount()-applied cursor(row range filtering) will be wiped out in the
            //  optimizers and we'll use the wrong row count.
            int numRowsPredicted = _queryOnSource.getRawQuery().deepClone().getProcessor().getCount();
            // If there are no rows, don't allocate anything.
            numIdsAllocated = (numRowsPredicted == 0) ? 0 : numRowsPredicted + _extraIdAllowance;
            // A predicted count of 0 gives 0 here, so no key range is requested and max stays -1.
            if (numIdsAllocated > 0)
            {
              // The returned key is the first ID of the reserved block; passed on as max, row n
              // then gets ID max + n - 1.
              Key keyAtStartOfRange = DatabaseDependencies.getKeyGenerator().getNextIDRange(getTargetType(), numIdsAllocated);
              max = keyAtStartOfRange.getValue();
            }
            else
            {
              max = -1;
            }
          }
          else
          {
            // -1 marks that nothing was reserved; the post-insert row count check is skipped on
            // this path.
            numIdsAllocated = -1;
            max = -1;
          }

          // null ==> put default DBFunction in map here
          setupDefaultBehavior(max);

          // Taken after setupDefaultBehavior so the clone carries the default ID and PublicID
          // mappings' column refs; SQL generation and optimizers act on this copy.
          QueryImpl query = _queryOnSource.getRawQuery().deepClone();

          // build the sql
          StringBuilder sqlText = new StringBuilder("INSERT ");

          if (_withInsertHint && DBType.getCurrentType().isOracle())
            sqlText.append(DBType.getCurrentType().isOracle() ? DatabaseDependencies.getDatabase().getDBSupport().getAppendHintForInsert() : "");

          sqlText.append(" INTO ")
            .append(TableMetadata.getTableName(getTargetType()))
            .append(" (");
          List<QueryColumnBeanPath> selectColumns = new ArrayList<QueryColumnBeanPath>();

          // Insert columns and selectColumns are built in the same map iteration, so the n-th
          // insert column lines up with the n-th select expression.
          boolean first = true;
          int i = 0;
          for (Map.Entry<IEntityPropertyInfo, DBColumnData> entry : _mappedValues.entrySet())
          {
            if (first)
              first = false;
            else
              sqlText.append(", ");

            sqlText.append(TableMetadata.getColumnName(entry.getKey()));

            DBColumnData value = entry.getValue();
            QueryColumnBeanPath queryColumnBeanPath;
            if (value instanceof SQLFunctionColumn)
            {
              SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn) value;
              SQLFunction sqlFunction = sqlFunctionColumn.getFunction();
              String beanPath;
              if (sqlFunction instanceof ConstantFunction)
              {
                // Constants render as a placeholder in the select list; getValues binds them in
                // this same map order.
                beanPath = "?";
              }
              else
              {
                IEntityPropertyInfo property = sqlFunctionColumn.getProperty();
                if(property == null)
                {
                  // A function column with no property gets a null bean path.
                  beanPath = null;
                }
                else
                {
                  String basePath = property.getOwnersType().getRelativeName() + "." + property.getName();
                  // Appending the position keeps paths distinct per column: property Name owned by
                  // type Foo at position 2 becomes "Foo.Name2".
                  beanPath = basePath + i; // temp columns should not pick up owner table in expression
                }
              }
              queryColumnBeanPath = new QueryColumnBeanPath(sqlFunction, beanPath);
            }
            else
            {
              // Plain column mappings render their own query path.
              queryColumnBeanPath = value.makeQueryPath();
            }

            selectColumns.add(queryColumnBeanPath);

            i++;
          }

          sqlText.append(") ");

          //must generate sql in query before optimizers are fired because optimizer may switch out parent table with
          // single row table, in which case it would generate "select any where" etc. in the query.
          SQLDataHolder sourceQuery = query.generateSQL(selectColumns, Collections.<QueryColumnBeanPath>emptyList(), false, query.isDistinct());
          // The generated select follows the column list directly, with no VALUES clause.
          sqlText.append(sourceQuery.getSqlText());

          // Parallel DML optimizers are added to the cloned query before the before-query
          // optimizers fire, so they run with the others.
          _parallelDmlSetting.addParallelDmlOptimizersIfEnabled(query, getTargetType());
          try
          {
            QueryExecuterImpl.fireBeforeQueryOptimizers(query);

            // execute the SQL
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            String sql = sqlText.toString();
            // Bind order must match placeholder order: constant placeholders from the select list
            // come first, then the parameters the generated select holds.
            List<ADTValuePair> values = getValues(sourceQuery);

            rowCount[0] = connection.executeUpdate(new DefaultPreparedUpdateStatementHandler(sql, values, isLogSQL()));

            if (autoGeneratedIDs && InternalMethods.asIEntityTypeInternal(getTargetType()).isKeyable())
            {
              // Rows beyond the reserved block would receive IDs past its end; with 0 reserved,
              // any inserted row triggers this error.
              if (rowCount[0] > numIdsAllocated)
              {
                throw new DBException("The number of rows affected by the insert-select (" + rowCount[0] + ") is greater than the number of " +
                        "IDs allocated (" + numIdsAllocated + ")");
              }
              // Fewer rows only leaves reserved IDs unused, so it is logged rather than treated as
              // an error.
              if (rowCount[0] < numIdsAllocated)
              {
                PLLoggerCategory.SERVER_DATABASE.info("The number of rows affected by the insert-select (" + rowCount[0] + ") is less than the " +
                        "number of IDs consumed (" + numIdsAllocated + ").");
              }
            }
          }
          finally
          {
            // Runs even when the insert throws, so cleanup and after-query optimizers always match
            // the preparation done above.
            cleanupAfterExecute();
            QueryExecuterImpl.fireAfterQueryOptimizers(query);
          }
        }
      };

      // An open session is reused directly; any exception from the body is wrapped in
      // TransactionException, which the outer catch turns into a RuntimeException, so callers see
      // only unchecked exceptions.
      if (ServerDependencies.getTransactionManager().isSessionOpen())
      {
        try
        {
          transaction.run();
        }
        catch (Exception e)
        {
          throw new TransactionException(e);
        }
      }
      else
      {
        ServerDependencies.getTransactionManager().execute(transaction);
      }
    }
    catch (TransactionException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }

    // Stays 0 if the statement inserted nothing.
    return rowCount[0];
  }

  /**
   * @param sourceQuery
   * @return an ordered list of {@code ADTValuePair}s which represent
   * 1) the constant values of the temp table's columns in order followed by 2) the
   * {@code ADTValuePair}s in the select list in the source query
   */
  private List<ADTValuePair> getValues(SQLDataHolder sourceQuery)
  {
    // Capacity covers the worst case of every mapped column being a constant.
    List<ADTValuePair> values = new ArrayList<ADTValuePair>(_mappedValues.size() + sourceQuery.getValues().size());

    // Only ConstantFunction columns add values here, in the same map order as their placeholders;
    // expressions and query paths contribute none.
    for (DBColumnData dbColumnData: _mappedValues.values())
    {
      if (dbColumnData instanceof SQLFunctionColumn)
      {
        SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn) dbColumnData;
        if (sqlFunctionColumn.getFunction() instanceof ConstantFunction)
        {
          ConstantFunction constantFunction = (ConstantFunction) sqlFunctionColumn.getFunction();
          values.add(new ADTValuePair(constantFunction.getDataTypeForColumn(), constantFunction.getRawValue()));
        }
      }
    }

    values.addAll(sourceQuery.getValues());

    return values;

  }

  /**
   * @param idRangeStart id value at the start of the allocated range.
   */
  @Override
  protected void setupDefaultBehavior(long idRangeStart)
  {
    // The default for ID is the row number + (ID block start value - 1)
    if (InternalMethods.asIEntityTypeInternal(getTargetType()).isKeyable())
    {
      // The ID property comes from the source entity type, so the row number is computed over the
      // source table's qualified ID column within the source query.
      IColumnPropertyInfo idProperty = KeyableBean.ID_DYNPROP.get(getSourceQuery().getEntityType());

      ColumnRefInternal columnRef = InternalMethods.asColumnRefInternal(getSourceQuery().getColumnRef(idProperty));
      DBColumnMetadata column = DatabaseDependencies.getTableMetadataFactory().getColumn(idProperty);

      StringBuffer sb = new StringBuffer();
      column.appendFullyQualifiedColumn(columnRef.getQueryRef().getTableObject().getTableAliasStore(), sb);
      // With idRangeStart 1000 this gives "999 + <row number>", so row 1 gets 1000 and row 3 gets
      // 1002.
      String idFunction = "" + (idRangeStart - 1) + " + " + DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(sb.toString());
      if (isAutoGeneratedIDs())
      {
        mapColumnInternal(KeyableBean.ID_DYNPROP.get(getTargetType()),
                DBFunction.Expr(idFunction));
        // if not mapped, then generate a publicID column value based on the ID value
        if (!_mappedValues.containsKey(KeyableBean.PUBLICID_DYNPROP.get(getTargetType())))
        {
          // PublicID is built from the configured PublicIDPrefix and the string cast of the same
          // ID expression, so each row's PublicID follows its generated ID.
          String concatenationSQL = DatabaseDependencies.getDatabase().getDBSupport().getConcatenationSQL(
            "''" + PLConfigParameters.PublicIDPrefix.getValue() + ":''",
            DatabaseDependencies.getDatabase().getDBSupport().getCastIntExpressionToStringSQL("(" + idFunction + ")"));

          mapColumnInternal(KeyableBean.PUBLICID_DYNPROP.get(getTargetType()),
                  DBFunction.Expr(concatenationSQL));
        }
      }
      else
      {
        // explicit column map must include publicID
        if (!_mappedValues.containsKey(KeyableBean.PUBLICID_DYNPROP.get(getTargetType())))
        {
          // With caller-supplied IDs no PublicID can be derived, so a missing PublicID mapping
          // fails before any SQL runs.
          throw new IllegalArgumentException("ID column is mapped but PublicID column is not. Please map the PublicID column.");
        }
      }
    }

    // The base defaults are applied after ID and PublicID are in the map, so those mappings
    // already exist when the base class runs.
    super.setupDefaultBehavior(idRangeStart);
  }
}
