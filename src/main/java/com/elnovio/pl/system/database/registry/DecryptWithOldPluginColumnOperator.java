package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Decrypts values with the plugin of the encryption id in use before the upgrade. A null value
 * stays null.
 */
final class DecryptWithOldPluginColumnOperator implements IColumnOperator
{
  private final String _oldEncryptionId;

  DecryptWithOldPluginColumnOperator(String oldEncryptionId)
  {
    _oldEncryptionId = oldEncryptionId;
  }

  public String operate(String value)
  {
    return value == null ? null : PLDependencies.getEncryptionManager().getEncryptionById(_oldEncryptionId).decrypt(value);
  }

  public boolean isDecryptionInvolved()
  {
    return true;
  }

  public boolean isEncryptionInvolved()
  {
    return false;
  }
}
