package com.elnovio.pl.system.database.registry;

/**
 * Turns one stored column value into the value to store after an encryption change.
 */
interface IColumnOperator
{
  String operate(String value);

  boolean isDecryptionInvolved();

  boolean isEncryptionInvolved();
}
