/*
 * Chooses, for each table column, the value transformation used when the encryption plugin has
 * changed. Columns recorded in the registry map are read with the old plugin named by
 * oldEncryptionId, and columns with isEncrypted set are written with the current plugin.
 * getColumnOperator crosses registry membership with the isEncrypted flag, and a null result means
 * the column gets no operator. The re-encrypt operator chains the same old-plugin decryptor
 * instance in front of the current-plugin encryptor.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Map;
import java.util.Set;

class DifferentEncryption
  implements IEncryptionUpgradeAlgorithm
{
  /**
   * Keyed by table name, with each set holding that table's registered column names; the caller's
   * map is stored as given.
   */
  private final Map<String, Set<String>> _encryptedColumnNamesByTableName;
  private final DecryptWithOldPluginColumnOperator _decryptWithOldPluginColumnOperator;
  private final ReEncryptColumnOperator _reEncryptColumnOperator;
  
  public DifferentEncryption(Map<String, Set<String>> encryptedColumnNamesByTableName, String oldEncryptionId)
  {
    _encryptedColumnNamesByTableName = encryptedColumnNamesByTableName;
    _decryptWithOldPluginColumnOperator = new DecryptWithOldPluginColumnOperator(oldEncryptionId);
    _reEncryptColumnOperator = new ReEncryptColumnOperator(_decryptWithOldPluginColumnOperator);
    
    PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Encryption.DifferentEncryption"));
  }
  
  /**
   * Four cases: registered and isEncrypted gives re-encryption; unregistered and isEncrypted gives
   * current-plugin encryption; registered but not isEncrypted gives old-plugin decryption;
   * otherwise null. A table missing from the map counts as unregistered for every one of its
   * columns.
   */
  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean isEncrypted)
  {
    Set<String> columns = _encryptedColumnNamesByTableName.get(tableName);
    if (columns != null)
    {
      if (isEncrypted)
      {
        if (columns.contains(columnName))
          return _reEncryptColumnOperator;
        else
          return EncryptWithCurrentPluginColumnOperator.INSTANCE;
      }
      else
      {
        if (columns.contains(columnName))
          return _decryptWithOldPluginColumnOperator;
        else
          return null;
      }
    }
    else
    {
      if (isEncrypted)
        return EncryptWithCurrentPluginColumnOperator.INSTANCE;
      else
        return null;
    }
  }
  
  
  private static final class ReEncryptColumnOperator implements IColumnOperator
  {
    private final DecryptWithOldPluginColumnOperator _decryptWithOldPluginColumnOperator;

    private ReEncryptColumnOperator(DecryptWithOldPluginColumnOperator decryptWithOldPluginColumnOperator)
    {
      _decryptWithOldPluginColumnOperator = decryptWithOldPluginColumnOperator;
    }

    public String operate(String value)
    {
      // Decrypts first so the current plugin encrypts the plain value, turning a value held under
      // the old plugin into one held under the current plugin.
      return EncryptWithCurrentPluginColumnOperator.INSTANCE.operate(_decryptWithOldPluginColumnOperator.operate(value));
    }

    public boolean isDecryptionInvolved()
    {
      return true;
    }

    public boolean isEncryptionInvolved()
    {
      return true;
    }
  }
}
