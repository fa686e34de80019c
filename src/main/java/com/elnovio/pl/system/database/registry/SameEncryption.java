/*
 * Chooses column operators when the encryption plugin is unchanged. A registered column that still
 * has isEncrypted set gets null, and a registered column without it gets the current-plugin
 * decryptor. An unregistered column with isEncrypted set gets the current-plugin encryptor.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Map;
import java.util.Set;

class SameEncryption
  implements IEncryptionUpgradeAlgorithm
{
  private final Map<String, Set<String>> _encryptedColumnNamesByTableName;
  
  public SameEncryption(Map<String, Set<String>> encryptedColumnNamesByTableName)
  {
    _encryptedColumnNamesByTableName = encryptedColumnNamesByTableName;
    
    PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Encryption.SameEncryption"));
  }
  
  /**
   * For a registered column C, isEncrypted true returns null and isEncrypted false returns the
   * decryptor; an unregistered column with isEncrypted false returns null.
   */
  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean isEncrypted)
  {
    Set<String> columns = _encryptedColumnNamesByTableName.get(tableName);
    if (columns != null)
    {
      if (isEncrypted)
      {
        if (columns.contains(columnName))
          return null;
        else
          return EncryptWithCurrentPluginColumnOperator.INSTANCE;
      }
      else
      {
        if (columns.contains(columnName))
          return DecryptWithCurrentPluginColumnOperator.INSTANCE;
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
}
