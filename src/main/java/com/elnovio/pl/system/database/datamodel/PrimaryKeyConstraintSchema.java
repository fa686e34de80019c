package com.elnovio.pl.system.database.datamodel;

/**
 * This class brings together information from PRIMARY KEY constraint
 * declaration and corresponding unique row and its clustering from
 * sys.indexes.
 */
public class PrimaryKeyConstraintSchema extends RIConstraintSchema
{
  private ColumnBasedIndexSchema _columnBasedIndexSchema;

  public PrimaryKeyConstraintSchema(
      String tableName, String constraintName, String columnName)
  {
    super(tableName, constraintName, columnName);
  }

  /**
   * This must be called before getIndexName, isClustered or getIndid. Those dereference the index
   * schema and throw NullPointerException while it is null.
   */
  public void setColumnBasedIndexSchema(ColumnBasedIndexSchema columnBasedIndexSchema)
  {
    _columnBasedIndexSchema = columnBasedIndexSchema;
  }

  public ColumnBasedIndexSchema getColumnBasedIndexSchema()
  {
    return _columnBasedIndexSchema;
  }

  /**
   * @return the name of the unique index that supports this
   * primary key constraint.
   */
  public String getIndexName()
  {
    return _columnBasedIndexSchema.getName();
  }

  /**
   * @return true if the unique index that supports this
   * primary key constraint is a clustered index.
   */
  public boolean isClustered()
  {
    return _columnBasedIndexSchema.isClustered();
  }

  /**
   * @return indid of the unique index that supports this
   * primary key constraint.
   */
  public int getIndid()
  {
    return _columnBasedIndexSchema.getIndid();
  }

  /**
   * @return the key columns of the unique index that supports this
   * primary key constraint, for display.
   */
  public String getKeyColumnDisplayString()
  {
    return _columnBasedIndexSchema.getKeyColumnDisplayString();
  }

}
