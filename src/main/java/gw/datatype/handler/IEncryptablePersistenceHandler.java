/*
 * Persistence handler that can also report whether its stored values are encrypted.
 */
package gw.datatype.handler;

public interface IEncryptablePersistenceHandler extends IDataTypePersistenceHandler
{
  boolean isEncrypted();
}
