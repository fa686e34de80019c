/*
 * Builds and runs one SQL UPDATE against a single table during the before-upgrade phase. SET
 * assignments are collected through set, increment, incrementDate and touchUpdateTime, and every
 * WHERE condition and join is handed to an internal BeforeUpgradeSelectBuilder. Assignments live
 * in the base class's _mappedValues. At execution they are rendered inline for a plain UPDATE, or
 * through a database-specific join generator once joins exist. Oracle hints and parallel DML come
 * from builder flags combined with UpgraderContext settings. execute wraps generation and
 * execution in a profiler frame, a table-alias context and either the open session or a new
 * transaction, and returns the affected row count.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.DefaultPreparedUpdateStatementHandler;
import com.elnovio.pl.system.database.query.optimizer.oracle.AlterSessionParallelDml;
import com.elnovio.pl.system.database.query.optimizer.oracle.SetDegreeOfParallelism;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.spatial.SpatialPointUpdateData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.Editable;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeJoinableRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.datatype.GWJdbcType;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import typekey.SQLStatementType;

/**
 * An update that will happen before tables start being swapped during an upgrade.
 * 
 */
class BeforeUpgradeUpdateBuilder extends BeforeUpgradeDMLBuilderWithMapBase implements IBeforeUpgradeUpdateBuilder {
  
  /**
   * Error message returned for an aggregate function being used in a SET clause.
   */
  public static final String AGGREGATE_FUNCTION_NOT_ALLOWED_IN_SET_MSG = "Cannot use an aggregate function in the SET clause of an UPDATE statement; please use a subquery.";

  /**
   * Thrown by every join overload whose other side is an IBeforeUpgradeSelectBuilder, so an update
   * join can only target plain tables.
   */
  private static final String ERROR_MESSAGE_JOIN_TO_DERIVED_TABLE = "Cannot do a join to a derived table in an update join";

  /**
   * Thrown by every leftOuterJoin overload, whether the other side is a table or a query; only
   * inner joins are accepted.
   */
  private static final String ERROR_MESSAGE_LEFT_OUTER_JOIN = "Cannot do a left outer join in an update join";


  /**
   * Marks a SET value as "column plus n" so appendRHS can tell an increment apart from a plain
   * integer assigned to the column. Because the constructor is private, only code inside
   * BeforeUpgradeUpdateBuilder can create one.
   */
  static class IncrementData {
    /**
     * Written after " + " as an INTEGER term, bound or inline according to _useBindVariables.
     */
    public final int _increment;
    private IncrementData(int increment) {
      _increment = increment;
    }
  }
  
  /** The set of 'where' conditions for this update. */
  private final BeforeUpgradeSelectBuilder _select;
  
  /** Whether to use bind variables or not. */
  private boolean _useBindVariables;

  /** Whether the MERGE hint will be included (if running on Oracle). */
  private boolean _useMergeHint;
  
  /** Whether the ORDERED hint will be included (if running on Oracle). */
  private boolean _orderedHint;
  
  /** The set of tables, if any, that will have nested loops used in the execution plan,
   * if running on Oracle. */
  private final Set<IBeforeUpgradeQueryableTable> _useNlHint;

  /**
   * Whether or not the Parallel DML statement should be used (if running on Oracle). See
   * {@link SetDegreeOfParallelism}. If null, the value set in {@link UpgraderContext} will be
   * used.
   */
  private Boolean _parallelDml;
 

  /**
   * Creates the builder for one target table, with the inner select builder made on the same table
   * and its name. Bind variables and the ORDERED hint start false because those fields are never
   * initialised, and parallel DML starts undecided.
   */
  protected BeforeUpgradeUpdateBuilder(BeforeUpgradeTableInternalImplDoNotUse table) {
    super(table);
    // Create a builder for the 'where' conditions.
    _select = new BeforeUpgradeSelectBuilder(table, table.getName());
    
    // The MERGE hint is false by default.
    _useMergeHint = false;
    
    // Nested loop hints are empty by default.
    _useNlHint = new HashSet<IBeforeUpgradeQueryableTable>();

    // Null rather than false means no choice was made here, and UpgraderContext.useParallelDml
    // decides when execute runs.
    _parallelDml = null;
  }
  
  /**
   * Aliases come from the inner select builder, so references made through this builder and
   * through its restrictions share one supplier.
   */
  @Override
  public TableAliasSupplier getTableAliasSupplier() {
    return _select.getTableAliasSupplier();
  }
  
  /**
   * Column references are created by the inner select builder; the read-only-column overload below
   * does the same.
   */
  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(String columnName) {
    return _select.getColumnRef(columnName);
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(IBeforeUpgradeReadOnlyColumn column) {
    return _select.getColumnRef(column);
  }

  /**
   * Records a plain assignment. A query object is refused because this form has no select column
   * to take from it, and an aggregate function is refused for the SET clause. Anything else, such
   * as column references, spatial data or literals, goes to mapColumnBase and is later rendered
   * from _mappedValues.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder set(IBeforeUpgradeColumn column, Object value) {
    if (value instanceof IBeforeUpgradeQueryableTable) {
      throw new IllegalArgumentException("Please use the 3-parameter form of set() when using a query.");
    } else if (value instanceof BeforeUpgradeAggregateDBFunctionWithOneColumn) {
      throw new IllegalArgumentException(AGGREGATE_FUNCTION_NOT_ALLOWED_IN_SET_MSG);
    }
    mapColumnBase(column, value);
    return this;
  }

  /**
   * Looks the column up by name on the target table, then applies the same checks as the column
   * overload.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder set(String column, Object value) {
    return set(_table.getColumn(column), value);
  }

  /**
   * Assigns a subquery result, as in columnInThisTable = (SELECT selectColumn FROM ...). Both the
   * query and the select column must be non-null. The query must be a BeforeUpgradeSelectBuilder,
   * otherwise the cast fails with ClassCastException.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder set(IBeforeUpgradeColumn columnInThisTable, IBeforeUpgradeQueryableTable subQuery, Object selectColumn) {
    ArgCheck.nonNull(subQuery, "subQuery");
    ArgCheck.nonNull(selectColumn, "selectColumn");
    
    // The cast gives access to the select builder's SELECT rendering, which appendRHS calls when
    // the statement is generated.
    BeforeUpgradeSelectBuilder subQueryAsSelectBuilder = (BeforeUpgradeSelectBuilder)subQuery;
    // Converts the select column into the term placed in the SELECT list; appendRHS later wraps
    // that SELECT in parentheses.
    IQueryableTermRHS selectColumnRHS = BeforeUpgradeSelectBuilder.convertColumnToQueryableTermRHS(subQueryAsSelectBuilder, selectColumn);
    
    set(columnInThisTable, new SubQueryData(subQueryAsSelectBuilder, selectColumnRHS));
    
    return this;
  }
  
  /**
   * Name-based variant: the target column is looked up on this table, while the select column is
   * left to the subquery.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder set(String columnInThisTable, IBeforeUpgradeQueryableTable subQuery, Object selectColumn) {
    return set(_table.getColumn(columnInThisTable), subQuery, selectColumn);
  }

  /**
   * Stores an IncrementData so the SQL reads column = column + n. For example, increment 2 on
   * COUNT yields COUNT = COUNT + 2, with the 2 bound or inline per _useBindVariables.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder increment(IBeforeUpgradeColumn column, int increment) {
    mapColumnBase(column, new IncrementData(increment));
    return this;
  }

  @Override
  public IBeforeUpgradeUpdateBuilder increment(String column, int increment) {
    return increment(_table.getColumn(column), increment);
  }

  /**
   * A date increment is expressed as an AddDaysToDate function over the same column and stored
   * through set like any other value, so it passes the same checks.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder incrementDate(IBeforeUpgradeColumn column, int increment) {
    return set(column, BeforeUpgradeDBFunction.AddDaysToDate(increment, column));
  }

  /**
   * Same as the column overload, but the column is given to AddDaysToDate and to set by name.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder incrementDate(String column, int increment) {
    return set(column, BeforeUpgradeDBFunction.AddDaysToDate(increment, column));
  }

  /**
   * Sets the update-time column, found by the Editable property's name, to the system clock's
   * date-time. The value is taken when this method is called, not when execute runs.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder touchUpdateTime() {
    return set(Editable.UPDATETIME_DYNPROP.getName(), PLDependencies.getSystemClock().getDateTime());
  }

  /**
   * Returns the names of every column assigned so far, as a new read-only set. Two references with
   * the same column name collapse into one entry, and assignments made later are not reflected in
   * the returned set.
   */
  @Override
  public Set<String> getMappedTargetColumns() {
    Set<String> columns = new HashSet<String>(_mappedValues.size());
    
    for (IBeforeUpgradeColumnRefInternal key : _mappedValues.keySet()) {
      columns.add(key.getColumnName());
    }
    
    return Collections.unmodifiableSet(columns);
  }

  /**
   * The builder is its own restriction, so conditions added through the returned object still
   * reach the inner select builder via the forwarding methods below.
   */
  @Override
  public IBeforeUpgradeJoinableRestriction getRestriction() {
    return this;
  }
  
  /**
   * Gives the SQL generators the inner select builder itself, with its joins and predicates.
   */
  BeforeUpgradeSelectBuilder getRestrictionInternal() {
    return _select;
  }

  /**
   * Returned as this for the same reason as getRestriction: joins and conditions must go through
   * this builder's overrides, which refuse derived-table and outer joins.
   */
  @Override
  public IBeforeUpgradeQueryableTable getQueryableTable() {
    return this;
  }

  /**
   * Runs the update and returns the row count reported by the connection. A failure on the
   * open-session path surfaces as a RuntimeException wrapping a TransactionException that wraps
   * the original. A TransactionException from the transaction manager is wrapped the same way, and
   * the profiler frame is popped in every case.
   */
  @Override
  public int execute() {
    // One-element holder: the anonymous transaction cannot assign a local variable but can write
    // into this array, which is read after the transaction finishes. It stays 0 if run never
    // reaches the update.
    final int[] rowCount = new int[1];

    // Pushed before the try so the finally block can always pop it.
    ProfilerFrame profilerFrame = Profiler.push(UPDATE_PROFILER_TAG);

    // This has to be alive while the transaction runs.
    try (@SuppressWarnings("unused") PickNextTableAliasExecutionContext ignore = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
      // The description is attached only when withDescription gave a non-null value.
      if (_descriptionForTheQuery != null) {
        profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
      }
      profilerFrame.setPropertyValue("TableName", _table.getName());
      profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_UPDATE.getCode());

      // All SQL generation and execution happen inside run, so they occur within whichever
      // transaction context is chosen below.
      ActiveUserTransaction transaction = new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          // Must come before generateSQL. Its counterpart cleanupAfterExecute runs in the finally
          // block once the update step has been entered, even when the update fails.
          prepareToExecute();

          // Collects the bind values appended while the SQL is generated; the same list is handed
          // with the SQL to the statement handler.
          ArrayList<ADTValuePair> jdbcTypeValueList = new ArrayList<ADTValuePair>();
          String sql = generateSQL(jdbcTypeValueList);

          //First set the degree of parallelism on the table (if one is being used).
          SetDegreeOfParallelism setDegreeOfParallelism = null;
          AlterSessionParallelDml alterParallelDml = null;
          // The two Oracle settings below are applied before the update and reverted in the
          // finally block only when this flag is true, so the two blocks must stay in step.
          boolean useParallelDml = UpgraderContext.useParallelDml(_parallelDml);
          if (useParallelDml) {
            // The same degree is used for the table setting and for session parallel DML; for
            // example, a configured degree of 4 sets both to 4.
            int degreeOfParallelism = UpgraderContext.getDegreeOfParallelism();
            setDegreeOfParallelism = new SetDegreeOfParallelism(degreeOfParallelism, getTableName());
            setDegreeOfParallelism.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
            alterParallelDml = new AlterSessionParallelDml(degreeOfParallelism);
            alterParallelDml.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
          }
          // Everything after the parallel settings is inside this try, so cleanup and the reversal
          // of those settings run even when the update throws.
          try {
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            // The handler receives the SQL, its bind list and the flag set by withLogSQL; the
            // count it returns becomes execute's result.
            rowCount[0] = connection.executeUpdate(
                new DefaultPreparedUpdateStatementHandler(sql, jdbcTypeValueList, _isLogSQL));
            
            // During an upgrade, a DBTypeListTable being updated requires
            // a special rekey() operation.
            if (Upgrader.isUpgradeInProgress()) {
              // The table's rekey runs only while Upgrader reports an upgrade in progress, only
              // for a DBTypeListTable target, and only after the update returned normally.
              if (getTable().getDatamodelTable() instanceof DBTypeListTable) {
                ((DBTypeListTable)getTable().getDatamodelTable()).rekey();
              }
            }
          } finally {
            // Cleanup runs before the parallel settings are reverted.
            cleanupAfterExecute();
            // When useParallelDml is true both objects were created above, so they are non-null
            // here.
            if (useParallelDml) {
              setDegreeOfParallelism.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
              alterParallelDml.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
            }
          }
        }
      };

      // Inside an open session the body runs directly on that session, and any exception is
      // wrapped in TransactionException; otherwise the transaction manager runs it.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        try {
          transaction.run();
        } catch (Exception e) {
          throw new TransactionException(e);
        }
      } else {
        ServerDependencies.getTransactionManager().execute(transaction);
      }
    } catch (TransactionException e) {
      // Converts the checked TransactionException into an unchecked one, so execute declares no
      // checked exceptions.
      throw new RuntimeException(e);
    } finally {
      Profiler.pop(profilerFrame);
    }

    // Reached only when no exception escaped, and holds the count written inside run.
    return rowCount[0];
  }
  
  /**
   * A plain UPDATE is generated when the inner select builder has no joins; any join switches to
   * the database-specific update-join form.
   */
  private String generateSQL(ArrayList<ADTValuePair> list) {
    if (_select._joins.isEmpty()) {
      return generateSQLForStandardUpdate(list);
    }
    else {
      return generateSQLForUpdateJoin(list);
    }
  }
  
  /**
   * Builds UPDATE table SET c1 = v1, c2 = v2, optionally followed by WHERE. For example, assigning
   * A = 5 and incrementing B by 1 gives UPDATE T SET A = 5, B = B + 1, where each right-hand part
   * is written by appendRHS as a bound or inline term.
   */
  private String generateSQLForStandardUpdate(ArrayList<ADTValuePair> list) {
    StringBuilder sqlText = new StringBuilder("UPDATE ");
    sqlText.append(getTableName()).append(" SET ");

    // List the columns to be updated, separated by commas.
    boolean first = true;
    // The SET order follows the iteration order of _mappedValues.
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : _mappedValues.entrySet()) {
      // The separator is written before every entry except the first, so no trailing comma is
      // left.
      if (first) {
        first = false;
      } else {
        sqlText.append(", ");
      }
      IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      Object value = entry.getValue();
      sqlText.append(targetColumn.getColumnName()).append(" = ");
      appendRHS(sqlText, list, targetColumn, value);
    }
    
    // Append the where clause.
    if (_select.getRestrictionInternal().hasPredicates()) {
      // Reached only when predicates exist; otherwise no WHERE is written and every row of the
      // table is updated. The conditions share the bind list and bind setting used for the SET
      // values.
      sqlText.append(" WHERE ");
      _select.getRestrictionInternal().appendSQLString(sqlText, list, _useBindVariables);
    }

    return sqlText.toString();
  }
  
  /**
   * Picks the join-update generator for the current database type: Oracle, SQL Server and H2 are
   * handled, and any other type throws IllegalStateException. The generator receives the
   * assignments, the bind list and this builder, through which it can reach getRestrictionInternal
   * and the hint checks.
   */
  private String generateSQLForUpdateJoin(ArrayList<ADTValuePair> list) {
    DBType dbType = DBType.getCurrentType();
    IUpdateJoinGenerator updateJoinGenerator;
    switch (dbType) {
      case ORACLE :
        updateJoinGenerator = new UpdateBuilderJoinGeneratorOracle();
        break;
      case SQL_SERVER :    
        updateJoinGenerator = new UpdateBuilderJoinGeneratorMicrosoft();
        break;
      case H2 :
        updateJoinGenerator = new UpdateBuilderJoinGeneratorH2();
        break;
      default :
        throw new IllegalStateException("Unknown database type: " + dbType);
    }

    return updateJoinGenerator.generateSQL(_mappedValues, this, list);
  }
  
  /**
   * Append the right hand side (ie, the fragment at or after the '=' symbol) of the update statement.<p>
   * The right side may be:
   * <ul>
   *   <li>the literal value of a column, (i.e.  'x' in 'table_x.foo = x')
   *   <li>a sub-query (i.e.  '(select foo from table2)' in 'table1.foo = (select foo from table2)')
   *   <li>an increment (i.e.  'table_x.foo + 1' in 'table_x.foo = table_x.foo + 1')
   *   <li>or other values.
   * </ul>
   * @param stringBuilder the stringBuilder for generating the query.
   * @param list the collection to add bind variables to.
   * @param targetColumn the column to be updated in 'this' table. (ie, 'table_x.foo')
   * @param value the RHS value of the update.  See list above of possible types.
   */
  void appendRHS(StringBuilder stringBuilder, ArrayList<ADTValuePair> list, IBeforeUpgradeColumnRefInternal targetColumn, Object value) {
    // The wrapper types are tested before the last branch, which would otherwise write them as
    // ordinary values typed by the target column's JDBC type.
    if (value instanceof IncrementData) {
      // Writes the target column itself, so the increment reads the row's current value.
      targetColumn.appendSQLString(stringBuilder, list, _useBindVariables);
      stringBuilder.append(" + ");
      // The increment is always written as an INTEGER term.
      TermSQLStringUtil.appendQueryString(stringBuilder, ((IncrementData)value)._increment, GWJdbcType.INTEGER, list, _useBindVariables);
    }
    else if (value instanceof SubQueryData) {
      SubQueryData queryData = (SubQueryData)value;
      // The parentheses make the SELECT a scalar subquery, and its bind values go into the same
      // list as the rest of the statement.
      stringBuilder.append("(");
      queryData._subQuery.appendSQLStringForSELECT(stringBuilder, list, queryData._selectColumn);
      stringBuilder.append(")");
    }
    else if (value instanceof IBeforeUpgradeColumnRefInternal) {
      IBeforeUpgradeColumnRefInternal columnSource = (IBeforeUpgradeColumnRefInternal) value;
      // A source column is written as SQL text with no bind values, copying another column's value
      // into the target.
      columnSource.appendSQLString(stringBuilder);
    }
    else if (value instanceof SpatialPointUpdateData) {
      // Build a spatial point from the longitude and latitude columns.
      SpatialPointUpdateData data = (SpatialPointUpdateData) value;
      // The point-building SQL comes from the current database's support object, given the two
      // column references.
      DatabaseDependencies.getDatabase().getDBSupport().appendSpatialPointCreation(stringBuilder, data.getLongitudeColumn(), data.getLatitudeColumn());
    }
    else {
      // Any other value is written by TermSQLStringUtil using the target column's JDBC type, bound
      // or inline according to _useBindVariables.
      TermSQLStringUtil.appendQueryString(stringBuilder, value, targetColumn.getJdbcType(), list, _useBindVariables);
    }
  }

  /**
   * The description is only used as the QueryDescription profiler property in execute.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withDescription(String descriptionForTheQuery) {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  /**
   * Passed to the prepared statement handler when execute runs.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withLogSQL(boolean logSQL) {
    _isLogSQL = logSQL;
    return this;
  }

  /**
   * Applies to the SET values and WHERE conditions written by this builder.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withUseBindVariables(boolean useBindVariables) {
    _useBindVariables = useBindVariables;
    return this;
  }

  /**
   * Passing false here cannot disable a merge hint switched on in UpgraderContext, because
   * isUseMergeHintSetOrConfigured ORs both sources.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withUseMergeHintOnOracle(final boolean useHint) {
    _useMergeHint = useHint;
    
    return this;
  }
  
  /**
   * True when either this builder or the active upgrader context asks for the hint.
   */
  final boolean isUseMergeHintSetOrConfigured() {
    return _useMergeHint || UpgraderContext.getActiveContext().isUpdateJoinUseMergeHintConfigured();
  }

  @Override
  public IBeforeUpgradeUpdateBuilder withOrderedHintOnOracle(final boolean useHint) {
    _orderedHint = useHint;
    
    return this;
  }
  
  /**
   * Uses the same OR rule as the merge hint: the builder flag or the active context's
   * configuration.
   */
  final boolean isOrderedHintSetOrConfigured() {
    return _orderedHint || UpgraderContext.getActiveContext().isUpdateJoinOrderedHintConfigured();
  }
  
  /**
   * Tables accumulate in a set, so adding the same table twice has no further effect, and this
   * class offers no way to remove one.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withUseNlHintOnOracle(IBeforeUpgradeQueryableTable table) {
    _useNlHint.add(table);
    return this;
  }

  /**
   * Stores a non-null choice, which execute passes to UpgraderContext.useParallelDml in place of
   * the null default.
   */
  @Override
  public IBeforeUpgradeUpdateBuilder withParallelDml(boolean useParallelDml) {
    _parallelDml = useParallelDml;
    return this;
  }

  /**
   * True when any table was named through withUseNlHintOnOracle or the context configures the
   * hint; it does not say which tables.
   */
  final boolean isUseNlHintSetOrConfigured() {
    return !_useNlHint.isEmpty() || UpgraderContext.getActiveContext().isUpdateJoinUseNlHintConfigured();
  }

  /**
   * Checks only the tables named on this builder; the context configuration is not consulted here,
   * despite the shared name.
   */
  final boolean isUseNlHintSetOrConfigured(IBeforeUpgradeQueryableTable table) {
    return _useNlHint.contains(table);
  }

  /**
   * Every restriction method from here through not forwards to the inner select builder and
   * returns this builder, so chained calls keep adding conditions to the same WHERE clause.
   */
  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop operator, Object value) {
    _select.compare(column, operator, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Relop operator, Object value) {
    _select.compare(column, operator, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop operator, Object value) {
    _select.compare(function, operator, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef ref, Relop operator, Object value) {
    _select.compare(ref, operator, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range) {
    _select.compare(column, range);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Range range) {
    _select.compare(column, range);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range) {
    _select.compare(function, range);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef ref, Range range) {
    _select.compare(ref, range);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object value1, Object value2) {
    _select.between(column, value1, value2);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction between(String column, Object value1, Object value2) {
    _select.between(column, value1, value2);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object value1, Object value2) {
    _select.between(function, value1, value2);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef ref, Object value1, Object value2) {
    _select.between(ref, value1, value2);
    return this;
  }
  
  /**
   * IN and NOT IN lists, in varargs or collection form, are handled entirely by the inner select
   * builder, including what an empty list produces.
   */
  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    _select.compareIn(column, values);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Object... values) {
    _select.compareIn(column, values);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef ref, Object... values) {
    _select.compareIn(ref, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    _select.compareIn(column, values);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Collection<?> values) {
    _select.compareIn(column, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef ref, Collection<?> values) {
    _select.compareIn(ref, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    _select.compareNotIn(column, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Object... values) {
    _select.compareNotIn(column, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef ref, Object... values) {
    _select.compareNotIn(ref, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    _select.compareNotIn(column, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values) {
    _select.compareNotIn(column, values);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef ref, Collection<?> values) {
    _select.compareNotIn(ref, values);
    return this;
  }

  /**
   * Pattern conditions for startsWith and contains are likewise built by the inner select builder
   * from the given string.
   */
  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value) {
    _select.startsWith(column, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(String column, String value) {
    _select.startsWith(column, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef ref, String value) {
    _select.startsWith(ref, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value) {
    _select.contains(column, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction contains(String column, String value) {
    _select.contains(column, value);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef ref, String value) {
    _select.contains(ref, value);
    return this;
  }

  /**
   * Subselect conditions, whether with an InOperation or a Relop and with a column, name, function
   * or reference on either side, are built by the inner select builder; the subquery is not cast
   * or checked here.
   */
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;  
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return this;  
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo,
      IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return this;  
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _select.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;  
  }

  /**
   * The boolean combinators also go to the inner select builder, so the grouping they create
   * applies to its predicate list.
   */
  @Override
  public IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp) {
    _select.and(exp);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp) {
    _select.or(exp);
    return this;
  }

  @Override
  public IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp) {
    _select.not(exp);
    return this;
  }
  
  /**
   * Without an explicit column in the other table, the join uses that table's column named ID.
   */
  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    return join(columnInThisTable, otherTable, "ID");
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    // The name-based join overloads look the column up on this builder's table before delegating.
    return join(getTable().getColumn(columnInThisTable), otherTable);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    // The join is added through the inner select builder, whose _joins list decides in generateSQL
    // whether the update-join form is used.
    return _select.join(columnInThisTable, otherTable, columnInOtherTable);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return join(columnInThisTable, otherTable, otherTable.getColumn(columnInOtherTable));
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return join(getTable().getColumn(columnInThisTable), otherTable, columnInOtherTable);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return join(getTable().getColumn(columnInThisTable), otherTable, otherTable.getColumn(columnInOtherTable));
  }
  
  /**
   * Joins to a derived table always throw, whichever overload is used.
   */
  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_JOIN_TO_DERIVED_TABLE);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_JOIN_TO_DERIVED_TABLE);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_JOIN_TO_DERIVED_TABLE);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_JOIN_TO_DERIVED_TABLE);
  }

  /**
   * Every left outer join overload throws before anything is recorded.
   */
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable,
      IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery,
      IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
  
  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    throw new IllegalStateException(ERROR_MESSAGE_LEFT_OUTER_JOIN);
  }
}
