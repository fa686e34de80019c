package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import entity.KeyableBean;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import org.apache.commons.collections.Closure;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.List;

/**
 * A closure to handle a single row of a ColumnEncryptionRunnable. The DB table that this acts on
 * is a keyable one -- the PublicID field is used as where-clause to do updates of a row.
 */
public class ColumnEncryptionClosure implements Closure
{
  /**
   * Column order here must match the SELECT built in ColumnEncryptionRunnable: PublicID, then
   * Retired, then RowNumber, then the columns to encrypt.
   */
  private final AbstractTable _table;
  private final List<? extends DBColumn> _columnsToEncrypt;
  private int _numRowsUpdated = 0;
  private final int _targetInstrumentationChunkSize;
  private Date _chunkStartTime;
  private final EncryptionInstrumentor _encryptionInstrumentor;
  private final boolean _retirable;
  private final boolean _isStagingTable;
  private Key _encryptStepKey = null;
  private boolean _commitEveryChunk;

  /**
   * @param table the table whose columns are being encrypted
   * @param columnsToEncrypt columns to encrypt
   * @param instrumentationChunkSize  the size chunks are make for instrumentation
   */
  public ColumnEncryptionClosure(
      AbstractTable table,
      List<? extends DBColumn> columnsToEncrypt,
      EncryptionInstrumentor encryptionInstrumentor,
      int instrumentationChunkSize,
      boolean commitEveryChunk)
  {
    _table = table;
    _columnsToEncrypt = columnsToEncrypt;
    _retirable = table.getDBTable().getType().isRetireable();
    _isStagingTable = table instanceof DBStagingTable;

    _encryptionInstrumentor = encryptionInstrumentor;
    _targetInstrumentationChunkSize = instrumentationChunkSize;

    // The first chunk is timed from construction, not from the first row.
    _chunkStartTime = PLDependencies.getSystemClock().getDateTime();

    _commitEveryChunk = commitEveryChunk;
  }

  public void setEncryptStepKey(final Key key)
  {
    _encryptStepKey = key;
  }
  /**
   * A single tuple of the table. The tuple consists of the entire Keyable bean PK, Retired, RowNumber,
   * followed by the old values of the columns to encrypt.
   *
   * @param tupleObj an Object[] containing all the primary key columns (bean key + retired [+ RowNumber]), 
   * followed the old values of the columns to encrypt 
   */
  public void execute(Object tupleObj) {
    // setEncryptStepKey must be called before the first row arrives, because every chunk record
    // needs the step key.
    assert _encryptStepKey != null;

    Object[] tupleArray = (Object[]) tupleObj;

    // colCtr walks the tuple in SELECT order. Each flag below consumes a slot only when that
    // column was selected.
    int colCtr = 0;
    BeforeUpgradeTableInternalImplDoNotUse tableOperator = BeforeUpgradeTableInternalImplDoNotUse.get(_table.getName());
    IBeforeUpgradeUpdateBuilder update = tableOperator.update();

    // add the primary key columns to the where clause
    update.getRestriction().compare(KeyableBean.PUBLICID_DYNPROP.getColumnName(), Relop.Equals, tupleArray[colCtr++]);
    if(_retirable)  {
      update.getRestriction().compare("Retired", Relop.Equals, tupleArray[colCtr++]);
    }
    if(_isStagingTable) {
      update.getRestriction().compare("RowNumber", Relop.Equals, tupleArray[colCtr++]);
    }

    if (_columnsToEncrypt != null) {
      // set encrypted values in the target row
      for (DBColumn encryptCol : _columnsToEncrypt) {
        // Each value to encrypt must be a String.
        String origPlainVal = (String)tupleArray[colCtr++];

        // The column's persistent data type turns the plain value into the value stored in the
        // database.
        Object encryptedVal = encryptCol.getDataType().asPersistentDataType().beanToJdbc(null, origPlainVal);
        update.set(encryptCol.getName(), encryptedVal);
      }
    }

    // Values go to the database as bind parameters rather than as literal SQL text.
    update.withUseBindVariables(true);
    int numUpdated = update.execute();
    // PublicID, plus Retired and RowNumber when present, must identify exactly one row.
    assert numUpdated == 1;

    _numRowsUpdated++;

    // A chunk is recorded every _targetInstrumentationChunkSize rows. With a size of 100 that
    // happens at rows 100, 200, and so on. A size of zero throws ArithmeticException.
    if (_numRowsUpdated % _targetInstrumentationChunkSize == 0) {
      _encryptionInstrumentor.persistEncryptChunk(_encryptStepKey, _targetInstrumentationChunkSize, _chunkStartTime);
      // The clock restarts after the chunk record is persisted, so that persistence time is not
      // counted in the next chunk.
      _chunkStartTime = PLDependencies.getSystemClock().getDateTime();
      
      // make sure to commit progress
      if(_commitEveryChunk) {
        ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
      }
    }

  }

  /**
   * The runnable uses this total to size the final partial chunk.
   */
  public int getNumRowsUpdated() {
    return _numRowsUpdated;
  }

  public Date getChunkStart() {
    return _chunkStartTime;
  }
}
