/*
 * Builds and runs an INSERT ... SELECT during an upgrade. Callers map target columns to literals,
 * source column refs or subqueries; the mappings are kept in the base class map. The builder hands
 * its alias supplier, column refs, restrictions and joins to one source select, so every filter or
 * join a caller adds changes which source rows are copied. execute runs the whole statement either
 * inside an open session or in a new transaction. Inside that run it prepares the defaults, builds
 * the SQL through generateSQL, runs it, moves the key generator when it generated IDs, and always
 * cleans up. It returns the number of inserted rows.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.UpgradeKeyGenerator;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.DefaultPreparedUpdateStatementHandler;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeInsertSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeJoinableRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.system.PLConfigParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import typekey.SQLStatementType;

/**
 * An INSERT ... SELECT that will happen before tables start being swapped during an upgrade. The
 * rows come from a select on the source table (or from a given select builder); restrictions and
 * joins on this builder go to that source select, and column refs resolve against the source.
 * Unless default behavior is skipped, an unmapped ID is generated as the next free ID plus the row
 * number, and the housekeeping columns get their defaults.
 */
class BeforeUpgradeInsertSelectBuilder extends BeforeUpgradeDMLBuilderWithMapBase implements IBeforeUpgradeInsertSelectBuilder {

  /** The select that provides the rows to insert. */
  private final BeforeUpgradeSelectBuilder _sourceQuery;

  /**
   * Starts a fresh select over the whole source table with no restrictions. Callers narrow it
   * through the restriction methods further down.
   */
  BeforeUpgradeInsertSelectBuilder(BeforeUpgradeTableInternalImplDoNotUse table, BeforeUpgradeTableInternalImplDoNotUse sourceTable) {
    this(table, new BeforeUpgradeSelectBuilder(sourceTable));
  }

  /**
   * The given select is used as it is, not copied, so restrictions later added through this
   * builder also change the caller's select object.
   */
  BeforeUpgradeInsertSelectBuilder(BeforeUpgradeTableInternalImplDoNotUse table, BeforeUpgradeSelectBuilder sourceQuery) {
    super(table);
    _sourceQuery = sourceQuery;
  }

  @Override
  public TableAliasSupplier getTableAliasSupplier() {
    // Aliases are handed out by the source select, which is the select whose FROM clause ends the
    // generated statement.
    return _sourceQuery.getTableAliasSupplier();
  }

  /**
   * Column refs used as values resolve against the source.
   */
  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(String columnName) {
    // For example, mapColumn("X", getColumnRef("Y")) copies source column Y into target column X
    // for each selected row.
    return _sourceQuery.getColumnRef(columnName);
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(IBeforeUpgradeReadOnlyColumn column) {
    // Same lookup as the name form above, but taking a column object; this also resolves against
    // the source select.
    return _sourceQuery.getColumnRef(column);
  }

  /**
   * Target columns are kept apart from the source refs, in the base class cache.
   */
  @Override
  protected IBeforeUpgradeColumnRefInternal getColumnRefForTarget(IBeforeUpgradeColumn column) {
    return getColumnRefWithCaching(column, this);
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder mapColumn(IBeforeUpgradeColumn targetColumn, Object value) {
    // mapColumnBase records the value under the target column's ref, which is the key that
    // generateSQL and getMappedTargetColumns later read. Returning this lets calls be chained.
    mapColumnBase(targetColumn, value);
    return this;
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder mapColumn(String targetColumnName, Object value) {
    // The name is looked up on the target table, unlike getColumnRef(String), which looks in the
    // source.
    return mapColumn(_table.getColumn(targetColumnName), value);
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder mapAllUnmappedColumns() {
    // This set is taken once, before the loop, so mappings added inside the loop don't change it.
    // Because it compares case-insensitively, a mapping made as "Name" also covers a catalog
    // column reported as "NAME".
    Set<String> mappedColumns = getMappedTargetColumns();
    BeforeUpgradeTableInternalImplDoNotUse sourceTable = _sourceQuery.getTable();
    // The target's columns are read from the database, so temporary columns count too.
    for (ColumnSchema columnSchema : DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchemas(getTableName())) {
      String columnName = columnSchema.getName();
      // Only columns that are unmapped and also exist in the source are copied, each from the
      // source column of the same name. For example, target columns ID, Name and Extra, a source
      // with ID and Name, and ID already mapped give one new mapping: Name.
      if (!mappedColumns.contains(columnName) && sourceTable.getColumn(columnName).exists()) {
        mapColumn(_table.getColumn(columnName), _sourceQuery.getColumnRef(columnName));
      }
    }
    return this;
  }

  @Override
  public Set<String> getMappedTargetColumns() {
    // Names are compared case-insensitively, as the callers' column lookups do, and are kept as
    // the refs name them.
    Set<String> columns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    // Each key is a target column ref, so these are target column names. Names that differ only in
    // case collapse into one entry.
    for (IBeforeUpgradeColumnRefInternal key : _mappedValues.keySet()) {
      columns.add(key.getColumnName());
    }
    // The caller gets a read-only snapshot; mappings added later don't show up in it.
    return Collections.unmodifiableSet(columns);
  }

  @Override
  public IBeforeUpgradeJoinableRestriction getSourceRestriction() {
    // The source select itself is returned, so anything added through it narrows the rows this
    // statement copies.
    return _sourceQuery;
  }

  @Override
  public IBeforeUpgradeQueryableTable getSourceQueryableTable() {
    // Same object as getSourceRestriction, seen here through its queryable-table interface so
    // callers can join from it.
    return _sourceQuery;
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder withSkipDefaultBehavior(boolean skipDefaultBehavior) {
    // Read in execute. When true, no ID expression is built, generateSQL adds neither ID nor
    // PublicID, and setupDefaultBehavior receives -1.
    _isSkipDefaultBehavior = skipDefaultBehavior;
    return this;
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder withDescription(String descriptionForTheQuery) {
    // In execute, a non-null description becomes the profiler frame's QueryDescription property;
    // null leaves that property unset.
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public IBeforeUpgradeInsertSelectBuilder withLogSQL(boolean logSQL) {
    // Passed to the statement handler in execute together with the SQL and its bind values.
    _isLogSQL = logSQL;
    return this;
  }

  @Override
  public int execute() {
    // A one-element array carries the row count out of the anonymous transaction.
    final int[] rowCount = new int[1];

    // The frame is pushed before the try, so the finally pops this exact frame even when building
    // or running the insert fails.
    ProfilerFrame profilerFrame = Profiler.push(INSERT_SELECT_PROFILER_TAG);

    // This has to be alive while the transaction runs.
    try (@SuppressWarnings("unused") PickNextTableAliasExecutionContext ignore = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
      if (_descriptionForTheQuery != null) {
        profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
      }
      // The table name and the insert statement type are always recorded, whether or not a
      // description was given.
      profilerFrame.setPropertyValue("TableName", _table.getName());
      profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_INSERT.getCode());

      // The whole insert is packaged as a transaction body so it can either run inline or be
      // handed to the transaction manager below.
      ActiveUserTransaction transaction = new ActiveUserTransaction() {
        @Override
        public void run() throws Exception {
          // Defaults added below are undone by cleanupAfterExecute, so the builder can run again.
          prepareToExecute();
          try {
            long currentMaxID = -1;
            String idExpression = null;
            if (!_isSkipDefaultBehavior && isAutoGeneratedIDs()) {
              UpgradeKeyGenerator keyGenerator = (UpgradeKeyGenerator) DatabaseDependencies.getDatabase().getKeyGenerator();
              // The current maximum is one below the next free ID. For example, a next free ID of
              // 1001 gives 1000, so with row numbers counted from 1, row 1 gets 1001 and row 2
              // gets 1002.
              currentMaxID = keyGenerator.peekNextID(getTableName()) - 1;
              // Each row's ID is the current max ID plus the row number over the source ID column.
              StringBuilder sourceID = new StringBuilder();
              // The source ID ref is first rendered to plain text, because the row-number function
              // is given an SQL fragment rather than a ref.
              _sourceQuery.getColumnRef(KeyableBean.ID_DYNPROP.getColumnName()).appendSQLString(sourceID);
              // The result is text such as "1000 + <row number over the source ID>". generateSQL
              // uses it as the ID value and, cast to a string, inside the PublicID.
              idExpression = currentMaxID + " + " + DatabaseDependencies.getDatabase().getDBSupport().getRowNumFunction(sourceID.toString());
            }
            // This is called on every run, with -1 when no ID is generated here.
            setupDefaultBehavior(currentMaxID);

            // generateSQL fills this list, and the statement handler then binds the values in the
            // same order in which their placeholders appear.
            ArrayList<ADTValuePair> jdbcTypeValueList = new ArrayList<ADTValuePair>();
            String sql = generateSQL(jdbcTypeValueList, idExpression);
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            // executeUpdate returns the number of inserted rows. It is stored in the array so
            // execute can return it after the transaction ends.
            rowCount[0] = connection.executeUpdate(
                new DefaultPreparedUpdateStatementHandler(sql, jdbcTypeValueList, _isLogSQL));

            // The key generator is moved only when IDs were generated here. For example, a maximum
            // of 1000 and 25 inserted rows passes 1025, the last ID used, so later keys start
            // above the new rows.
            if (idExpression != null) {
              maybeUpdateKeyGenerator(currentMaxID + rowCount[0], getTableName());
            }
          } finally {
            cleanupAfterExecute();
          }
        }
      };

      // When a session is already open, the insert joins it instead of starting its own
      // transaction.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        try {
          // The body runs on the caller's thread inside the already open session, with no separate
          // commit.
          transaction.run();
        } catch (Exception e) {
          // Any failure of the inline run is wrapped as a TransactionException, so it reaches the
          // same catch below.
          throw new TransactionException(e);
        }
      } else {
        ServerDependencies.getTransactionManager().execute(transaction);
      }
    } catch (TransactionException e) {
      // Callers of execute see only an unchecked exception, with the transaction failure kept as
      // its cause.
      throw new RuntimeException(e);
    } finally {
      Profiler.pop(profilerFrame);
    }

    // This is zero when the source select matched no rows.
    return rowCount[0];
  }

  /**
   * INSERT INTO target (col1, col2, ...) SELECT value1, value2, ... FROM source ... . Literal values
   * are bound as parameters, ahead of the values of the source's restriction.
   */
  private String generateSQL(ArrayList<ADTValuePair> list, String idExpression) {
    // The two builders grow in step: target column names for the INSERT list and their values for
    // the SELECT list, both in the map's iteration order, so position n in one matches position n
    // in the other.
    StringBuilder columns = new StringBuilder();
    StringBuilder selectColumns = new StringBuilder();
    String idColumnName = KeyableBean.ID_DYNPROP.getColumnName();
    String publicIDColumnName = KeyableBean.PUBLICID_DYNPROP.getColumnName();
    // Records whether the caller mapped PublicID, compared without regard to case, so a generated
    // PublicID never duplicates a mapped one.
    boolean publicIDMapped = false;
    boolean first = true;
    for (Map.Entry<IBeforeUpgradeColumnRefInternal, Object> entry : _mappedValues.entrySet()) {
      if (first) {
        first = false;
      } else {
        columns.append(", ");
        selectColumns.append(", ");
      }
      IBeforeUpgradeColumnRefInternal targetColumn = entry.getKey();
      Object value = entry.getValue();
      columns.append(targetColumn.getColumnName());
      publicIDMapped |= targetColumn.getColumnName().equalsIgnoreCase(publicIDColumnName);
      // A subquery value becomes a scalar subselect in parentheses. Its bind values are added to
      // the list at this point, keeping them in placeholder order.
      if (value instanceof SubQueryData) {
        SubQueryData queryData = (SubQueryData) value;
        selectColumns.append("(");
        queryData._subQuery.appendSQLStringForSELECT(selectColumns, list, queryData._selectColumn);
        selectColumns.append(")");
      } else {
        // Every other value goes through the shared term writer with bind variables turned on,
        // typed by the target column's JDBC type.
        TermSQLStringUtil.appendQueryString(selectColumns, value, targetColumn.getJdbcType(), list, true);
      }
    }
    if (idExpression != null) {
      // The generated ID goes after all mapped columns. If first is still true, nothing was
      // mapped, so no comma is written; with no mappings at all, the column list is just ID.
      columns.append(first ? "" : ", ").append(idColumnName);
      selectColumns.append(first ? "" : ", ").append(idExpression);
      // A PublicID that was already mapped is kept, and a missing one is derived from the ID.
      if (!publicIDMapped && _table.getColumn(publicIDColumnName).exists()) {
        // No check for first is needed here, because ID was just appended. For example, a
        // configured prefix P and ID 1001 give the string P:1001, built by the database's
        // concatenation and integer-to-string cast.
        columns.append(", ").append(publicIDColumnName);
        selectColumns.append(", ").append(DatabaseDependencies.getDatabase().getDBSupport().getConcatenationSQL(
            "'" + PLConfigParameters.PublicIDPrefix.getValue() + ":'",
            DatabaseDependencies.getDatabase().getDBSupport().getCastIntExpressionToStringSQL("(" + idExpression + ")")));
      }
    }
    StringBuilder sql = new StringBuilder("INSERT INTO ");
    sql.append(getTableName()).append(" (").append(columns).append(") ");
    // The source select writes the SELECT over these values, then its FROM, joins and
    // restrictions, adding its own bind values after the mapped ones.
    _sourceQuery.appendSQLStringForSELECT(sql, list, selectColumns);
    return sql.toString();
  }

  @Override
  public IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp) {
    // Added to the source select, so it filters which source rows are inserted. The result is the
    // source's restriction, not this builder, so chained calls keep working on the source.
    return _sourceQuery.and(exp);
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef column, Object startValue, Object endValue) {
    // All between forms restrict the source select, with the bounds applied to a source column,
    // function or name.
    return _sourceQuery.between(column, startValue, endValue);
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object startValue, Object endValue) {
    return _sourceQuery.between(function, startValue, endValue);
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object startValue, Object endValue) {
    return _sourceQuery.between(column, startValue, endValue);
  }

  @Override
  public IBeforeUpgradeRestriction between(String column, Object startValue, Object endValue) {
    return _sourceQuery.between(column, startValue, endValue);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Range range) {
    // Each compare form is forwarded unchanged; a column given by name resolves through the source
    // select.
    return _sourceQuery.compare(column, range);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Relop op, Object value) {
    return _sourceQuery.compare(column, op, value);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range) {
    return _sourceQuery.compare(function, range);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop op, Object value) {
    return _sourceQuery.compare(function, op, value);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range) {
    return _sourceQuery.compare(column, range);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop op, Object value) {
    return _sourceQuery.compare(column, op, value);
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Range range) {
    return _sourceQuery.compare(column, range);
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Relop op, Object value) {
    return _sourceQuery.compare(column, op, value);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    // The in-list forms, taking either a collection or varargs, restrict the source rows only.
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Object... values) {
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Collection<?> values) {
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Object... values) {
    return _sourceQuery.compareIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Collection<?> values) {
    // The not-in forms are forwarded in the same way as compareIn above, with both the collection
    // and varargs variants.
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Object... values) {
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Collection<?> values) {
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column, Object... values) {
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values) {
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Object... values) {
    return _sourceQuery.compareNotIn(column, values);
  }

  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef column, String value) {
    // String matching on a source column; the value is passed on unchanged.
    return _sourceQuery.contains(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value) {
    return _sourceQuery.contains(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction contains(String column, String value) {
    return _sourceQuery.contains(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp) {
    // Negation and disjunction are built on the source select's restriction, just like and.
    return _sourceQuery.not(exp);
  }

  @Override
  public IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp) {
    return _sourceQuery.or(exp);
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef column, String value) {
    // Prefix matching on a source column, forwarded in the same way as contains.
    return _sourceQuery.startsWith(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value) {
    return _sourceQuery.startsWith(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(String column, String value) {
    return _sourceQuery.startsWith(column, value);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    // Every subselect form compares a source column, function or name with a column or function of
    // another queryable table, keeping the operator as given.
    return _sourceQuery.subselect(column, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(column, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(column, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(column, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(column, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(column, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    return _sourceQuery.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    // Joins are added to the source select, which returns the joined table. That table's columns
    // can then be used as mapped values or in restrictions.
    return _sourceQuery.join(columnInThisTable, otherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    return _sourceQuery.join(columnInThisTable, otherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return _sourceQuery.join(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    // Left outer joins are forwarded in the same way as join above, to the source select's
    // leftOuterJoin.
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherTable, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable) {
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherQuery, columnInOtherTable);
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable, IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable) {
    // This last form joins another select by column name on both sides; like every join here, it
    // lands on the source select.
    return _sourceQuery.leftOuterJoin(columnInThisTable, otherQuery, columnInOtherTable);
  }

}
