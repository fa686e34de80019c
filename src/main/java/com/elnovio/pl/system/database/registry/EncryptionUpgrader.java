package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Map;
import java.util.Set;

public class EncryptionUpgrader
{
  /**
   * Whether the last performUpgrade changed any table.
   */
  private static boolean _schemaChanged;

  /**
   * Reloads the registry first, so the algorithm sees the current entries. One algorithm is then
   * applied to every table in the data model.
   */
  public static void performUpgrade(Upgrader upgrader)
  {
     EncryptedColumnRegistry encryptedColumnRegistry = DatabaseDependencies.getEncryptedColumnRegistry();
    //reload the registry before the encryption work starts
    encryptedColumnRegistry.reinitObjects();

    IEncryptionUpgradeAlgorithm algorithm =
        determineAlgorithm(getOldEncryptionId(upgrader), getNewEncryptionId(upgrader),
            encryptedColumnRegistry.getEncryptedColumnNamesByTableName());

    _schemaChanged = false;
    for (DBTable table : DatabaseDependencies.getDatabase().getDataModel().getDBTables())
    {
      TableOperator tableOperator = new TableOperator(algorithm, table);
      if (tableOperator.operate(upgrader))
      {
        _schemaChanged = true;
      }
    }
  }

  /**
   * True when the last performUpgrade dropped indexes, widened columns or dropped staging tables,
   * so the cached database schema is stale.
   */
  public static boolean hasSchemaChanged()
  {
    return _schemaChanged;
  }

  /**
   * Records that a table operation dropped indexes or changed a column, so the schema has changed.
   */
  public static void schemaChanged()
  {
    _schemaChanged = true;
  }

  private static String getOldEncryptionId(Upgrader upgrader)
  {
    return upgrader.getCurrentSchemaVersion().getEncryptionId();
  }

  private static String getNewEncryptionId(Upgrader upgrader)
  {
    return upgrader.getTargetSchemaVersion().getEncryptionId();
  }

  /**
   * Picks the algorithm from whether the old and new ids carry encryption. None to some gives
   * NewlyAddedEncryption. Some to none gives NewlyRemovedEncryption. An equal id gives
   * SameEncryption, and a different id gives DifferentEncryption. The assertions require
   * encryption support and encryption on at least one side.
   */
  static IEncryptionUpgradeAlgorithm determineAlgorithm(String oldEncryptionId,
                                                        String newEncryptionId,
                                                        Map<String, Set<String>> encryptedColumnNamesByTableName)
  {
    assert PLDependencies.getEncryptionManager().isEncryptionSupported() : "Encryption must be supported by this app.  ";
    boolean hasEncryptionBefore = PLDependencies.getEncryptionManager().hasEncryption(oldEncryptionId);
    boolean hasEncryptionAfter = PLDependencies.getEncryptionManager().hasEncryption(newEncryptionId);
    assert (hasEncryptionBefore || hasEncryptionAfter) : "Encryption must be involved for this code to be invoked.";

    if (!hasEncryptionBefore)
    {
      // case: no encryption in old release but encryption in new release
      return new NewlyAddedEncryption(encryptedColumnNamesByTableName);
    }
    else if (!hasEncryptionAfter)
    {
      return new NewlyRemovedEncryption(encryptedColumnNamesByTableName, oldEncryptionId);
    }
    else if (oldEncryptionId.equals(newEncryptionId))
    {
      return new SameEncryption(encryptedColumnNamesByTableName);
    }
    else
    {
      assert !oldEncryptionId.equals(newEncryptionId);
      return new DifferentEncryption(encryptedColumnNamesByTableName, oldEncryptionId);
    }
  }
}
