/*
 * Encryptable persistence handler for varchar columns that reports the column length and a
 * linguistic flag.
 */
package gw.datatype.handler;

public interface IVarcharPersistenceHandler extends IEncryptablePersistenceHandler
{
  int getLength();
  boolean isLinguistic();
}
