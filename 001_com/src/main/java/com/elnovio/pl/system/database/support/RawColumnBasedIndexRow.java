/*
 * Holds one row read from a column-based index view as plain values with no grouping or lookup.
 * The constructor sets every field once. After that, only nullability can change, through
 * setIsNullable. The getters turn the integer direction and nullability codes into booleans.
 */
package com.elnovio.pl.system.database.support;

/**
 * This class corresponds to a single, untransformed row retrieved from one of the column-based index views.
 */
public class RawColumnBasedIndexRow
{
  private String _tableName;
  private String _indexName;
  private String _columnName;
  private String _compression;

  private int _position;
  private int _uniqueness;
  private int _indid;

  private int _sortDirection;
  private int _nullability;

  private boolean _partitioned;
  private boolean _reverse;

  public RawColumnBasedIndexRow( String tableName, String indexName, String columnName, int keySequence, int unique, int asc_or_desc,
                                 int columnIsNullable, Integer indid, String compression, boolean partitioned, boolean reverse )
  {

    _tableName = tableName;
    _indexName = indexName;
    _columnName = columnName;
    _position = keySequence;
    _uniqueness = unique;
    _sortDirection = asc_or_desc;
    _nullability = columnIsNullable;
    // A null indid is stored as -1, so getIndid returns -1 for rows that came without an id.
    _indid = (indid != null) ? indid.intValue() : -1;
    _compression = compression;
    _partitioned = partitioned;
    _reverse = reverse;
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

  public int getIndid()
  {
    return _indid;
  }

  public boolean isAscending()
  {
    // Only the code 1 counts as ascending; any other stored value, such as 0 or 2, makes this
    // return false.
    return _sortDirection == 1;
  }

  public boolean isNullable()
  {
    // As with sort direction, only the code 1 means nullable.
    return _nullability == 1;
  }

  public void setIsNullable( boolean isNullable )
  {
    // Writes back the same 1/0 coding that isNullable reads, so the two round-trip.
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
}
