package com.elnovio.pl.system.database.datamodel;

/**
 * A foreign key constraint as it stands in the physical database: the constrained table and
 * column, the constraint's name, and the table it references.
 */
public class ForeignKeyConstraintSchema extends RIConstraintSchema {
  private final String _referencedTableName;

  public ForeignKeyConstraintSchema(String tableName, String constraintName, String columnName, String referencedTableName) {
    super(tableName, constraintName, columnName);
    _referencedTableName = referencedTableName;
  }

  public String getReferencedTableName() {
    return _referencedTableName;
  }

  @Override
  public String toString() {
    return getConstraintName() + " (" + getTableName() + "." + getColumnName() + " -> " + _referencedTableName + ")";
  }
}
