package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * The type (such as TABLE, INDEX, TABLE PARTITION or LOB) and name of a database object, as found
 * by its object id.
 */
public class ObjectTypeAndName {

  private final String _objectType;
  private final String _objectName;

  public ObjectTypeAndName(String objectType, String objectName) {
    _objectType = objectType;
    _objectName = objectName;
  }

  public String getObjectType() {
    return _objectType;
  }

  public String getObjectName() {
    return _objectName;
  }
}
