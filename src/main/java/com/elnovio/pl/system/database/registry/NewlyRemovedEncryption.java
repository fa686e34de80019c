/*
 * Chooses column operators when encryption has just been turned off. Only columns listed in the
 * registry map get a decryptor built for the old plugin named by oldEncryptionId. All other
 * columns get null, meaning no operator.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Map;
import java.util.Set;

class NewlyRemovedEncryption
  implements IEncryptionUpgradeAlgorithm
{
  private final Map<String, Set<String>> _encryptedColumnNamesByTableName;
  private final DecryptWithOldPluginColumnOperator _decryptWithOldPluginColumnOperator;

  public NewlyRemovedEncryption(Map<String, Set<String>> encryptedColumnNamesByTableName, String oldEncryptionId)
  {
    _encryptedColumnNamesByTableName = encryptedColumnNamesByTableName;
    _decryptWithOldPluginColumnOperator = new DecryptWithOldPluginColumnOperator(oldEncryptionId);
    
    PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Encryption.NewlyDisabledEncryption"));
  }
  
  /**
   * isEncrypted is ignored: a registered column is decrypted with the old plugin whether or not
   * the flag is set, and a table absent from the map yields null for every column.
   */
  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean isEncrypted)
  {
    Set<String> columns = _encryptedColumnNamesByTableName.get(tableName);
    if (columns != null)
    {
      if (columns.contains(columnName))
        return _decryptWithOldPluginColumnOperator;
      else
        return null;
    }
    else
    {
      return null;
    }
  }
}
