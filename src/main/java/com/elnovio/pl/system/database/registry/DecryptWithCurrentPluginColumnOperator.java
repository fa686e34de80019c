package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Decrypts values with the current encryption plugin. A null value stays null. Use INSTANCE,
 * because the constructor is private.
 */
final class DecryptWithCurrentPluginColumnOperator implements IColumnOperator
{
  private DecryptWithCurrentPluginColumnOperator()
  {
  }

  public String operate(String value)
  {
    return value == null ? null : PLDependencies.getEncryptionManager().getCurrentEncryption().decrypt(value);
  }

  public boolean isDecryptionInvolved()
  {
    return true;
  }

  public boolean isEncryptionInvolved()
  {
    return false;
  }

  public static final DecryptWithCurrentPluginColumnOperator INSTANCE
      = new DecryptWithCurrentPluginColumnOperator();
}
