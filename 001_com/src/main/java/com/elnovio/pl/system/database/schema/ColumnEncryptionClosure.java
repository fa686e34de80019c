package com.elnovio.pl.system.database.schema;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.query.UpdateValues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;

import gw.plugin.util.IEncryption;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.Closure;

/**
 * This handles the encryption and decryption of the encryptable columns on a specific table.
 */
public class ColumnEncryptionClosure
    implements Closure
{
  private final AbstractTable _table;

  private final List<? extends DBColumn> _columnsToEncrypt;
  private final List<? extends DBColumn> _columnsToDecrypt;
  private final List<WrappedSQLStatement> _registryWrappers;
  private final List<WrappedSQLStatement> _ddlWrappers;
  private int _numRowsUpdated = 0;
  private final UpdateValues _updateHandler;
  private final int _targetInstrumentationChunkSize;
  private Date _chunkStartTime;
  private final EncryptionInstrumentor _encryptionInstrumentor;
  private final IEncryption _encryption;

  private final String _updateSQL;

  private final boolean _retirable;
  private final boolean _isStagingTable;

  private Key _encryptStepKey = null;

  private boolean _commitEveryChunk;

  /**
   *
   * @param table                      The table you want to modify
   * @param columnsToEncrypt           List of columns you want to encrypt that are not currently encrypted.  Can be null or empty.
   * @param columnsToDecrypt           List of columns you want to decrypt to match a column definition that has changed.  Can be null or empty.
   * @param encryption                 Used to decrypt the values of the columns to decrypt.
   * @param registryWrappers           WrappedSQLStatements for updating the Registry table.  Can be null.
   * @param ddlWrappers                WrappedSQLStatements for altering the tables.  Can be null.
   * @param encryptionInstrumentor     For persisting encryption stats and progress
   * @param instrumentationChuckSize   Number of entries to process before doing an update to instrument Encryption stats and (if configured) commit the current transaction
   * @param commitEveryChunk           If true, commit the current transaction every instrumentation chunk.
   */
  public ColumnEncryptionClosure(AbstractTable table, List<? extends DBColumn> columnsToEncrypt, List<? extends DBColumn> columnsToDecrypt, IEncryption encryption,
                                 List<WrappedSQLStatement> registryWrappers, List<WrappedSQLStatement> ddlWrappers,
                                 EncryptionInstrumentor encryptionInstrumentor, int instrumentationChuckSize, boolean commitEveryChunk)
  {
    _table = table;
    _columnsToEncrypt = columnsToEncrypt;
    _columnsToDecrypt= columnsToDecrypt;
    _encryption = encryption;
    _registryWrappers = registryWrappers;
    _ddlWrappers = ddlWrappers;
    _retirable = table.getDBTable().getType().isRetireable();
    _isStagingTable = table instanceof DBStagingTable;
    // Built once with null placeholders so the SQL text stays fixed and execute() only fills in
    // values. The update columns (encrypt, then decrypt) and the restrictions (PublicID, Retired,
    // RowNumber) must stay in the order execute() reads the row.
    _updateHandler = createUpdateHandler();
    _updateSQL = _updateHandler.getText();

    _encryptionInstrumentor = encryptionInstrumentor;

    _targetInstrumentationChunkSize = instrumentationChuckSize;
    // The first chunk's timer starts here, so it includes any time before the first execute().
    _chunkStartTime = PLDependencies.getSystemClock().getDateTime();

    _commitEveryChunk = commitEveryChunk;
  }

  /**
   * Sets the key of the encryption step that chunk progress is persisted against.
   * @param key
   */
  public void setEncryptStepKey(Key key)
  {
    _encryptStepKey = key;
  }

  /**
   * Create an UpdateValues object that has everything set except for the values of the columns.
   * @return
   */
  private UpdateValues createUpdateHandler()
  {
    UpdateValues updateValues = new UpdateValues(_table);
    if (_columnsToEncrypt != null)
    {
      for (DBColumn columnToEncrypt : _columnsToEncrypt)
      {
        updateValues.addUpdatePair(columnToEncrypt, null);
      }
    }
    if (_columnsToDecrypt != null)
    {
      for (DBColumn columnToDecrypt : _columnsToDecrypt)
      {
        updateValues.addUpdatePair(columnToDecrypt, null);
      }
    }
    updateValues.addRestrictionPublicId(null);
    if (_retirable)
    {
      updateValues.addRestrictionPair(_table.getDBColumn("Retired"), null);
    }
    if (_isStagingTable)
    {
      updateValues.addRestrictionPair(_table.getDBColumn("RowNumber"), null);
    }
    return updateValues;
  }

  /**
   * return an UpdateSQL statement that includes all of the columns
   * @return
   */
  public String getUpdateSQL()
  {
    return _updateSQL;
  }

  public void executeWrappers()
  {
    if (_ddlWrappers != null)
    {
      for (WrappedSQLStatement wrapper : _ddlWrappers)
      {
        getDatabase().update(wrapper.getSql());
      }
      // Table DDL is committed before the registry statements run. The registry updates are left
      // in the open transaction.
      ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
    }
    if (_registryWrappers != null)
    {
      for (WrappedSQLStatement wrapper : _registryWrappers)
      {
        getDatabase().update(wrapper.getSql());
      }
    }
  }

  /**
   * Updates the single row contained in the object 'o'.  The contents of this object should look like:
   * PublicID, [RetiredFlag], [RowNumber], [Values of columns to encrypt], [Encrypted values of columns to decrypt]
   * <p/>
   * The RetiredFlag is only needed for rows that live on Retirable tables.
   * RowNumber is only for StagingTables.
   *
   * @param o Object[] - shaped like  [PublicID, RetiredFlag*, RowNumber*, {List of column values}]
   */
  public void execute(Object o)
  {
    // setEncryptStepKey must be called before the first row; this is only checked when assertions
    // are enabled.
    assert _encryptStepKey != null;

    // colCtr walks the row in createUpdateHandler's order. For a retirable, non-staging table with
    // two columns to encrypt and one to decrypt, the row is [PublicID, Retired, enc1, enc2, dec1].
    Object[] row = (Object[]) o;
    int colCtr = 0;

    _updateHandler.addRestrictionPublicId((String) row[colCtr++]);
    if (_retirable)
    {
      _updateHandler.addRestrictionPair(_table.getDBColumn("Retired"), row[colCtr++]);
    }
    if (_isStagingTable)
    {
      _updateHandler.addRestrictionPair(_table.getDBColumn("RowNumber"), row[colCtr++]);
    }
    if (_columnsToEncrypt != null)
    {
      for (DBColumn columnToEncrypt : _columnsToEncrypt)
      {
        String unencryptedValue = (String) row[colCtr++];
        _updateHandler.addUpdatePair(columnToEncrypt, unencryptedValue);
      }
    }
    if (_columnsToDecrypt != null)
    {
      for (DBColumn columnToDecrypt : _columnsToDecrypt)
      {
        String encryptedValue = (String) row[colCtr++];
        // Columns to decrypt are written back as the decrypted value.
        String decryptedValue = _encryption.decrypt(encryptedValue);
        _updateHandler.addUpdatePair(columnToDecrypt, decryptedValue);
      }
    }

    int rowsUpdated = _updateHandler.executeUpdate();
    // Checked only with assertions enabled; otherwise the counter still advances even if no row
    // matched.
    assert (rowsUpdated == 1);
    _numRowsUpdated++;
    // A chunk size of zero makes this throw ArithmeticException. With a size of 500, progress is
    // persisted after rows 500, 1000, and so on. Rows after the last full chunk are not persisted
    // here; getNumRowsUpdated and getChunkStart expose them.
    if ((_numRowsUpdated % _targetInstrumentationChunkSize) == 0)
    {
      _encryptionInstrumentor.persistEncryptChunk(_encryptStepKey, _targetInstrumentationChunkSize, _chunkStartTime);
      // The timer is reset after persisting, so each chunk records only its own elapsed time.
      _chunkStartTime = PLDependencies.getSystemClock().getDateTime();
      if (_commitEveryChunk)
      {
        ConnectionHandlerFactory.getActiveConnection().commitForEncryptionUpgrade();
      }

    }
    
  }

  public int getNumRowsUpdated()
  {
    return _numRowsUpdated;
  }

  public Date getChunkStart()
  {
    return _chunkStartTime;
  }

  private Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }
}
