package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;

/**
 * A referential integrity constraint (primary or foreign key) as it stands in the physical
 * database: the constrained table and column and the constraint's name.
 */
public abstract class RIConstraintSchema implements Nameable {
  private final String _tableName;
  private final String _constraintName;
  private final String _columnName;

  protected RIConstraintSchema(String tableName, String constraintName, String columnName) {
    _tableName = tableName;
    _constraintName = constraintName;
    _columnName = columnName;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getConstraintName() {
    return _constraintName;
  }

  /**
   * The constraint's name.
   */
  public String getName() {
    return _constraintName;
  }

  public String getColumnName() {
    return _columnName;
  }
}
