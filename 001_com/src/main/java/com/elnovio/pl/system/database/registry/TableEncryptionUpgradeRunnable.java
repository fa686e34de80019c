package com.elnovio.pl.system.database.registry;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.AsynchronousDBReader;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.GenericResultSetProcessor;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.schema.EncryptionInstrumentor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.util.GWRunnable;

import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runnable that wraps the work necessary to update a table for changes in encryption configuration.
 */
class TableEncryptionUpgradeRunnable implements GWRunnable {
  private final IEncryptionUpgradeAlgorithm _algorithm;
  private final DBTable _table;
  private final List<WrappedSQLStatement> _registryUpdates;
  private final List<WrappedSQLStatement> _ddls;
  private final EncryptionInstrumentor _encryptionInstrumentor;

  /**
   * @param algorithm             the algorithm for finding the appropriate encryption operator
   *                              on a column-by-column basis
   * @param table                 the table currently being considered for inclusion in changes
   * @param ddls                  the DDL statements to run before the data is updated
   * @param registryUpdates       the statements that update the encrypted column registry
   * @param encryptionInstrumentor the utility used for logging encryption changes to a data model
   */
  public TableEncryptionUpgradeRunnable(IEncryptionUpgradeAlgorithm algorithm,
                                        DBTable table,
                                        List<WrappedSQLStatement> ddls,
                                        List<WrappedSQLStatement> registryUpdates,
                                        EncryptionInstrumentor encryptionInstrumentor) {
    _algorithm = algorithm;
    _table = table;
    _ddls = ddls;
    _registryUpdates = registryUpdates;
    _encryptionInstrumentor = encryptionInstrumentor;
  }

  /**
   * Order matters: the DDL is committed and the registry updated before any row is read, and the
   * instrumentation step is always closed, even when a statement or the read throws.
   */
  public void run() {
    // get size of commit chunks
    final int sizeOfCommitChunk 
                    = DatabaseDependencies.getDatabase().getUpgraderConfiguration().getEncryptionCommitSize();

    // build the metadata definition of the table, as represented in the database
    TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(getTableName());

    // each column that needs to change will have a column operator
    List<SourceColumn> columns = new ArrayList<SourceColumn>();
    List<IColumnOperator> columnOperators = new ArrayList<IColumnOperator>();

    // iterate through the table definition and find each column that is physically present in the database
    for (SourceColumn column : _table.getPhysicalColumns()) {
      String columnName = column.getName();
      // Columns in the data model but not yet in the database are skipped, because the SELECT
      // below would name a column that does not exist.
      if (tableSchema.getColumnSchema(columnName) != null) {
        // the algorithm provides the column operator for each case
        IColumnOperator columnOperator = _algorithm.getColumnOperator(getTableName(), columnName, column.isEncrypted());
        // if there is a column operator then there's some work to do
        if (columnOperator != null) {
          columns.add(column);
          columnOperators.add(columnOperator);

          IEntityPropertyInfo field = getProperty(column.getName());
          if (field != null) {
            PLDependencies.getUpgradeListener().encryptionChanged(field);
          }
        }
      }
    }
    // columns and columnOperators are parallel lists: the operator at index i belongs to the
    // column at index i. The closure and findColumnsToDecryptAndEncrypt both depend on this
    // pairing.
    assert (columns.size() == columnOperators.size());

    List<JdbcType> returnedTypes = new ArrayList<JdbcType>(columns.size() + 1); // + 1 is for Id column
    String selectStmt = createSelectStmt(columns, returnedTypes);
    // returnedTypes holds the ID type first, then one type per column in SELECT order, so there is
    // always exactly one more type than there are columns.
    assert (columns.size() + 1 == returnedTypes.size());

    List<SourceColumn> columnsToDecrypt = new ArrayList<SourceColumn>(columns.size());
    List<SourceColumn> columnsToEncrypt = new ArrayList<SourceColumn>(columns.size());
    findColumnsToDecryptAndEncrypt(columns, columnOperators, columnsToDecrypt, columnsToEncrypt);

    TableEncryptionUpgradeClosure closure = new TableEncryptionUpgradeClosure(_table, columns, columnOperators, _encryptionInstrumentor, sizeOfCommitChunk);

    Key encryptStepKey = _encryptionInstrumentor.beginEncryptStep(
      getTableName(), columnsToDecrypt, columnsToEncrypt, selectStmt, closure.getUpdateSQL(), sizeOfCommitChunk);
    try {
      // The key is set before any DDL or row update runs, so everything in this step is recorded
      // against it.
      closure.setEncryptStepKey(encryptStepKey);

      // The DDL and registry statements run even when no column needs its data rewritten.
      executeWrappers();

      // With no columns, the SELECT would end in a bare WHERE, so it is only run when there is at
      // least one column.
      if (!columns.isEmpty()) {
        final AsynchronousDBReader reader = new AsynchronousDBReader(selectStmt, new GenericResultSetProcessor(returnedTypes.toArray(new JdbcType[returnedTypes.size()])), closure);
        reader.read(DatabaseDependencies.getDatabase());

        // take care of leftover rows that we need to commit
        int lastChunkSize = closure.getNumRowsUpdated() % sizeOfCommitChunk;
        if (lastChunkSize != 0) {
          _encryptionInstrumentor.persistEncryptChunk(encryptStepKey, lastChunkSize, closure.getChunkStart());
        }
      }
    }
    finally {
      // close the instrumentation step with the number of updated rows
      _encryptionInstrumentor.endEncryptStep(encryptStepKey, closure.getNumRowsUpdated());
    }
  }

  /**
   * Returns null when the table metadata has no such column, and then no listener is notified.
   */
  private IEntityPropertyInfo getProperty(String columnName) {
    DBColumnMetadata columnMetadata = _table.getTableMetadata().getColumnByName(columnName);
    return columnMetadata == null ? null : columnMetadata.getPropertyInfo(_table.getType());
  }

  /**
   * A column can land in both lists, as when it is decrypted and then encrypted again, or in
   * neither.
   */
  private void findColumnsToDecryptAndEncrypt(List<SourceColumn> columns, List<IColumnOperator> columnOperators,
                                              List<SourceColumn> columnsToDecrypt, List<SourceColumn> columnsToEncrypt) {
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
   * Fills returnedTypes as a side effect. For columns A and B on table T this gives "SELECT ID, A,
   * B FROM T WHERE A IS NOT NULL  OR B IS NOT NULL ". Rows where every listed column is null are
   * never read.
   */
  private String createSelectStmt(List<SourceColumn> columns, List<JdbcType> returnedTypes) {
    StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");
    boolean firstPredicate = true;

    StringBuilder selectSB = new StringBuilder();
    selectSB.append("SELECT ID");
    returnedTypes.add(JdbcType.INTEGER);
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
   * The DDL is committed on its own before the registry updates. The registry statements are not
   * committed here. A null list is skipped.
   */
  private void executeWrappers() {
    if (_ddls != null) {
      for (WrappedSQLStatement wrapper : _ddls) {
        DatabaseDependencies.getDatabase().update(wrapper.getSql());
      }
      ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
    }
    if (_registryUpdates != null) {
      for (WrappedSQLStatement wrapper : _registryUpdates) {
        DatabaseDependencies.getDatabase().update(wrapper.getSql());
      }
    }
  }

  private String getTableName() {
    return _table.getName();
  }

}
