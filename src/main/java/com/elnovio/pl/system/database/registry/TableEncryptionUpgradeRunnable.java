/*
 * Re-encrypts or decrypts the stored values of one table's columns during a database upgrade.
 * run() keeps the physical columns that exist in the target schema and for which the algorithm
 * returns a column operator. It drops indexes on columns whose encryption changes and alters
 * too-short VARCHAR columns. It then streams every row with a non-null value in those columns
 * through a TableEncryptionUpgradeClosure, on a separate thread inside a transaction. The
 * instrumentor brackets all of this as one encrypt step, and the closure's statistics are copied
 * into profiler frames at the end.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.AsynchronousDBReader;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.GenericResultSetProcessor;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.SummaryStatistics;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.datatype.IPersistentDataType;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TableEncryptionUpgradeRunnable implements GWRunnable {

  /**
   * Tag under which the worker thread's transaction is run by executeInTransaction.
   */
  private static final ProfilerTag TABLE_ENCRYPTION_UPGRADE= new ProfilerTag("TableEncryptionUpgrade");

  private final IEncryptionUpgradeAlgorithm _algorithm;
  private final DBTable _table;
  /**
   * Used only by execute() to check column lengths; which columns get their data rewritten is
   * decided in run() from the algorithm's operators.
   */
  private final List<String> _newlyEncryptedColumns;
  private final List<String> _unchangedEncryptedColumns;

  private final EncryptionInstrumentor _encryptionInstrumentor;

  public TableEncryptionUpgradeRunnable(
      IEncryptionUpgradeAlgorithm algorithm,
      DBTable table,
      List<String> newlyEncryptedColumns,
      List<String> unchangedEncryptedColumns,
      EncryptionInstrumentor encryptionInstrumentor) {
    _algorithm = algorithm;
    _table = table;
    _newlyEncryptedColumns = newlyEncryptedColumns;
    _unchangedEncryptedColumns = unchangedEncryptedColumns;
    _encryptionInstrumentor = encryptionInstrumentor;
  }

  @Override
  public void run() {
    // Rows per committed chunk; run() also uses it to size the final partial chunk.
    int sizeOfCommitChunk = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getEncryptionCommitSize();

    //Determine which columns should undergo encryption by filtering out columns for which:
    // 1)  the algorithm does not contain a column operator
    // 2)  the column does not exist in the source
    TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable(getTableName());
    List<SourceColumn> columns = new ArrayList<>();
    final List<IColumnOperator> columnOperators = new ArrayList<>();

    for (SourceColumn column : _table.getPhysicalColumns()) {
      final String columnName = column.getName();
      if (tableSchema.getColumnSchema(columnName) != null) {
        // The current encryption flag is passed so the algorithm can choose an operator; a null
        // result means the column needs no change and is skipped.
        IColumnOperator columnOperator = _algorithm.getColumnOperator(_table.getName(), columnName, column.isEncrypted());
        if (columnOperator != null) {
          columns.add(column);
          columnOperators.add(columnOperator);

          // The listener is told only when the column maps to an entity property of this table's
          // type.
          IEntityPropertyInfo field = getProperty(column.getName());
          if (field != null) {
            PLDependencies.getUpgradeListener().encryptionChanged(field);
          }
        }
      }
    }

    // columns and columnOperators are parallel lists: the operator at index i belongs to the
    // column at index i, and later steps pair them by position.
    assert columns.size() == columnOperators.size();

    // The extra slot is for the ID column that always leads the select list.
    final List<GWJdbcType> returnedTypes = new ArrayList<GWJdbcType>(columns.size() + 1);
    final String selectStmt = createSelectStmt(columns, returnedTypes);

    assert columns.size() + 1 == returnedTypes.size();

    final List<SourceColumn> columnsToDecrypt = new ArrayList<SourceColumn>(columns.size());
    final List<SourceColumn> columnsToEncrypt = new ArrayList<SourceColumn>(columns.size());
    // A column can end up in both lists when its operator both decrypts and encrypts.
    findColumnsToDecryptAndEncrypt(columns, columnOperators, columnsToDecrypt, columnsToEncrypt);

    // Drop indexes on columns that are undergoing encrypt/decrypt change.
    for (SourceColumn column : columnsToEncrypt) {
        // Indexes are dropped before any value is rewritten, and each drop reports a schema
        // change.
        dropIndexForEncryptDecryptColumn(column.getName());
    }
    for (SourceColumn column : columnsToDecrypt) {
        dropIndexForEncryptDecryptColumn(column.getName());
    }
    
    final TableEncryptionUpgradeClosure closure = new TableEncryptionUpgradeClosure(
        _table, columns, columnOperators, _encryptionInstrumentor, sizeOfCommitChunk);
    // The step begins before any schema or data work so that the finally block can always close it
    // with the row count.
    final Key encryptStepKey = _encryptionInstrumentor.beginEncryptStep(getTableName(), columnsToDecrypt, columnsToEncrypt, selectStmt, "generated", sizeOfCommitChunk);
    try {
      closure.setEncryptStepKey(encryptStepKey);
      // Length fixes are applied and committed before the worker starts reading, so the rewritten
      // values fit the altered columns.
      execute();
      // With no columns the generated WHERE clause would have no predicate, so reading is skipped
      // entirely.
      if (!columns.isEmpty()) {
        TableEncryptionThread t = new TableEncryptionThread(new GWRunnable() {
          public void run() {
            AsynchronousDBReader reader = new AsynchronousDBReader(selectStmt,
                new GenericResultSetProcessor(returnedTypes.toArray(new GWJdbcType[returnedTypes.size()])),
                closure);
            reader.read(DatabaseDependencies.getDatabase());

            // Persists the remainder after whole chunks, starting at the closure's chunk start.
            // Example: 2500 rows with a chunk size of 1000 gives 500 here; at exactly 2000 rows
            // the result is 0 and nothing is persisted.
            int lastChunkSize = closure.getNumRowsUpdated() % sizeOfCommitChunk;
            if (lastChunkSize != 0) {
              _encryptionInstrumentor.persistEncryptChunk(encryptStepKey, lastChunkSize, closure.getChunkStart());
            }
          }
        });

        // join() blocks until the worker ends, and any throwable it caught is rethrown unchecked
        // here so the failure reaches the caller of run().
        t.start();
        t.join();
        Throwable throwable = t.getThrowable();
        if (throwable != null) {
          ExceptionUtil.throwUnchecked(throwable);
        }
      }
      
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } finally {
      // Runs on success, failure and interruption, so the step is always ended with the rows
      // updated so far.
      _encryptionInstrumentor.endEncryptStep(encryptStepKey, closure.getNumRowsUpdated());
    }

    final SummaryStatistics updateStatistics = closure.getUpdateStatistics();
    ProfilerFrame profilerFrame = Profiler.peek();
    saveStatisticsToFrame(profilerFrame, updateStatistics);

    final List<SummaryStatistics> columnStatisticsList = closure.getColumnStatistics();
    // Walks the columns in step with the statistics list, pairing the i-th statistics entry with
    // the i-th selected column.
    Iterator<SourceColumn> iterator = columns.iterator();
    for (final SummaryStatistics columnStatistics : columnStatisticsList) {
      // one profiler frame per column
      final ProfilerFrame frame = Profiler.push(UpgradeProfilerConstants.ENCRYPT_COLUMN_STATISTICS);
      try {
        SourceColumn column = iterator.next();
        frame.setPropertyValue("ColumnName", column.getName());
        saveStatisticsToFrame(frame, columnStatistics);
      } finally {
        Profiler.pop(frame);
      }
    }
  }
  
  /**
   * Copies count, sum, sum of squares and maximum into the frame's counters.
   */
  private void saveStatisticsToFrame(ProfilerFrame profilerFrame, SummaryStatistics statistics) {
    profilerFrame.setCounterValue("Count", statistics.getCount());
    profilerFrame.setCounterValue("Sum", statistics.getSum());
    profilerFrame.setCounterValue("SumSqr", statistics.getSumOfSquares());
    profilerFrame.setCounterValue("Max", statistics.getMaximum());
  }

  /**
   * Returns null when the table metadata has no column of this name, or when the metadata yields
   * no property for this table's type.
   */
  private IEntityPropertyInfo getProperty(String columnName) {
    DBColumnMetadata columnMetadata = _table.getTableMetadata().getColumnByName(columnName);
    return columnMetadata == null ? null : columnMetadata.getPropertyInfo(_table.getType());
  }

  /**
   * Splits the parallel column/operator lists by what each operator involves; the output lists
   * keep the input order.
   */
  private void findColumnsToDecryptAndEncrypt(final List<SourceColumn> columns,
                                              final List<IColumnOperator> columnOperators,
                                              final List<SourceColumn> columnsToDecrypt,
                                              final List<SourceColumn> columnsToEncrypt) {
    Iterator<SourceColumn> columnIterator = columns.iterator();
    Iterator<IColumnOperator> operatorIterator = columnOperators.iterator();
    while (columnIterator.hasNext()) {
      SourceColumn column = columnIterator.next();
      IColumnOperator columnOperator = operatorIterator.next();

      if (columnOperator.isDecryptionInvolved()) {
        columnsToDecrypt.add(column);
      }

      if (columnOperator.isEncryptionInvolved()) {
        columnsToEncrypt.add(column);
      }
    }
  }

  /**
   * Builds the query and fills returnedTypes in select-list order: BIGINT for ID, then each
   * column's JDBC type. Example: columns A and B on table T give "SELECT ID, A, B FROM T WHERE A
   * IS NOT NULL  OR B IS NOT NULL " with types [BIGINT, typeA, typeB].
   */
  private String createSelectStmt(List<SourceColumn> columns, List<GWJdbcType> returnedTypes) {
    final StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");

    boolean firstPredicate = true;
    final StringBuilder selectSB = new StringBuilder();
    selectSB.append("SELECT ID");
    returnedTypes.add(GWJdbcType.BIGINT);

    for (DBColumn encryptedColumn : columns) {
      String columnName = encryptedColumn.getName();
      selectSB.append(", ").append(columnName);
      returnedTypes.add(encryptedColumn.getDataType().asPersistentDataType().getJdbcType());

      if (firstPredicate) {
        firstPredicate = false;
      } else {
        whereSB.append(" OR ");
      }
      whereSB.append(columnName).append(" IS NOT NULL ");
    }

    selectSB.append(" FROM ").append(_table.getName()).append(whereSB.toString());
    return selectSB.toString();
  }

  /**
   * Checks every newly and already encrypted column for a length mismatch, then commits through
   * the encryption-specific commit so the schema changes are in place before the data pass.
   */
  private void execute() {
    final String tableName = getTableName();

    BeforeUpgradeTableInternalImplDoNotUse table = BeforeUpgradeTableInternalImplDoNotUse.get(tableName);

    for (String columnToEncrypt : _newlyEncryptedColumns) {
      handleColumn(table, columnToEncrypt);
    }

    for (String columnToEncrypt : _unchangedEncryptedColumns) {
      handleColumn(table, columnToEncrypt);
    }

    ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
  }

  private void handleColumn(BeforeUpgradeTableInternalImplDoNotUse table, String columnToFix) {
    IBeforeUpgradeColumn column = table.getColumn(columnToFix);
    final ColumnSchema columnSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable(table.getName()).getColumnSchema(columnToFix);
    IPersistentDataType persistentDataType = _table.getDBColumn(columnToFix).getDataType().asPersistentDataType();
    // Only VARCHAR columns whose schema length is shorter than the data model length are altered,
    // e.g. schema 60 and model 120; all other columns are left as they are.
    if (persistentDataType.getJdbcType() == GWJdbcType.VARCHAR && columnSchema.getLength() < persistentDataType.getLength()) {
      // Indexes are removed before the column type is changed.
      column.dropAllIndexes();
      column.alterColumnTypeToMatchDatamodel();
      EncryptionUpgrader.schemaChanged();
    }
  }

  private String getTableName() {
    return _table.getName();
  }

  private void dropIndexForEncryptDecryptColumn( final String columnName ) {
   BeforeUpgradeTableInternalImplDoNotUse table = BeforeUpgradeTableInternalImplDoNotUse.get(getTableName());
   final IBeforeUpgradeColumn column = table.getColumn( columnName );
   column.dropAllIndexes();
   EncryptionUpgrader.schemaChanged();
  }
  
  /**
   * Runs the target inside a transaction and keeps any throwable instead of letting it end the
   * thread silently.
   */
  private static final class TableEncryptionThread extends Thread {
    private final GWRunnable _target;
    private Throwable _throwable;

    private TableEncryptionThread(GWRunnable target) {
      _target = target;
    }

    public void run() {
      try {
        UpgradeOperationUtil.executeInTransaction(_target, TABLE_ENCRYPTION_UPGRADE, "operate");
      } catch (Throwable t) {
        _throwable = t;
      }
    }

    /**
     * Read only after join(), which makes the worker's write to the field visible to the joining
     * thread.
     */
    public Throwable getThrowable() {
      return _throwable;
    }

  }

}
