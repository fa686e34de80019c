package com.elnovio.pl.system.database.datamodel;

/**
 * A foreign key constraint as it stands in the physical database: the constrained table and
 * column, the constraint's name, and the table it references.
 */
public class ForeignKeyConstraintSchema {
  private final String _tableName;
  private final String _constraintName;
  private final String _columnName;
  private final String _referencedTableName;

  public ForeignKeyConstraintSchema(String tableName, String constraintName, String columnName, String referencedTableName) {
    _tableName = tableName;
    _constraintName = constraintName;
    _columnName = columnName;
    _referencedTableName = referencedTableName;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getConstraintName() {
    return _constraintName;
  }

  /**
   * The constraint's name (the same as getConstraintName).
   */
  public String getName() {
    return _constraintName;
  }

  public String getColumnName() {
    return _columnName;
  }

  public String getReferencedTableName() {
    return _referencedTableName;
  }

  @Override
  public String toString() {
    return _constraintName + " (" + _tableName + "." + _columnName + " -> " + _referencedTableName + ")";
  }
}
