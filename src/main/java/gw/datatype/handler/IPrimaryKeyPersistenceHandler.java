package gw.datatype.handler;

/**
 * Marks the persistence handler of a primary key column.
 */
public interface IPrimaryKeyPersistenceHandler extends IDataTypePersistenceHandler {
}
