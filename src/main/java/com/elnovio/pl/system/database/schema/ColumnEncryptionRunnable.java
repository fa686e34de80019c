package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.AsynchronousDBReader;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.GenericResultSetProcessor;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.datatype.GWJdbcType;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable representing the work needed to encrypt column values in 1 table.
 * The table's primary key is used to updates on each column encrypted.
 */
public class ColumnEncryptionRunnable implements GWRunnable
{
  private final AbstractTable _table;
  private final List<? extends DBColumn> _columnsToEncrypt;
  private final String _selectSql;
  private final GWJdbcType[] _returnedTypes;
  private final EncryptionInstrumentor _encryptionInstrumentor;
  /**
   * Rows per recorded chunk, and rows per commit because the closure is built with
   * commitEveryChunk set to true.
   */
  private static final int SIZEOFUPDATECHUNK = 100;
  private boolean _retirable;
  private boolean _isStagingTable;
  
  /**
   * @param table the table whose columns are being encrypted
   * @param columnsToEncrypt list of columns to encrypt
   */
  public ColumnEncryptionRunnable(
      AbstractTable table,
      List<? extends DBColumn> columnsToEncrypt,
      EncryptionInstrumentor encryptionInstrumentor)
  {
    // Rows are updated by PublicID, which only keyable tables have.
    assert InternalMethods.asIEntityTypeInternal(table.getDBTable().getType()).isKeyable();
    
    _table = table;
    _columnsToEncrypt = columnsToEncrypt;
    List<GWJdbcType> returnedTypes = new ArrayList<GWJdbcType>();
    _retirable = table.getDBTable().getType().isRetireable();
    _isStagingTable = table instanceof DBStagingTable;
    // createSelectStmt reads _retirable and _isStagingTable, so both must be set before this call.
    _selectSql = createSelectStmt(returnedTypes);
    // The types are in the same order as the selected columns.
    _returnedTypes = returnedTypes.toArray(new GWJdbcType[returnedTypes.size()]);
    _encryptionInstrumentor = encryptionInstrumentor;
  }
  
  public void run() {
    ColumnEncryptionClosure closure = new ColumnEncryptionClosure(_table, _columnsToEncrypt, _encryptionInstrumentor, SIZEOFUPDATECHUNK, true);

    // The step must begin before the read starts, because the closure asserts that its key is set.
    Key encryptStepKey = _encryptionInstrumentor.beginEncryptStep(_table.getName(), _columnsToEncrypt, null, _selectSql, "generated", SIZEOFUPDATECHUNK);
    closure.setEncryptStepKey(encryptStepKey);

    // calls closure for each row selected (the key columns and the columns to encrypt)
    AsynchronousDBReader dbReader = new AsynchronousDBReader(
        _selectSql,
        new GenericResultSetProcessor(_returnedTypes),
        closure);

    // Grab the values and populate the columns in the table 
    dbReader.read(DatabaseDependencies.getDatabase());

    // record the rows of the last, partial chunk
    int lastChunkSize = closure.getNumRowsUpdated() % SIZEOFUPDATECHUNK;
    // For example, 250 rows: the closure records chunks at 100 and 200, and the 50 rows left are
    // recorded here.
    if (lastChunkSize != 0) {
      _encryptionInstrumentor.persistEncryptChunk(encryptStepKey, lastChunkSize, closure.getChunkStart());
    }

    // The step ends with the total row count, including the partial chunk.
    _encryptionInstrumentor.endEncryptStep(encryptStepKey, closure.getNumRowsUpdated());
  }

  /**
   * Create SQL to read values from non-null columns to be encrypted. The PublicID is retrieved to be fetch to be used
   * to select individual rows based on PublicID + Retired (if applicable) + RowNumber (if application).
   * TODO -- this only works for Keyable. Will need to either handle other Non-Keyables (determine a
   *         compound key) or abandon this feature for non-Keyable tables.
   *
   * @param returnedTypes an OUT parameter. the types corresponding to the columns selected
   * @return  the SELECT statement to return a tuple consisting of a PK + old value of the encrypted column
   */
  private String createSelectStmt(List<GWJdbcType> returnedTypes) {

    // The predicates are joined with OR, so any row with at least one non-null target column is
    // read. For example: SELECT PublicID, Retired, A, B FROM T WHERE A IS NOT NULL  OR B IS NOT
    // NULL.
    StringBuilder whereSB = new StringBuilder();
    whereSB.append(" WHERE ");
    boolean firstPredicate = true;
    StringBuilder selectSB = new StringBuilder();

    // PublicID column
    returnedTypes.add(GWJdbcType.VARCHAR);
    // The column order here, the order of returnedTypes, and the order the closure reads tuple
    // slots must stay identical.
    selectSB.append("SELECT PublicID");

    // Retired column
    if (_retirable) {
      selectSB.append(", Retired");
      returnedTypes.add(GWJdbcType.BIGINT);
    }

    // RowNumber column
    if (_isStagingTable) {
      selectSB.append(", RowNumber");
      returnedTypes.add(GWJdbcType.BIGINT);
    }

    // build results and where clause
    if (_columnsToEncrypt != null) {
      for (DBColumn encryptedColumn : _columnsToEncrypt) {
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
    }

    selectSB.append(" FROM ").append(_table.getName()).append(whereSB.toString());
    return selectSB.toString();
  }

  public String getTableName() {
    return _table.getName();
  }

  @Override
  public String toString() {
    return _table.getName() + (null == _columnsToEncrypt ? "" : (" cols to encrypt " + _columnsToEncrypt));
  }
}
