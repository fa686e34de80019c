/*
 * Builds and runs one SQL DELETE against a single table during the before-upgrade phase. Every
 * restriction call is passed on to a BeforeUpgradeAndRestriction that was created with this
 * builder as its queryable table. Each such call returns the builder so calls can be chained.
 * execute() renders "DELETE FROM <table>", adds a WHERE clause with collected parameters only when
 * predicates exist, and runs it inside a BootstrapTransaction, optionally wrapped in Oracle
 * parallel-DML setup and teardown. It returns the affected row count, and every join or
 * leftOuterJoin overload throws IllegalStateException, so the delete can only ever touch its own
 * table.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.DefaultPreparedUpdateStatementHandler;
import com.elnovio.pl.system.database.query.optimizer.oracle.AlterSessionParallelDml;
import com.elnovio.pl.system.database.query.optimizer.oracle.SetDegreeOfParallelism;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.InOperation;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeBooleanExpression;
import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;
import gw.api.database.upgrade.before.IBeforeUpgradeDBFunction;
import gw.api.database.upgrade.before.IBeforeUpgradeDeleteBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeRestriction;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;

import typekey.SQLStatementType;

/**
 * The class plays three roles at once: it is the delete builder, its own queryable table, and its
 * own restriction (getRestriction and getQueryableTable both return this), so callers always
 * re-enter through these methods rather than touching _restriction directly.
 */
class BeforeUpgradeDeleteBuilder implements IBeforeUpgradeDeleteBuilder, IQueryableTable {
  /**
   * Shared by every instance; each execute() call pushes a frame under this tag and pops it in a
   * finally block.
   */
  private static final ProfilerTag DELETE_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteDelete");
  
  /**
   * Fixed at construction and non-null; supplies the table name for the SQL text, the profiler
   * properties and the parallelism hint, and is the identity that getColumnRef checks columns
   * against.
   */
  private final BeforeUpgradeTableInternalImplDoNotUse _table;
  /**
   * Built from the table name in the constructor and exposed through getTableAliasSupplier for the
   * restriction machinery.
   */
  private final TableAliasSupplier _aliasSupplier;
  /**
   * Collects every predicate added through the builder; execute() asks it whether any predicates
   * exist and has it append the WHERE text and its parameters.
   */
  private final BeforeUpgradeRestriction _restriction;
  /**
   * Null until withDescription is called; while null, execute() sets no QueryDescription profiler
   * property.
   */
  private String _descriptionForTheQuery;
  /**
   * Passed unchanged to the statement handler in execute(); false unless withLogSQL(true) is
   * called.
   */
  private boolean _isLogSQL;
  /**
   * Boxed so that "never set" (null) can be told apart from an explicit true or false;
   * UpgraderContext.useParallelDml receives this value and makes the final decision.
   */
  private Boolean _parallelDml;
  /**
   * Shared message for all twenty join and leftOuterJoin overloads, each of which throws it
   * unconditionally.
   */
  private static final String ERROR_MESSAGE = "Join not allowed in a delete";
  
  /**
   * Constructor
   * @param table The table that the delete will apply to.
   */
  public BeforeUpgradeDeleteBuilder(BeforeUpgradeTableInternalImplDoNotUse table) {
    // Rejects a null table before any field is set, because the next lines dereference it.
    ArgCheck.nonNull(table, "table");
    _table = table;
    // Must come after _table is assigned, since getTable() simply returns that field.
    _aliasSupplier = TableAliasSuppliers.of(getTable().getName());
    // Passing this lets the restriction resolve column names and references against this builder;
    // it relies on _table and _aliasSupplier already being set above.
    _restriction = new BeforeUpgradeAndRestriction(this);
    _descriptionForTheQuery = null;
    _isLogSQL = false;
    // Null here means the caller has expressed no preference, leaving the choice to
    // UpgraderContext at execution time.
    _parallelDml = null;
  }
  
  @Override
  public IBeforeUpgradeDeleteBuilder withDescription(String descriptionForTheQuery) {
    // A later call replaces an earlier one; passing null removes the description again.
    _descriptionForTheQuery = descriptionForTheQuery;
    return this;
  }

  @Override
  public BeforeUpgradeTableInternalImplDoNotUse getTable() {
    return(_table);
  }

  @Override
  public TableAliasSupplier getTableAliasSupplier() {
    return(_aliasSupplier);
  }
  
  @Override
  public IBeforeUpgradeDeleteBuilder withParallelDml(boolean useParallelDml) {
    // Autoboxed, so after this call the field is never null and the caller's choice overrides the
    // default seen by UpgraderContext.useParallelDml.
    _parallelDml = useParallelDml;
    return(this);
  }
  
  @Override
  public IBeforeUpgradeRestriction getRestriction() {
    // Returns the builder rather than _restriction so that column-reference overloads still pass
    // through the verification done in this class.
    return(this);
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(String columnName) {
    // Resolves the name through the table first; the overload below then performs the existence
    // and ownership checks on the resulting column.
    return getColumnRef(_table.getColumn(columnName));
  }

  @Override
  public IBeforeUpgradeColumnRefInternal getColumnRef(IBeforeUpgradeReadOnlyColumn column) {
    // A column that does not exist is refused outright, so a predicate can never refer to a column
    // that is missing from the table.
    if(!column.exists())
      throw(new IllegalArgumentException("Column "+column.getName()+
              " is on table "+column.getTable().getName()+
              " does not exist."));
    // Identity comparison: a column with the same name but obtained from another table object is
    // still rejected.
    if(column.getTable() != _table)
      throw(new IllegalArgumentException("Column "+column.getName()+
              " is on table "+column.getTable().getName()+
              ".  It should be on table "+_table.getName()));
    // The cast requires the column to be a BeforeUpgradeColumnImpl; any other implementation fails
    // here with ClassCastException.
    return(new ColumnQueryableTerm((BeforeUpgradeColumnImpl)column,this));
  }
  
  @Override
  public IBeforeUpgradeQueryableTable getQueryableTable() {
    return(this);
  }
  
  @Override
  public IBeforeUpgradeDeleteBuilder withLogSQL(boolean isLogSQL) {
    // Only affects whether the statement handler logs the SQL; it does not change the statement
    // itself.
    _isLogSQL = isLogSQL;
    return(this);
  }

  @Override
  public int execute() {
    // The -1 is always overwritten before a normal return; on any failure an exception propagates
    // instead, so callers never observe -1.
    int retval = -1;
    // Pushed before anything else so that the finally block can always pop it, even when SQL
    // building or the transaction throws.
    ProfilerFrame profilerFrame = Profiler.push(DELETE_PROFILER_TAG);
    try {
      // The context stays open across SQL generation and the transaction run and is closed when
      // this block exits, whether normally or by exception.
      try(PickNextTableAliasExecutionContext context = PickNextTableAliasExecutionContext.createExecutionCloseableContext()) {
        if (_descriptionForTheQuery != null) {
          profilerFrame.setPropertyValue("QueryDescription", _descriptionForTheQuery);
        }
        // TableName and SQLStatementType are recorded on every execution, while QueryDescription
        // is recorded only when a description was supplied.
        profilerFrame.setPropertyValue("TableName", _table.getName());
        profilerFrame.setPropertyValue("SQLStatementType", SQLStatementType.TC_DELETE.getCode());

        // Both are built once, outside the transaction, and captured by the lambda; whereParams is
        // filled by the restriction while it appends its SQL, so its contents correspond to the
        // WHERE text.
        final StringBuilder sql = new StringBuilder();
        final ArrayList<ADTValuePair> whereParams = new ArrayList<>();
        // With no predicates the statement is just the bare delete; for example, a table named T
        // with nothing added yields "DELETE FROM T", which removes every row.
        sql.append("DELETE FROM ").append(_table.getName());
        if (_restriction.hasPredicates()) {
          sql.append(" WHERE ");
          // Only reached when hasPredicates() is true, so a dangling " WHERE " with nothing after
          // it is never produced.
          _restriction.appendSQLString(sql, whereParams, false);
        }

        // A one-element array because the lambda may only capture effectively final locals; the
        // transaction body writes the count into slot 0 and the outer code reads it afterwards.
        final int[] rowCount = new int[1];
        // Ensure the delete is performed in a bootstrap transaction
        final BootstrapTransaction transaction = new BootstrapTransaction(() -> {
          // Both stay null when parallel DML is not used; the finally block tests the same usePdml
          // flag, so it only calls them when they were assigned.
          SetDegreeOfParallelism dop = null;
          AlterSessionParallelDml pdml = null;
          // Computed once per run, so the setup and the teardown below always agree on whether
          // parallel DML is active.
          final boolean usePdml = UpgraderContext.useParallelDml(_parallelDml);
          if (usePdml) {
            // The same degree is given to both the table-level setting and the session-level
            // setting.
            final int degreeOfParallelism = UpgraderContext.getDegreeOfParallelism();
            // Set the table's degree of parallelism and enable parallel DML for the session
            dop = new SetDegreeOfParallelism(degreeOfParallelism, _table.getName());
            // The table parallelism is set first and then the session parallel DML; both run
            // before the delete and on the database obtained from DatabaseDependencies.
            dop.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);

            pdml = new AlterSessionParallelDml(degreeOfParallelism);
            pdml.executeBeforeQuery(DatabaseDependencies.getDatabase(), null);
          }
          try {
            // Takes whatever connection is active for the transaction currently running this body,
            // so the delete shares it with any other work in that transaction.
            ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
            // The row count comes straight from executeUpdate and is the value that execute()
            // eventually returns.
            rowCount[0] = connection.executeUpdate(new DefaultPreparedUpdateStatementHandler(sql.toString(), whereParams, _isLogSQL));
            // For a typelist-backed table, rekey() runs after the delete and inside the same
            // transaction, so it sees the table without the deleted rows.
            if (getTable().getDatamodelTable() instanceof DBTypeListTable) {
              ((DBTypeListTable)getTable().getDatamodelTable()).rekey();
            }
          } finally {
            // Teardown runs even when the delete or the rekey throws; the table setting is undone
            // first and then the session setting, reusing the objects created during setup.
            if(usePdml) {
              dop.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
              pdml.executeAfterQuery(DatabaseDependencies.getDatabase(), null);
            }
          }
        });

        // When a session is already open, the transaction body runs directly on this thread;
        // otherwise the transaction manager is asked to execute it.
        if (ServerDependencies.getTransactionManager().isSessionOpen()) {
          try {
            transaction.run();
          } catch (Exception e) {
            // Any failure from a direct run is wrapped here and then converted again by the outer
            // catch, so the caller ends up with a RuntimeException whose cause is the
            // TransactionException.
            throw new TransactionException(e);
          }
        } else {
          // No open session, so let the transaction manager run the transaction
          ServerDependencies.getTransactionManager().execute(transaction);
        }

        // Read only after the transaction has finished, by which time the body has stored the
        // executeUpdate result.
        retval = rowCount[0];
      }
    } catch(TransactionException e) {
      // execute() declares no checked exceptions, so TransactionException is wrapped in an
      // unchecked RuntimeException.
      throw new RuntimeException(e);
    } finally {
      // Pops the frame pushed at the start on both the success and the failure paths, keeping
      // profiler pushes and pops balanced.
      Profiler.pop(profilerFrame);
    }
    return(retval);
  }

  /**
   * Overloads that take a column, a column name or a function are passed on to the restriction
   * unchanged; every overload returns the builder for chaining.
   */
  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Relop op,
          Object value) {
    _restriction.compare(column, op, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Relop op, Object value) {
    _restriction.compare(column, op, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Relop op, Object value) {
    _restriction.compare(function, op, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Relop op, Object value) {
    // Overloads that take an IBeforeUpgradeColumnRef first check the reference against this
    // builder, passing null as the last argument; if that check throws, no predicate is recorded.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compare(column, op, value);
    return(this);
  }

  /**
   * Range forms follow the same pattern: the column, name and function variants are forwarded
   * directly to the restriction.
   */
  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeReadOnlyColumn column, Range range) {
    _restriction.compare(column, range);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(String column, Range range) {
    _restriction.compare(column, range);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeDBFunction function, Range range) {
    _restriction.compare(function, range);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compare(IBeforeUpgradeColumnRef column, Range range) {
    // The reference is checked before the range predicate is added, just as in the Relop form
    // above.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compare(column, range);
    return(this);
  }

  /**
   * Both bounds are passed through as given; how they are rendered into SQL is left to the
   * restriction.
   */
  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeReadOnlyColumn column, Object startValue,
    Object endValue) {
    _restriction.between(column, startValue, endValue);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction between(String column, Object startValue, Object endValue) {
    _restriction.between(column, startValue, endValue);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeDBFunction function, Object startValue,
    Object endValue) {
    _restriction.between(function, startValue, endValue);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction between(IBeforeUpgradeColumnRef column, Object startValue,
    Object endValue) {
    // As with compare, a column reference is checked against this builder before the between
    // predicate is stored.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.between(column, startValue, endValue);
    return(this);
  }

  /**
   * Varargs values are handed to the restriction exactly as received.
   */
  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column,
    Object... values) {
    _restriction.compareIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Object... values) {
    _restriction.compareIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column, Object... values) {
    // The reference check comes first, so a rejected reference adds nothing to the IN list.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compareIn(column, values);
    return(this);
  }

  /**
   * The Collection overloads mirror the varargs ones, passing the collection on unchanged.
   */
  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeReadOnlyColumn column,
    Collection<?> values) {
    _restriction.compareIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(String column, Collection<?> values) {
    _restriction.compareIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareIn(IBeforeUpgradeColumnRef column,
          Collection<?> values) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compareIn(column, values);
    return(this);
  }

  /**
   * The NOT IN variants follow the same forwarding and checking pattern as compareIn.
   */
  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column,
    Object... values) {
    _restriction.compareNotIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Object... values) {
    _restriction.compareNotIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column, Object... values) {
    // As in the other reference overloads, the check runs before the predicate is recorded.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compareNotIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeReadOnlyColumn column,
          Collection<?> values) {
    _restriction.compareNotIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(String column, Collection<?> values) {
    _restriction.compareNotIn(column, values);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction compareNotIn(IBeforeUpgradeColumnRef column,
          Collection<?> values) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.compareNotIn(column, values);
    return(this);
  }

  /**
   * Pattern-style predicates are forwarded too; the string value goes to the restriction
   * unchanged.
   */
  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeReadOnlyColumn column, String value) {
    _restriction.startsWith(column, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(String column, String value) {
    _restriction.startsWith(column, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction startsWith(IBeforeUpgradeColumnRef column, String value) {
    // The column reference is checked against this builder before the startsWith predicate is
    // added.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.startsWith(column, value);
    return(this);
  }

  /**
   * The contains variants follow the same pattern as startsWith.
   */
  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeReadOnlyColumn column, String value) {
    _restriction.contains(column, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction contains(String column, String value) {
    _restriction.contains(column, value);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction contains(IBeforeUpgradeColumnRef column, String value) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.contains(column, value);
    return(this);
  }


  /**
   * Subselects tie a column or function of this table to a column or function of another queryable
   * table, using an InOperation; this builder only forwards them, and it is the restriction that
   * renders the inner query.
   */
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op,
          IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op,
          IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    // Of the subselect forms, only those whose left side is a column reference are checked against
    // this builder; the other argument combinations go straight to the restriction.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op,
    IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction columnInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op,
          IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, InOperation op,
    IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable,
          InOperation op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, InOperation op,
          IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  /**
   * The Relop subselect overloads repeat the InOperation set, comparing with a relational operator
   * instead.
   */
  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          Relop op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op,
    IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op,
    IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op,
    IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeReadOnlyColumn columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    Relop op, IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op,
          IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op,
          IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op,
          IBeforeUpgradeQueryableTable queryToJoinTo, String columnInQuery) {
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, columnInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          Relop op, IBeforeUpgradeQueryableTable queryToJoinTo,
          IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }
  
  @Override
  public IBeforeUpgradeRestriction subselect(String columnInThisTable, Relop op,
    IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(columnInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeDBFunction functionInThisTable, Relop op,
          IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    _restriction.subselect(functionInThisTable, op, queryToJoinTo, functionInQuery);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction subselect(IBeforeUpgradeColumnRef column, Relop op,
          IBeforeUpgradeQueryableTable queryToJoinTo, IBeforeUpgradeDBFunction functionInQuery) {
    // This is the last Relop subselect form, with a reference checked on the left and a function
    // taken from the other query.
    ColumnRefUtil.verifyColumnRef(column, this, null);
    _restriction.subselect(column, op, queryToJoinTo, functionInQuery);
    return(this);
  }
  
  /**
   * The boolean combinators pass the expression to the restriction, which decides how it is
   * combined with the predicates already collected.
   */
  @Override
  public IBeforeUpgradeRestriction and(IBeforeUpgradeBooleanExpression exp) {
    _restriction.and(exp);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction or(IBeforeUpgradeBooleanExpression exp) {
    _restriction.or(exp);
    return(this);
  }

  @Override
  public IBeforeUpgradeRestriction not(IBeforeUpgradeBooleanExpression exp) {
    _restriction.not(exp);
    return(this);
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          IBeforeUpgradeReadOnlyTable otherTable)
  {
    // Every join form throws before looking at its arguments, so a delete can never bring in
    // another table through a join.
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable join(String columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable,
          IBeforeUpgradeReadOnlyTable otherTable)
  {
    // Left outer joins are refused in the same way as inner joins, with the same message.
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable,
    IBeforeUpgradeReadOnlyTable otherTable, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(IBeforeUpgradeReadOnlyColumn columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, IBeforeUpgradeReadOnlyColumn columnInOtherTable)
  {
    throw(new IllegalStateException(ERROR_MESSAGE));
  }

  @Override
  public IBeforeUpgradeQueryableTable leftOuterJoin(String columnInThisTable,
    IBeforeUpgradeSelectBuilder otherQuery, String columnInOtherTable)
  {
    // This is the final join overload, and like the others it throws unconditionally.
    throw(new IllegalStateException(ERROR_MESSAGE));
  } 
  
}
