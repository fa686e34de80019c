/*
 * Column operator that returns each value unchanged while reporting that encryption is involved
 * and decryption is not; the private constructor makes INSTANCE the only instance.
 */
package com.elnovio.pl.system.database.registry;

final class EncryptWithCurrentPluginColumnOperator implements IColumnOperator
{
  private EncryptWithCurrentPluginColumnOperator()
  {
  }

  public String operate(String value)
  {
    return value;
  }

  public boolean isDecryptionInvolved()
  {
    return false;
  }

  public boolean isEncryptionInvolved()
  {
    return true;
  }

  public static final EncryptWithCurrentPluginColumnOperator INSTANCE
      = new EncryptWithCurrentPluginColumnOperator();
}
