/*
 * Builds one SELECT over a keyable table and streams its rows through an asynchronous reader into
 * a ColumnEncryptionClosure. The closure is given the columns to encrypt and decrypt, the update
 * chunk size and the wrapper statement lists. The constructor derives the SELECT text and the
 * matching list of JDBC result types once. run then registers a step with the instrumentor and
 * hands the step key to the closure. After the read finishes, it records any partial last chunk
 * and closes the step with the closure's total row count.
 */
package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.AsynchronousDBReader;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.GenericResultSetProcessor;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.util.GWRunnable;

import gw.datatype.JdbcType;
import gw.plugin.util.IEncryption;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a table, encrypting and decrypting the specified columns, and writing an update to the db.
 */
public class ColumnEncryptionRunnable implements GWRunnable {

  private AbstractTable _table;

  private List<? extends DBColumn> _columnsToEncrypt;

  private List<? extends DBColumn> _columnsToDecrypt;

  private String _selectSql;

  /**
   * JDBC types of the selected columns, in the same order as the SELECT list, so
   * GenericResultSetProcessor reads column N with type N.
   */
  private JdbcType[] _returnedTypes;


  private final List<WrappedSQLStatement> _registryWrappers;
  private final List<WrappedSQLStatement> _ddlWrappers;
  private final IEncryption _encryption;
  private EncryptionInstrumentor _encryptionInstrumentor;

  /**
   * Rows per update chunk. It is passed to both the closure and the instrumentor, and run uses it
   * to work out the size of the trailing partial chunk.
   */
  private static final int SIZEOFUPDATECHUNK = 100;
  private boolean _retirable;
  private boolean _isStagingTable;

  public ColumnEncryptionRunnable(AbstractTable table,
                                  List<? extends DBColumn> columnsToEncrypt,
                                  List<? extends DBColumn> columnsToDecrypt,
                                  List<WrappedSQLStatement> registryWrappers,
                                  List<WrappedSQLStatement> ddlWrappers,
                                  IEncryption encryption, EncryptionInstrumentor encryptionInstrumentor) {
    _registryWrappers = registryWrappers;
    _encryption = encryption;
    _ddlWrappers = ddlWrappers;
    // Checked only when assertions are enabled; callers must pass a table whose type is keyable.
    assert table.getDBTable().getType().isKeyable();
    _table = table;
    _columnsToEncrypt = columnsToEncrypt;
    _columnsToDecrypt = columnsToDecrypt;

    // The two flags must be set before createSelectStmt runs, because it reads them;
    // createSelectStmt fills this list as it appends select columns.
    List<JdbcType> returnedTypes = new ArrayList<JdbcType>();
    _retirable = table.getDBTable().getType().isRetireable();
    _isStagingTable = table instanceof DBStagingTable;
    _selectSql = createSelectStmt(returnedTypes);
    _returnedTypes = returnedTypes.toArray(new JdbcType[returnedTypes.size()]);

    _encryptionInstrumentor = encryptionInstrumentor;
  }


  public void run() {

    // we won't know the value until we have finished processing, but we want to write it at the beginning in case
    // the transaction dies
    ColumnEncryptionClosure closure =
        new ColumnEncryptionClosure(_table, _columnsToEncrypt, _columnsToDecrypt, _encryption, _registryWrappers, _ddlWrappers, _encryptionInstrumentor, SIZEOFUPDATECHUNK, true);

    Key encryptStepKey = _encryptionInstrumentor.beginEncryptStep(_table.getName(), _columnsToEncrypt, _columnsToDecrypt, _selectSql, closure.getUpdateSQL(), SIZEOFUPDATECHUNK);
    closure.setEncryptStepKey(encryptStepKey);

    // The closure's wrapper statements run before any row is read.
    closure.executeWrappers();

    AsynchronousDBReader reader =
        new AsynchronousDBReader(
            _selectSql,
            new GenericResultSetProcessor(_returnedTypes),
            closure
        );
    // Blocks until the reader has passed every selected row to the closure, using the database
    // from DatabaseDependencies.
    reader.read(DatabaseDependencies.getDatabase());


    // update the chunk size for the last chunk, if needed, and finish up this step
    int lastChunkSize = closure.getNumRowsUpdated() % SIZEOFUPDATECHUNK;
    if(lastChunkSize != 0) {
      _encryptionInstrumentor.persistEncryptChunk(encryptStepKey,
          lastChunkSize,
          closure.getChunkStart());
    }
    _encryptionInstrumentor.endEncryptStep(encryptStepKey, closure.getNumRowsUpdated());
  }

  /**
   * Example: a retirable table with encrypt column A and decrypt column B gives "SELECT PublicID,
   * Retired, A, B FROM <table> WHERE A IS NOT NULL OR B IS NOT NULL ". The types list becomes
   * VARCHAR, INTEGER, then A's type, then B's type.
   */
  private String createSelectStmt(List<JdbcType> returnedTypes) {
    StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");
    boolean firstPredicate = true;
    // Add that you exclude rows with Null to the WHERE clause
    StringBuilder selectSB = new StringBuilder();
    // PublicID is always the first column and is read as VARCHAR; the Retired and RowNumber
    // columns, when present, come next as INTEGER.
    returnedTypes.add(JdbcType.VARCHAR);
    selectSB.append("SELECT PublicID");
    if (_retirable) {
      selectSB.append(", Retired");
      returnedTypes.add(JdbcType.INTEGER);
    }
    if (_isStagingTable) {
      selectSB.append(", RowNumber");
      returnedTypes.add(JdbcType.INTEGER);
    }
    if (_columnsToEncrypt != null) {
      for (DBColumn encryptedColumn : _columnsToEncrypt) {
        final String columnName = encryptedColumn.getName();
        selectSB.append(", ").append(columnName);
        returnedTypes.add(encryptedColumn.getDataType().asPersistentDataType().getJdbcType());
        // firstPredicate is shared by both loops, so the first column of either list opens the
        // WHERE clause and every later column is joined with OR. A row is therefore selected if
        // any handled column holds a value.
        if (firstPredicate) {
          firstPredicate = false;
        } else {
          whereSB.append(" OR ");
        }

        whereSB.append(columnName).append(" IS NOT NULL ");
      }
    }
    if (_columnsToDecrypt != null) {

      for (DBColumn decryptedColumn : _columnsToDecrypt) {
        final String columnName = decryptedColumn.getName();
        selectSB.append(", ").append(columnName);
        returnedTypes.add(decryptedColumn.getDataType().asPersistentDataType().getJdbcType());
        if (firstPredicate) {
          firstPredicate = false;
        } else {
          whereSB.append(" OR ");
        }

        whereSB.append(columnName).append(" IS NOT NULL ");
      }
    }
    selectSB.append(" FROM ").append(_table.getName()).append(whereSB.toString());

    return selectSB.toString();
  }

  public String getTableName() {
    return _table.getName();
  }

  /**
   * A null list is left out of the text entirely, rather than printed as "null".
   */
  public String toString() {
    return _table.getName()
           + (_columnsToEncrypt == null ? "" : " cols to encrypt " + _columnsToEncrypt)
           + (_columnsToDecrypt == null ? "" : " cols to decrypt " + _columnsToDecrypt);
  }
}
