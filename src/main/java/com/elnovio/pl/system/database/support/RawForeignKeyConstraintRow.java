/*
 * Holds the four names that describe one column of a foreign key constraint: the table, its
 * constraint, the constrained column and the table it refers to. All four are fixed at
 * construction and read back through the getters.
 */
package com.elnovio.pl.system.database.support;

/**
 * Wrapper for a raw row of foreign key constraint data.
 */
public class RawForeignKeyConstraintRow
{
  private final String _tableName;
  private final String _constraintName;
  private final String _columnName;
  private final String _referencedTableName;

  public RawForeignKeyConstraintRow( String tableName, String constraintName, String columnName, String referencedTableName )
  {
    _tableName = tableName;
    _constraintName = constraintName;
    _columnName = columnName;
    _referencedTableName = referencedTableName;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public String getConstraintName()
  {
    return _constraintName;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String getReferencedTableName()
  {
    return _referencedTableName;
  }

  @Override
  public String toString()
  {
    // Null names print as "null". For example, table A, constraint FK1, column B_ID and referenced
    // table B print as A.FK1.B_ID -> B.
    return _tableName + "." + _constraintName + "." + _columnName + " -> " + _referencedTableName;
  }
}
