package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;

/**
 * Represents a column included in an index definition
 */
public class IndexColumn {
  private IndexColNode _data;
  private Index _index;

  /**
   * Keeps the owning index so the column can be resolved against that index's table.
   */
  public IndexColumn(Index index, IndexColNode data)
  {
   _data = data;
   _index = index;
  }

  /**
   * Will return the column name included in the index
   */
  public String getName()
  {
    return _data.getName();
  }
  /**
   * Gets the key position of the column within the index.
   */
  public int getPosition()
  {
    return _data.getKeyPosition();
  }

  /**
   * Gets a boolean value represents the sorting order of the key column. Use ascending sort order (true) or descending sort order (false).
   */
  public boolean isSortAscending()
  {
    return _data.isSortAscending();
  }

  public Index getIndex()
  {
    return _index;
  }

  /**
   * Returns the DBColumnMetadata metadata for the colum which is referenced by this index column
   */
  public DBColumnMetadata getDBColumn()
  {
    // Resolved by name against the owning index's table on every call.
    return getIndex().getTable().getColumnByName(getName());
  }

  public String toString()
  {
    // Prints the column name as held by the table's column metadata, found through getDBColumn.
    return getDBColumn().getColumnName();
  }
}
