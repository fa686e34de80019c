package gw.datatype.handler;

public interface IDecimalPersistenceHandler extends IDataTypePersistenceHandler {

  /**
   * Total number of digits of the column, and how many of them follow the decimal point.
   */
  int getPrecision();

  int getScale();
}
