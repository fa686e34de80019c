/*
 * Chooses column operators when encryption has just been turned on. Any column with isEncrypted
 * set gets the current-plugin encryptor, and every other column gets null, meaning no operator.
 * The result depends only on isEncrypted, because registry membership leads to the same operator
 * in each branch.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Map;
import java.util.Set;

class NewlyAddedEncryption
  implements IEncryptionUpgradeAlgorithm
{
  private final Map<String, Set<String>> _encryptedColumnNamesByTableName;
  
  public NewlyAddedEncryption(Map<String, Set<String>> encryptedColumnNamesByTableName)
  {
    // Checked only when assertions are enabled; otherwise a null map surfaces as a
    // NullPointerException in getColumnOperator.
    assert encryptedColumnNamesByTableName != null;
    _encryptedColumnNamesByTableName = encryptedColumnNamesByTableName;
    
    PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Encryption.NewlyEnabledEncryption"));
  }

  public IColumnOperator getColumnOperator(String tableName, String columnName, boolean isEncrypted)
  {
    Set<String> columns = _encryptedColumnNamesByTableName.get(tableName);
    if (columns != null)
    {
      if (isEncrypted)
      {
        if (columns.contains(columnName))
          return EncryptWithCurrentPluginColumnOperator.INSTANCE;
        else
          return EncryptWithCurrentPluginColumnOperator.INSTANCE;
      }
      else
      {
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
