package com.elnovio.pl.system.database.registry;

/**
 * Decides, for each column, how its values change when the encryption set-up changes.
 */
interface IEncryptionUpgradeAlgorithm
{
  /**
   * Returns null when the column needs no change.
   */
  IColumnOperator getColumnOperator(String tableName, String columnName, boolean isEncrypted);
}
