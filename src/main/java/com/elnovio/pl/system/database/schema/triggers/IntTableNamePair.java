/*
 * Holds an int and a table name, set once in the constructor and exposed through getters only.
 */
package com.elnovio.pl.system.database.schema.triggers;

public class IntTableNamePair {
  private int _int;
  private String _tableName;

  public IntTableNamePair(int anInt, String tableName) {
    _int = anInt;
    _tableName = tableName;
  }

  public int getInt() {
    return _int;
  }

  public String getTableName() {
    return _tableName;
  }
}
