/*
 * Builds and runs read-only SELECT statements against one table during a database upgrade, with
 * optional joins, WHERE and HAVING restrictions, GROUP BY, ORDER BY, DISTINCT and one UNION, UNION
 * ALL or INTERSECT with a second builder. Configuration calls change the builder and return it,
 * and the SQL text is assembled only when rowFound(), read() or a generate or append method runs.
 * The select list is written first, then appendCoreStatement adds FROM, joins, WHERE, GROUP BY,
 * HAVING, the set operation and ORDER BY, in that order. Joined queries are other builders kept in
 * _joins, and their restrictions are lifted into this query's WHERE clause. Execution opens an
 * alias execution context, runs the statement in a BootstrapTransaction, reusing an open session
 * when there is one, and records profiling properties.
 */
package com.elnovio.pl.system.database.upgrade;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.QueryDebugUtil;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeDerivedTableColumn;
import gw.api.database.upgrade.before.BeforeUpgradeOrderBy;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

import typekey.SQLStatementType;

/**
 * Serves both as the select builder and as the WHERE restriction callers add predicates to: each
 * compare, between, compareIn, startsWith, contains and subselect method forwards to _restriction
 * and returns this builder.
 */
class BeforeUpgradeSelectBuilder implements IBeforeUpgradeSelectBuilder, IQueryableTable {
  /**
   * Profiler tags that label the frames pushed by read() and rowFound(), so the two kinds of
   * execution are timed separately.
   */
  private static final ProfilerTag READ_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteRead");
  private static final ProfilerTag ROW_FOUND_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteRowFound");

  /**
   * Table named in the FROM clause; getColumnRef rejects any column whose table is not this exact
   * instance.
   */
  private final BeforeUpgradeTableInternalImplDoNotUse _table;
  /**
   * Optional label recorded as the QueryDescription profiler property; while null, nothing is
   * recorded.
   */
  private String _descriptionForTheQuery;
  /**
   * When true, the generated SQL and its value pairs are passed to QueryDebugUtil.logSQL before
   * execution.
   */
  private boolean _isLogSQL;
  /**
   * Whether the SELECT should contain DISTINCT.
   */
  private boolean _withDistinct;

  /**
   * Supplies this query's table alias, either generated once per builder or fixed to the alias
   * given to the constructor; the FROM item and the join text write it through this supplier.
   */
  protected final TableAliasSupplier _aliasSupplier;
  /**
   * WHERE predicates of this query; when this builder is joined into another one, the outer query
   * copies these predicates into its own WHERE clause instead of the ON clause.
   */
  private final BeforeUpgradeRestriction _restriction;
  /**
   * HAVING predicates, reached through having(); SQL generation throws if any exist while no GROUP
   * BY is set.
   */
  private final BeforeUpgradeRestriction _havingRestriction;
  /**
   * Null until orderBy() is called; any later orderBy() call throws once this is non-null, even if
   * the first call passed an empty array.
   */
  private BeforeUpgradeOrderBy[] _columnsToOrderBy;
  /**
   * Builders joined to this one, in the order the join calls were made; the join SQL is written in
   * that order.
   */
  final List<JoinInfo> _joins;
  /**
   * GROUP BY column references; when non-empty, every non-function select column must appear here,
   * and the generator used by read() rejects DISTINCT.
   */
  private IBeforeUpgradeColumnRefInternal[] _groupBys;
  /**
   * Select list kept across calls: set by columnsToFetch() or by any read or generate call given
   * columns, and reused when a later call passes none.
   */
  private Object[] _selectColumnExpressions;

  /**
   * SQL keyword text for each supported set operation, written between this query and the second
   * builder.
   */
  private enum SetOperation {
    UNION("UNION"),
    UNION_ALL("UNION ALL"),
    INTERSECT("INTERSECT");

    private final String _sqlText;

    SetOperation(String sqlText) {
      _sqlText = sqlText;
    }

    public String getSqlText() {
      return _sqlText;
    }
  }

  /**
   * Set together with the second builder by setSetOperation; both stay null when no set operation
   * is used, and once set neither can be replaced.
   */
  private SetOperation _setOperation = null;
  private IBeforeUpgradeSelectBuilder _setOperationBeforeUpgradeSelectBuilder;

  /**
   * Creates a builder whose alias is generated on first use from the table name and the shared
   * suffix counter.
   */
  public BeforeUpgradeSelectBuilder(BeforeUpgradeTableInternalImplDoNotUse table) {
    this(table, null);
  }

  protected BeforeUpgradeSelectBuilder(BeforeUpgradeTableInternalImplDoNotUse table, String tableAlias) {
    _table = table;
    _descriptionForTheQuery = null;
    _isLogSQL = false;
    // A null alias selects lazy generation; any other value is wrapped by TableAliasSuppliers.of
    // and used as given.
    if (tableAlias == null) {
      _aliasSupplier = new PickNextTableAliasSupplier();
    } else {
      _aliasSupplier = TableAliasSuppliers.of(tableAlias);
    }
    // Both restrictions receive this builder when they are created.
    _restriction = new BeforeUpgradeAndRestriction(this);
    _havingRestriction = new BeforeUpgradeAndRestriction(this);
    _columnsToOrderBy = null;
    _joins = new ArrayList<>();
  }


  /**
   * Returns this builder rather than _restriction, so predicates added through it pass through the
   * delegating methods, and column references are checked by ColumnRefUtil before being stored.
   */
  IBeforeUpgradeRestriction getRestriction() {
    return this;
  }

  /**
   * Gives BeforeUpgradeRestriction instances direct access to the underlying restriction object.
   */
  BeforeUpgradeRestriction getRestrictionInternal() {
    return _restriction;
  }

  /**
   * Returns a one-element list holding a reference to the ID column; getColumnRef throws
   * IllegalArgumentException when the table has no existing ID column.
   */
  IBeforeUpgradeColumnRefInternal[] getUniqueRowListForRowNumFunction() {
    return new IBeforeUpgradeColumnRefInternal[]{getColumnRef("ID")};
  }

  /**
   * Affects only profiling; passing null stops the description from being recorded.
   */
  public IBeforeUpgradeSelectBuilder withDescription(String descriptionForTheQuery) {
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  public BeforeUpgradeTableInternalImplDoNotUse getTable() {
    return _table;
  }

  public TableAliasSupplier getTableAliasSupplier() {
    return _aliasSupplier;
  }

  /**
   * Resolves the name on _table and then applies the same existence and ownership checks as the
   * column overload.
   */
  public IBeforeUpgradeColumnRefInternal getColumnRef(String columnName) {
    return getColumnRef(_table.getColumn(columnName));
  }

  /**
   * Builds a new term on every call instead of caching one. Throws IllegalArgumentException if the
   * column does not exist or belongs to another table instance, and the cast expects each accepted
   * column to be a BeforeUpgradeColumnImpl.
   */
  public IBeforeUpgradeColumnRefInternal getColumnRef(IBeforeUpgradeReadOnlyColumn column) {
    if (!column.exists()) {
      throw new IllegalArgumentException("Column " + column.getName() + " on table " + column.getTable().getName() + " does not exist.");
    }
    // Identity comparison: a column object from a different table instance is rejected even if the
    // table names are equal.
    if (column.getTable() != _table) {
      throw new IllegalArgumentException("Column " + column.getName() + " is on table " + column.getTable().getName() + ".  It should be on table " + _table.getName());
    }
    return new ColumnQueryableTerm((BeforeUpgradeColumnImpl) column, this);
  }

  /**
   * Only controls whether the SQL is passed to the debug logger; it does not change the statement.
   */
  public IBeforeUpgradeSelectBuilder withLogSQL(boolean logSQL) {
    _isLogSQL = logSQL;
    return this;
  }

  /**
   * DISTINCT is written by every select-generating path here except rowFound(), whose inner SELECT
   * is a fixed constant.
   */
  public IBeforeUpgradeSelectBuilder withDistinct(boolean withDistinct) {
    _withDistinct = withDistinct;
    return this;
  }

  /**
   * Reports whether the query matches at least one row by running a wrapped query that fetches at
   * most one row, so no select list is needed and ORDER BY is refused. Example: for table T with
   * one WHERE predicate, the inner text is SELECT 1 as x FROM T alias WHERE ..., which is limited
   * to one row with the database-specific syntax and wrapped as SELECT 1 FROM (...) counttable.
   */
  public boolean rowFound() {
    // The frame is popped in the finally block, so it is balanced even when building or running
    // the query throws.
    ProfilerFrame profilerFrame = Profiler.push(ROW_FOUND_PROFILER_TAG);
    try {
      //noinspection AutoCloseableResource
      try (PickNextTableAliasExecutionContext executionContext = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
        logProfilingInfo(profilerFrame);

        //outer add the adt value pair list where the bind values will go
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT 1 as x"); // select value does not matter
        // Filled while the statement text is built; the same list is later given to the statement
        // handler and the debug logger.
        List<ADTValuePair> adtValuePairList = new ArrayList<>();
        // Passing true makes appendCoreStatement throw IllegalArgumentException if an ORDER BY has
        // been set; joins and any set operation are still written.
        appendCoreStatement(stringBuilder, adtValuePairList, true);

        // Only the outer SELECT receives the parallel hint; the inner statement is handed to the
        // row-limit helper as plain text.
        StringBuilder countBuilder = new StringBuilder("SELECT ");
        //insert PARALLEL hint for Oracle if upgrade
        addOracleParallelHint(countBuilder);
        //limit the results to 1 (abstracts db specific syntax)
        countBuilder.append("1 FROM (")
                .append(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().getSelectLimitedByRowCount(stringBuilder.toString(), 1))
                .append(") counttable");
        // Captured by the transaction lambda below, which requires a final local.
        final String sql = countBuilder.toString();
        QueryDebugUtil.logSQL(_isLogSQL, sql, adtValuePairList);

        // One-element array so the lambda, which cannot assign a captured local, can pass its
        // result back.
        final boolean[] found = new boolean[1];
        // The lambda is only the transaction body; it looks up the active connection when the
        // transaction runs, not when it is built.
        BootstrapTransaction transaction = new BootstrapTransaction(() -> {
          ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
          PreparedSelectStatementHandler stmtHandler = new PreparedSelectByADTValuePairListHandler(sql, adtValuePairList, 1);
          GenericRowHandler rowHandler = new GenericRowHandler(GWJdbcType.INTEGER);
          connection.executeQuery(stmtHandler, rowHandler);
          List<Object[]> results = rowHandler.getResults();
          // A null result list counts as empty, so both cases yield false.
          found[0] = results != null && results.size() > 0;
        });
        // Runs in the current session when one is open, otherwise in a new transaction; see
        // executeTransaction.
        executeTransaction(transaction);
        return found[0];
      }
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Runs the query and returns one Object[] per row, read with each select column's JDBC type.
   * With no arguments it reuses the stored select list and throws IllegalStateException if there
   * is none; with arguments it replaces the stored list, which later calls will reuse.
   */
  public List<Object[]> read(Object ... columnsToFetch) {
    if (ArrayUtils.isEmpty(columnsToFetch)) {
      if (ArrayUtils.isEmpty(_selectColumnExpressions)) {
        throw new IllegalStateException("Please specify at least one column.");
      }
    } else {
      _selectColumnExpressions = columnsToFetch;
    }

    ProfilerFrame profilerFrame = Profiler.push(READ_PROFILER_TAG);
    try {
      //noinspection AutoCloseableResource
      try (PickNextTableAliasExecutionContext executionContext = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
        logProfilingInfo(profilerFrame);

        //outer add the adt value pair list where the bind values will go
        List<GWJdbcType> jdbcTypes = new ArrayList<>(_selectColumnExpressions.length);
        // Receives the value pairs during generation; the same list is then given to the statement
        // handler and to the debug logger.
        List<ADTValuePair> adtValuePairList = new ArrayList<>();
        // Generation adds one type per listed column, in order, widening INTEGER to BIGINT, and
        // may add null when a term has no type.
        final String sql = generateQueryButDontExecute(jdbcTypes, adtValuePairList, _selectColumnExpressions);
        QueryDebugUtil.logSQL(_isLogSQL, sql, adtValuePairList);
        GWJdbcType[] jdbcTypesArray = jdbcTypes.toArray(new GWJdbcType[jdbcTypes.size()]);

        // verify
        for (int i = 0; i < jdbcTypesArray.length; i++) {
          // Any null type stops the call before execution. The reported position is 1-based, so a
          // missing type on the first column reports position 1, and DB functions get a message
          // saying their type has to be given.
          GWJdbcType jdbcType = jdbcTypesArray[i];
          if (jdbcType == null) {
            if (_selectColumnExpressions[i] instanceof IBeforeUpgradeDBFunction) {
              throw new IllegalStateException("GWJdbcType must be specified for db function at position " + (i + 1));
            } else {
              throw new IllegalStateException("GWJdbcType could not be determined for column at position " + (i + 1));
            }
          }
        }

        // Created outside the lambda so the rows it collects can still be read after the
        // transaction finishes.
        final GenericRowHandler rowHandler = new GenericRowHandler(jdbcTypesArray);
        BootstrapTransaction transaction = new BootstrapTransaction(() -> {
          ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
          PreparedSelectStatementHandler stmtHandler = new PreparedSelectByADTValuePairListHandler(sql, adtValuePairList, 1);
          connection.executeQuery(stmtHandler, rowHandler);
        });
        executeTransaction(transaction);
        return rowHandler.getResults();
      }
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Avoids starting a second transaction: with an open session the work runs directly and any
   * exception is wrapped in TransactionException, otherwise the transaction manager runs it.
   */
  private void executeTransaction(BootstrapTransaction transaction) throws TransactionException {
    if (ServerDependencies.getTransactionManager().isSessionOpen()) {
      try {
        transaction.run();
      } catch (Exception e) {
        throw new TransactionException(e);
      }
    } else {
      ServerDependencies.getTransactionManager().execute(transaction);
    }
  }

  /**
   * Sets QueryDescription and TableName only when they are present, and always marks the statement
   * type as SELECT.
   */
  private void logProfilingInfo(ProfilerFrame profilerFrame) {
    if (_descriptionForTheQuery != null) {
      profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
    }
    if (_table != null) {
      profilerFrame.setPropertyValue("TableName", _table.getName());
    }
    profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_SELECT.getCode());
  }

  /**
   * Returns the SQL text for the stored or given select list without running it, and updates the
   * stored list the same way read() does. Unlike the private overload used by read(), it adds no
   * parallel hint and does not check GROUP BY against DISTINCT. The second builder of a set
   * operation is rendered through this method.
   */
  public String generateQueryButDontExecute(Object ... columnsToFetch) {
    //noinspection AutoCloseableResource
    try (PickNextTableAliasExecutionContext executionContext = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
      if (ArrayUtils.isEmpty(columnsToFetch)) {
        if (ArrayUtils.isEmpty(_selectColumnExpressions)) {
          throw new IllegalStateException("Please specify at least one column.");
        }
      } else {
        _selectColumnExpressions = columnsToFetch;
      }

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder
              .append("SELECT ")
              .append(_withDistinct ? "DISTINCT " : "");
      // Local lists only: appendSelectList needs somewhere to put types and value pairs, but this
      // method returns just the text.
      ArrayList<GWJdbcType> jdbcTypes = new ArrayList<>();
      ArrayList<ADTValuePair> adtValuePairList = new ArrayList<>();
      appendSelectList(stringBuilder, jdbcTypes, adtValuePairList, false, _selectColumnExpressions);
      appendCoreStatement(stringBuilder, adtValuePairList);
      return stringBuilder.toString();
    }
  }

  /**
   * Stores the select list for later calls that pass no columns; this is one way to give the
   * second builder of a set operation its columns, since it is rendered with none. An empty or
   * absent list throws IllegalStateException.
   */
  public void columnsToFetch(Object... columnsToFetch) {
    if (ArrayUtils.isEmpty(columnsToFetch)) {
      throw new IllegalStateException("Please specify at least one column.");
    }
    _selectColumnExpressions = columnsToFetch;
  }

  /**
   * Builds the SQL that read() executes and fills jdbcTypes and adtValuePairList for the caller;
   * unlike the public overload it leaves the stored select list alone.
   */
  private String generateQueryButDontExecute(List<GWJdbcType> jdbcTypes, List<ADTValuePair> adtValuePairList, Object ... columnsToFetch) {
    //noinspection AutoCloseableResource
    try (PickNextTableAliasExecutionContext executionContext = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
      StringBuilder stringBuilder = new StringBuilder();
      // DISTINCT combined with GROUP BY is refused with IllegalArgumentException before any text
      // is built.
      if (!ArrayUtils.isEmpty(_groupBys) && _withDistinct) {
        throw new IllegalArgumentException("Query uses GROUP BY and DISTINCT");
      }
      stringBuilder.append("SELECT ");
      // An Oracle hint must directly follow the SELECT keyword, so it is written before DISTINCT.
      addOracleParallelHint(stringBuilder);
      stringBuilder.append(_withDistinct ? "DISTINCT " : "");
      appendSelectList(stringBuilder, jdbcTypes, adtValuePairList, false, columnsToFetch);
      appendCoreStatement(stringBuilder, adtValuePairList);
      return stringBuilder.toString();
    }
  }

  private void addOracleParallelHint(StringBuilder stringBuilder) {
    //add PARALLEL hint for Oracle if upgrade
    if (DBType.getCurrentType().isOracle() && Upgrader.isUpgradeInProgress()) {
      if (UpgraderContext.getActiveContext().useParallelQuery()) {
        stringBuilder.append("/*+ PARALLEL ");
        int degreeOfParallelism = UpgraderContext.getDegreeOfParallelism();
        if (degreeOfParallelism != 0) {
          stringBuilder.append("(").append(degreeOfParallelism).append(")");
        }
        stringBuilder.append(" */ ");
      }
    }
  }

  /**
   * Writes the comma-separated select list and records one JDBC type per column in jdbcTypes. With
   * a GROUP BY, each non-function column must match a distinct group-by column name: matches are
   * removed from a working set, so with groupBy(A, B) selecting A, B and a function succeeds,
   * while selecting A twice fails on the second A because it was already removed.
   */
  private void appendSelectList(
    StringBuilder stringBuilder, List<GWJdbcType> jdbcTypes, List<ADTValuePair> adtValuePairList, boolean useBindVariables, Object ... columnsToFetch) {

    // The working set holds group-by column names, and each select term is matched against it by
    // its display name.
    boolean hasGroupBy = !ArrayUtils.isEmpty(_groupBys);
    Set<String> groupBys;
    if (hasGroupBy) {
      groupBys = new HashSet<>();
      for (IBeforeUpgradeColumnRefInternal groupBy : _groupBys) {
        groupBys.add(groupBy.getColumnName());
      }
    } else {
      groupBys = Collections.emptySet();
    }
    // A lone "*" is written as it is, skips the GROUP BY check and adds nothing to jdbcTypes.
    if (columnsToFetch.length == 1 && columnsToFetch[0] instanceof String && columnsToFetch[0].equals("*")) {
      /**
       * Use "*" rather than listing the columns of the table, since some or all the select columns may come from
       * tables/query results other than _table.
       */
      stringBuilder.append("*");
    } else {
      for (int i = 0; i < columnsToFetch.length; i++) {
        if (i > 0) {
          stringBuilder.append(", ");
        }
        // Names, columns, column references, DB functions and derived-table columns are all turned
        // into one term type here; any other value throws IllegalArgumentException.
        IQueryableTermRHS columnQueryableTermRHS = convertColumnToQueryableTermRHS(this, columnsToFetch[i]);
        // DB function terms are exempt from the group-by membership check.
        if (hasGroupBy && !(columnQueryableTermRHS instanceof IBeforeUpgradeDBFunction)) {
          boolean removed = groupBys.remove(columnQueryableTermRHS.getDisplayName());
          if (!removed) {
            throw new IllegalArgumentException("A GROUP BY is specified but the select column " + columnQueryableTermRHS.getDisplayName() + " is not part of the group by list.");
          }
        }
        columnQueryableTermRHS.appendSQLString(stringBuilder, adtValuePairList, useBindVariables);

        // INTEGER is widened to BIGINT before being recorded, so the row handler receives BIGINT
        // for integer columns.
        GWJdbcType jdbcType = columnQueryableTermRHS.getJdbcType();
        if (jdbcType == GWJdbcType.INTEGER) {
          jdbcType = GWJdbcType.BIGINT;
        }
        jdbcTypes.add(jdbcType);
      }
    }
  }

  /**
   * The order of the checks matters: a value that is already a column reference is used directly
   * before the broader column interfaces are tried, and a derived-table column is unwrapped and
   * converted again by recursion.
   */
  protected static IQueryableTermRHS convertColumnToQueryableTermRHS(BeforeUpgradeSelectBuilder selectBuilder, Object selectColumn) {
    IQueryableTermRHS selectColumnRHS;
    if (selectColumn instanceof IBeforeUpgradeColumnRefInternal) {
      selectColumnRHS = (IBeforeUpgradeColumnRefInternal) selectColumn;
    } else if (selectColumn instanceof IBeforeUpgradeColumn) {
      final IBeforeUpgradeColumn column = (IBeforeUpgradeColumn) selectColumn;
      // verifyColumn throws IllegalArgumentException for a missing column or one from another
      // table before any reference is built.
      verifyColumn(column, selectBuilder.getTable());
      selectColumnRHS = selectBuilder.getColumnRef(column);
    } else if (selectColumn instanceof String) {
      // Names are looked up on the builder's own table, never on joined tables.
      selectColumnRHS = selectBuilder.getColumnRef((String) selectColumn);
    } else if (selectColumn instanceof BeforeUpgradeDBFunctionWithOneColumn) {
      ((BeforeUpgradeDBFunctionWithOneColumn) selectColumn).setColumnRef(selectBuilder);
      // The function object itself received this builder through setColumnRef on the previous line
      // before being used as a term.
      selectColumnRHS = (IQueryableTermRHS) selectColumn;
    }else if (selectColumn instanceof BeforeUpgradeDBFunctionWithExpressionList) {
      // Functions over an expression list are used as they are, without being handed the builder.
      selectColumnRHS = (BeforeUpgradeDBFunctionWithExpressionList) selectColumn;
    } else if (selectColumn instanceof BeforeUpgradeDerivedTableColumn) {
      final BeforeUpgradeDerivedTableColumn derivedTableColumn = (BeforeUpgradeDerivedTableColumn) selectColumn;
      final IBeforeUpgradeReadOnlyColumn column = derivedTableColumn.getColumn();
      // The underlying column goes through the same conversion, so it must be one of the kinds
      // accepted above.
      selectColumnRHS = convertColumnToQueryableTermRHS(selectBuilder, column);
    } else {
      throw new IllegalArgumentException("Unknown selectColumn " + selectColumn + " of type " + selectColumn.getClass().getName());
    }
    return selectColumnRHS;
  }

  /**
   * Same checks as getColumnRef, with quoted names in the messages; it returns normally only for
   * an existing column whose table is exactly the given instance.
   */
  protected static void verifyColumn(IBeforeUpgradeReadOnlyColumn column, BeforeUpgradeTableInternalImplDoNotUse table) {
    if (!column.exists()) {
      throw new IllegalArgumentException("Column \"" + column.getName() + "\" on table \"" + column.getTable().getName() + "\" does not exist.");
    } else if (column.getTable() != table) {
      throw new IllegalArgumentException("Column \"" + column.getName() + "\" is on table \"" + column.getTable().getName() + "\".  It should be on table " + table.getName() + ".");
    }
  }

  /**
   * Default form for full SELECT statements, where ORDER BY is allowed.
   */
  private void appendCoreStatement(
    StringBuilder stringBuilder, List<ADTValuePair> list) {
    appendCoreStatement(stringBuilder, list, false);
  }

  /**
   * Appends the FROM, JOIN, WHERE, GROUP BY, HAVING, set operation and ORDER BY parts of the statement.
   *
   * @param quickExecute true when building the statement for rowFound(), which does not allow an ORDER BY
   */
  private void appendCoreStatement(StringBuilder stringBuilder,
                                   List<ADTValuePair> list, boolean quickExecute) {
    // Every restriction and join predicate in the core statement is written with bind-variable use
    // turned off.
    boolean useBindVariable = false;
    stringBuilder.append(" FROM ");
    appendTable(stringBuilder, list);
    stringBuilder.append(" ");
    // The alias follows the table name after a space, giving the FROM item the name its column
    // references use.
    _aliasSupplier.appendTableAlias(stringBuilder);
    // Joins have to be written before WHERE; the call returns the predicates of joined builders,
    // which go into WHERE rather than into the ON clauses.
    List<IBeforeUpgradePredicate> predicatesFromJoin = appendJoinText(stringBuilder, list);
    this.appendRestrictions(stringBuilder, list, "WHERE", useBindVariable);

    //We might have different predicates to add from the joins. Since joins can nest, we might not have any
    //predicates from the base query
    if (!predicatesFromJoin.isEmpty()) {
      // Join predicates are ANDed onto this query's own WHERE predicates, or open the WHERE clause
      // when it has none. Example: own predicate p and joined predicate q give WHERE p AND q,
      // while no own predicates give WHERE q. For a left outer join, such a predicate in WHERE
      // also drops rows where the joined table had no match unless it accepts NULL.
      if (_restriction.hasPredicates()) {
        stringBuilder.append(" AND ");
      } else {
        stringBuilder.append(" WHERE ");
      }
      BeforeUpgradeRestriction.appendSQLString(predicatesFromJoin, "AND", stringBuilder, list, useBindVariable);
    }
    // GROUP BY columns are written in the order groupBy() received them.
    if (!ArrayUtils.isEmpty(_groupBys)) {
      stringBuilder.append(" GROUP BY ");
      boolean first = true;
      for (IBeforeUpgradeColumnRefInternal groupBy : _groupBys) {
        if (first) {
          first = false;
        } else {
          stringBuilder.append(", ");
        }
        groupBy.appendSQLString(stringBuilder);
      }
    }
    // HAVING follows GROUP BY and throws IllegalStateException when having predicates exist
    // without a GROUP BY.
    this.appendHavingRestrictions(stringBuilder, list);

    // The second builder renders its whole SELECT, including its own set operation, so a.union(b)
    // followed by b.union(c) gives a UNION b UNION c. Its select list has to be stored already,
    // since it is rendered with no columns, and it must be a BeforeUpgradeSelectBuilder because of
    // the cast below.
    if (_setOperationBeforeUpgradeSelectBuilder != null) {
      assert _setOperation != null;
      // Only the first SELECT may carry an ORDER BY; it is written after the set operation, so it
      // orders the combined result.
      if (!ArrayUtils.isEmpty(((BeforeUpgradeSelectBuilder) _setOperationBeforeUpgradeSelectBuilder)._columnsToOrderBy)) {
        throw new IllegalStateException("Cannot define ORDER BY on a SELECT which is not the first SELECT in a set operation.");
      }

      stringBuilder.append(" ")
              .append(_setOperation.getSqlText())
              .append(" ")
              .append(_setOperationBeforeUpgradeSelectBuilder.generateQueryButDontExecute());
    }

    if (!ArrayUtils.isEmpty(_columnsToOrderBy)) {
      // rowFound() wraps this text in a derived table limited to one row, so an ORDER BY is
      // refused there.
      if (quickExecute) {
        throw new IllegalArgumentException("Cannot execute rowFound() with an ORDER BY");
      }
      stringBuilder.append(" ORDER BY ");
      boolean first = true;
      for (BeforeUpgradeOrderBy orderBy : _columnsToOrderBy) {
        if (first) {
          first = false;
        } else {
          stringBuilder.append(", ");
        }

        IQueryableTermLHS orderByColumnRef;
        final Object orderByColumn = orderBy.getColumn();
        // Order-by entries may be column names or columns of this table, both resolved and checked
        // through getColumnRef, or ready-made terms used as they are; anything else throws
        // IllegalStateException.
        if (orderByColumn instanceof String) {
          orderByColumnRef = getColumnRef(((String) orderByColumn));
        } else if (orderByColumn instanceof IBeforeUpgradeColumn) {
          orderByColumnRef = getColumnRef((IBeforeUpgradeColumn) orderByColumn);
        } else if (orderByColumn instanceof IQueryableTermLHS) {
          orderByColumnRef = (IQueryableTermLHS) orderByColumn;
        } else {
          throw new IllegalStateException("Order By column of unknown type: " + orderByColumn.getClass());
        }
        orderByColumnRef.appendSQLString(stringBuilder);
        // Only descending order is written explicitly; any other order relies on the SQL default,
        // ascending.
        if (orderBy.getOrder() == BeforeUpgradeOrderBy.Order.DESCENDING) {
          stringBuilder.append(" DESC");
        }
      }
    }
  }

  /**
   * Writes the FROM item; the list parameter lets an override add value pairs, while this version
   * writes only the table name.
   */
  protected void appendTable(
          StringBuilder stringBuilder, List<ADTValuePair> list) {
    stringBuilder.append(_table.getName());
  }

  private List<IBeforeUpgradePredicate> appendJoinText(StringBuilder stringBuilder, List<ADTValuePair> list) {
    return appendJoinText(stringBuilder, _joins, list);
  }

  /**
   * Writes each join as its keyword, table and alias, then any joins of the joined builder, then
   * its ON condition, collecting WHERE predicates depth-first. Example: A joined to B and B joined
   * to C gives FROM A a INNER JOIN B b INNER JOIN C c ON ... ON ..., where the first ON belongs to
   * the B-to-C join, and returns C's predicates followed by B's.
   */
  static List<IBeforeUpgradePredicate> appendJoinText(StringBuilder stringBuilder, List<JoinInfo> joins, List<ADTValuePair> list) {
    List<IBeforeUpgradePredicate> predicates = new ArrayList<>();
    for (JoinInfo join : joins) {
      BeforeUpgradeSelectBuilder query = join._query;
      JoinType joinType = join._joinType;
      stringBuilder.append(" ").append(joinType._keyword).append(" ");
      query.appendTable(stringBuilder, list);
      stringBuilder.append(" ");
      query.getTableAliasSupplier().appendTableAlias(stringBuilder);
      //we might have joins of joins
      predicates.addAll(query.appendJoinText(stringBuilder, list));
      // The ON condition is the equality built when the join was added, comparing the other
      // table's column with this table's column.
      stringBuilder.append(" ON ");
      //Join text is always written without bind variables
      join._predicate.appendSQLString(stringBuilder, list, false);
      //Collect the predicates of the joined query to add them to the WHERE clause
      predicates.addAll(query._restriction.getPredicates());
    }
    return predicates;
  }

  /**
   * Writes the clause under the caller's keyword, and only when this query has WHERE predicates.
   */
  void appendRestrictions(StringBuilder stringBuilder, List<ADTValuePair> list, final String keyword, boolean useBindVariables) {
    appendRestrictions(_restriction, stringBuilder, list, keyword, useBindVariables);
  }

  private void appendHavingRestrictions(StringBuilder stringBuilder, List<ADTValuePair> list) {
    if (ArrayUtils.isEmpty(_groupBys) && _havingRestriction.hasPredicates()) {
      throw new IllegalStateException("Cannot use a having() without a groupBy()");
    }
    appendRestrictions(_havingRestriction, stringBuilder, list, "HAVING", false);
  }

  /**
   * Writes nothing, not even the keyword, when the restriction is empty.
   */
  private static void appendRestrictions(BeforeUpgradeRestriction restriction,
                                         StringBuilder stringBuilder, List<ADTValuePair> list, final String keyword, boolean useBindVariables) {
    if (restriction.hasPredicates()) {
      stringBuilder.append(" ").append(keyword).append(" ");
      restriction.appendSQLString(stringBuilder, list, useBindVariables);
    }
  }

  /**
   * Can be called once per builder; a second call throws IllegalStateException. The entries are
   * resolved only when SQL is generated, so invalid columns fail then rather than here.
   */
  public IBeforeUpgradeSelectBuilder orderBy(BeforeUpgradeOrderBy ... columnsToOrderBy) {
    if (_columnsToOrderBy != null) {
      throw new IllegalStateException("Order by columns are already set");
    }
    this._columnsToOrderBy = columnsToOrderBy;
    return this;
  }

  /**
   * Unlike orderBy(), each call replaces the previous group list. Entries are converted right
   * away, so bad names or columns from another table fail here with IllegalArgumentException, and
   * DB functions are refused.
   */
  public IBeforeUpgradeSelectBuilder groupBy(Object ... columnsToGroupBy) {
    _groupBys = new IBeforeUpgradeColumnRefInternal[columnsToGroupBy.length];
    for (int i = 0; i < columnsToGroupBy.length; i++) {
      Object columnToGroupBy = columnsToGroupBy[i];
      if (columnToGroupBy instanceof IBeforeUpgradeDBFunction) {
        throw new IllegalArgumentException("Cannot group by a function");
      }
      // Names and columns are converted into column references of this table before the cast.
      _groupBys[i] = (IBeforeUpgradeColumnRefInternal) convertColumnToQueryableTermRHS(this, columnToGroupBy);
    }
    return this;
  }

  /**
   * Returns the HAVING restriction itself, so calls on it go straight to that object instead of
   * through this builder's delegating methods.
   */
  public IBeforeUpgradeRestriction having() {
    return _havingRestriction;
  }

  /**
   * @param columnsToSelect The columns to select from the derived table.
   * @return A query on a derived table; use this when you want to select/order columns that are not real columns, e.g.
   *         a DB function of a column.
   */
  public IBeforeUpgradeSelectBuilder createQueryOnDerivedTable(BeforeUpgradeDerivedTableColumn ... columnsToSelect) {
    return new BeforeUpgradeDerivedTable(this, columnsToSelect);
  }

  /**
   * Uses this builder as the source of an INSERT ... SELECT into the target; the cast requires the
   * target to be this package's table implementation.
   */
  public IBeforeUpgradeInsertSelectBuilder insertInto(IBeforeUpgradeTable targetTable) {
    return new BeforeUpgradeInsertSelectBuilder((BeforeUpgradeTableInternalImplDoNotUse) targetTable, this);
  }

  /**
   * Appends this query as a SELECT statement, e.g. for use as a sub query.
   */
  public void appendSQLStringForSELECT(StringBuilder stringBuilder,
                                       List<ADTValuePair> list, Object... selectColumns) {
    // For embedding this query in another statement: no parallel hint is added, the types go into
    // a discarded list, and value pairs go into the caller's list.
    stringBuilder.append("SELECT ")
            .append(_withDistinct ? "DISTINCT " : "");
    appendSelectList(stringBuilder, new ArrayList<>(selectColumns.length), list, false, selectColumns);
    appendCoreStatement(stringBuilder, list);
  }

  /**
   * Variant that takes ready-made select text, copied verbatim without the GROUP BY membership
   * check.
   */
  public void appendSQLStringForSELECT(StringBuilder stringBuilder,
                                       List<ADTValuePair> list, StringBuilder selectColumns) {
    stringBuilder.append("SELECT ")
            .append(_withDistinct ? "DISTINCT " : "");
    stringBuilder.append(selectColumns);
    appendCoreStatement(stringBuilder, list);
  }

  /**
   * This implementation handles joins of the current table to the ID column of the other table.
   */
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    // Defaults the other side of the join to its ID column.
    return join(columnInThisTable, otherTable, "ID");
  }

  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    return join(getTable().getColumn(columnInThisTable), otherTable);
  }

  /**
   * The join overloads only normalise their arguments: names become columns of this table, tables
   * become new queries through query(), and other-query columns become names, all ending in
   * joinImpl as inner joins.
   */
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return join(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return join(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return join(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return join(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return join(columnInThisTable, otherQuery, columnInOtherTable.getName());
  }

  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return joinImpl(columnInThisTable, (BeforeUpgradeSelectBuilder) otherQuery, columnInOtherTable, JoinType.INNER);
  }

  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return join(getTable().getColumn(columnInThisTable), otherQuery, columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return join(getTable().getColumn(columnInThisTable), otherQuery, columnInOtherTable);
  }

  /**
   * This implementation handles joins of the current table to the ID column of the other table.
   */
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    // Same ID default as join(), but as a left outer join.
    return leftOuterJoin(columnInThisTable, otherTable.query(), "ID");
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    return leftOuterJoin(getTable().getColumn(columnInThisTable), otherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return leftOuterJoin(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return leftOuterJoin(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return leftOuterJoin(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return leftOuterJoin(columnInThisTable, otherTable.query(), columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return leftOuterJoin(columnInThisTable, otherQuery, columnInOtherTable.getName());
  }

  /**
   * Every leftOuterJoin overload reaches joinImpl here with LEFT_OUTER.
   */
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return joinImpl(columnInThisTable, (BeforeUpgradeSelectBuilder)otherQuery, columnInOtherTable, JoinType.LEFT_OUTER);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return leftOuterJoin(getTable().getColumn(columnInThisTable), otherQuery, columnInOtherTable);
  }

  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return leftOuterJoin(getTable().getColumn(columnInThisTable), otherQuery, columnInOtherTable);
  }

  /**
   * Records the join and returns the joined builder, so callers add that table's restrictions and
   * further joins on the returned object; those restrictions end up in this query's WHERE clause.
   * The column of the other query is resolved by name on its table, so a missing name fails here.
   */
  private IBeforeUpgradeQueryableTable joinImpl(IBeforeUpgradeReadOnlyColumn columnInThisTable, BeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable, final JoinType joinType) {
    // Both column references are built now, each through its own builder's getColumnRef, so each
    // is checked against its own table.
    _joins.add(new JoinInfo(otherQuery, joinType, otherQuery.getColumnRef(columnInOtherTable), getColumnRef(columnInThisTable)));
    return otherQuery;
  }


  /**
   * Fixed description of one join: the joined builder, the join kind and the ON equality.
   */
  static final class JoinInfo {
    public final BeforeUpgradeSelectBuilder _query;
    public final JoinType _joinType;
    public final BeforeUpgradeComparisonPredicate _predicate;

    private JoinInfo(BeforeUpgradeSelectBuilder query, JoinType joinType, IBeforeUpgradeColumnRefInternal columnInOtherTable, IBeforeUpgradeColumnRefInternal columnInThisTable) {
      _query = query;
      _joinType = joinType;
      // The other table's column is the left operand and this table's column the right one.
      _predicate = new BeforeUpgradeComparisonPredicate(columnInOtherTable, Relop.Equals, columnInThisTable);
    }
  }

  /**
   * Enumeration of all the different types of joins we support
   */
  private static enum JoinType {
    INNER("INNER JOIN"),
    LEFT_OUTER("LEFT OUTER JOIN");
    public final String _keyword;
    JoinType(String keyword) {
      _keyword = keyword;
    }
  }

  // IQueryable methods
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop op, Object value) {
    // Each delegating method adds one predicate to _restriction and returns this builder, so
    // chained calls keep adding to the same WHERE restriction.
    _restriction.compare(column, op, value);
    return this;
  }

  public IBeforeUpgradeRestriction compare(String column, Relop op, Object value) {
    _restriction.compare(column, op, value);
    return this;
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop op, Object value) {
    _restriction.compare(function, op, value);
    return this;
  }

  /**
   * Column-reference overloads, unlike the name and column ones, first give the reference to
   * ColumnRefUtil.verifyColumnRef with this builder and its joins, which can reject it before
   * anything is stored.
   */
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Relop op, Object value) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compare(column, op, value);
    return this;
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range) {
    _restriction.compare(column, range);
    return this;
  }

  public IBeforeUpgradeRestriction compare(String column, Range range) {
    _restriction.compare(column, range);
    return this;
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range) {
    _restriction.compare(function, range);
    return this;
  }

  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Range range) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compare(column, range);
    return this;
  }

  public IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object startValue, Object endValue) {
    _restriction.between(column, startValue, endValue);
    return this;
  }

  public IBeforeUpgradeRestriction between(String column, Object startValue, Object endValue) {
    _restriction.between(column, startValue, endValue);
    return this;
  }

  public IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object startValue, Object endValue) {
    _restriction.between(function, startValue, endValue);
    return this;
  }

  public IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef column, Object startValue, Object endValue) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.between(column, startValue, endValue);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Object ... values) {
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(String column, Object ... values) {
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Object ... values) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(String column, Collection<?> values) {
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compareIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Object ... values) {
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(String column, Object ... values) {
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Object ... values) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values) {
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.compareNotIn(column, values);
    return this;
  }

  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value) {
    _restriction.startsWith(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction startsWith(String column, String value) {
    _restriction.startsWith(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef column, String value) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.startsWith(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value) {
    _restriction.contains(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction contains(String column, String value) {
    _restriction.contains(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef column, String value) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.contains(column, value);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return this;
  }

  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, _joins);
    _restriction.subselect(column, op, queryToJoinTo, functionInQuery);
    return this;
  }

  /**
   * Boolean expressions are forwarded unchanged; how they combine with existing predicates is
   * decided by _restriction.
   */
  public IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp) {
    _restriction.and(exp);
    return this;
  }

  public IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp) {
    _restriction.or(exp);
    return this;
  }

  public IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp) {
    _restriction.not(exp);
    return this;
  }

  /**
   * Each set operation can be set only once per builder; see setSetOperation.
   */
  public IBeforeUpgradeSelectBuilder union(IBeforeUpgradeSelectBuilder beforeUpgradeSelectBuilder) {
    return setSetOperation(SetOperation.UNION, beforeUpgradeSelectBuilder);
  }

  public IBeforeUpgradeSelectBuilder unionAll(IBeforeUpgradeSelectBuilder beforeUpgradeSelectBuilder) {
    return setSetOperation(SetOperation.UNION_ALL, beforeUpgradeSelectBuilder);
  }


  public IBeforeUpgradeSelectBuilder intersect(IBeforeUpgradeSelectBuilder intersectSelect) {
    return setSetOperation(SetOperation.INTERSECT, intersectSelect);
  }

  /**
   * Stores the operation and the second builder together; any later set operation call on the same
   * builder throws IllegalStateException. Nothing about the second builder is checked until SQL is
   * generated.
   */
  private IBeforeUpgradeSelectBuilder setSetOperation(SetOperation setOperation, IBeforeUpgradeSelectBuilder subQuery) {
    if (_setOperation == null && _setOperationBeforeUpgradeSelectBuilder == null) {
      _setOperation = setOperation;
      _setOperationBeforeUpgradeSelectBuilder = subQuery;
      return this;
    } else {
      throw new IllegalStateException("A set operation (UNON, UNION ALL, or INTERSECT) has already been set");
    }
  }

  /**
   * Assigns each table a distinct table alias, built from the table name and an incrementing suffix
   */
  private final class PickNextTableAliasSupplier implements TableAliasSupplier {
    /**
     * Memoized so the alias is generated at most once per builder, on first use, and stays the
     * same for every later reference.
     */
    private final Supplier<String> _tableAlias;

    PickNextTableAliasSupplier() {
      _tableAlias = Suppliers.memoize(this::generateTableAlias);
    }

    public void appendTableAlias(StringBuilder sql) {
      sql.append(_tableAlias.get());
    }

    public void appendTableAliasAndColumn(StringBuilder sql, String column) {
      sql.append(_tableAlias.get()).append(".").append(column);
    }

    /**
     * Builds the alias from the table name after its first underscore plus a number read from the
     * shared counter in PickNextTableAliasExecutionContext. Example: table xx_Policy with the
     * counter at 4 gives Policy4 and leaves the counter at 5; a name without an underscore is used
     * whole, and a name ending in an underscore gives just the number.
     */
    private String generateTableAlias() {
      // use the part of the table name after the first underscore
      String tableName = getTable().getName();
      int index = tableName.indexOf('_');
      String prefix;
      if (index >= 0) {
        prefix = tableName.substring(index + 1);
      } else {
        prefix = tableName;
      }
      // Post-increment: the current counter value is used and the counter then advances, so two
      // builders generating aliases in one context get different suffixes even for the same table.
      return prefix + PickNextTableAliasExecutionContext.NEXT_SUFFIX++;
    }

    /**
     * Throws so an alias cannot be produced by string concatenation; callers must use the append
     * methods, which trigger alias generation.
     */
    public String toString() {
      throw new IllegalStateException("Do not use toString() on the supplier; instead call one of the " +
        "append methods");
    }

  }
}
