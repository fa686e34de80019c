/*
 * Holds one row of index metadata, one row per indexed column, as fixed-position values from an
 * object array. It exposes them through getters, with numeric flags turned into booleans. Only
 * nullability can change after construction.
 */
package com.elnovio.pl.system.database.support;

/**
 * Wrapper for a raw row of column-based index data.
 */
public class RawColumnBasedIndexRow
{
  private final String _tableName;
  private final String _indexName;
  private final String _columnName;
  private final String _compression;
  private final int _position;
  private final int _uniqueness;
  private final int _indId;
  private final Integer _objectId;
  private final int _sortDirection;
  /**
   * Not final because setIsNullable rewrites it; stored as 1 or 0, and isNullable tests for 1.
   */
  private int _nullability;
  private final boolean _partitioned;
  private final boolean _spatial;
  private String _tablespaceName;
  private boolean _reverse;
  private boolean _filtered;
  private String _filter;

  /**
   * Expects at least 17 elements in a fixed order. Each integer slot must hold an Integer, or the
   * cast fails. Unboxing a null in slots 3 to 6 throws NullPointerException; slot 7 is the only
   * integer slot given a default.
   */
  public RawColumnBasedIndexRow( Object[] row )
  {
    _tableName = (String)row[0];
    _indexName = (String)row[1];
    _columnName = (String)row[2];
    _position = (Integer)row[3];
    _uniqueness = (Integer)row[4];
    _sortDirection = (Integer)row[5];
    _nullability = (Integer)row[6];
    // A null index id becomes 0; for example, a row with a null in slot 7 reports getIndId() as 0.
    _indId = row[7] == null ? 0 : (Integer)row[7];
    _objectId = (Integer)row[8];
    _compression = (String)row[9];
    // equals(1) boxes to Integer 1, so a flag is true only when the slot holds an Integer equal to
    // 1; a null slot throws NullPointerException.
    _partitioned = row[10].equals( 1 );
    _spatial = row[12].equals( 1 );
    _reverse = row[13].equals( 1 );
    _filtered = row[14].equals( 1 );
    _filter = (String)row[15];
    _tablespaceName = (String)row[16];
  }

  public String getTableName()
  {
    return _tableName;
  }

  public String getIndexName()
  {
    return _indexName;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String getCompression()
  {
    return _compression;
  }

  public int getPosition()
  {
    return _position;
  }

  public int getUniqueness()
  {
    return _uniqueness;
  }

  public int getIndId()
  {
    return _indId;
  }

  public Integer getObjectId()
  {
    return _objectId;
  }

  public boolean isAscending()
  {
    // Only 1 counts as ascending; any other stored value reads as descending.
    return _sortDirection == 1;
  }

  public boolean isNullable()
  {
    return _nullability == 1;
  }

  public void setIsNullable( boolean isNullable )
  {
    _nullability = isNullable ? 1 : 0;
  }

  public boolean isPartitioned()
  {
    return _partitioned;
  }

  public boolean isReverse()
  {
    return _reverse;
  }

  public boolean isSpatial()
  {
    return _spatial;
  }

  public boolean isFiltered()
  {
    return _filtered;
  }

  public String getFilter()
  {
    return _filter;
  }

  public String getTablespaceName()
  {
    return _tablespaceName;
  }

  @Override
  public String toString()
  {
    return _tableName + "." + _indexName + "." + _columnName;
  }
}
