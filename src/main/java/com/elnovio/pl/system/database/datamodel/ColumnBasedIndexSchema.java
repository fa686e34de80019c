/*
 * Holds an immutable description of one existing column-based database index as read from the
 * catalog: its name, table, type, key columns in order, and options such as clustering, reverse
 * keys, filtering and partitioning. It can be built from a raw catalog row, which fixes how
 * clustered and index type are derived, and it renders the key columns as a display string for
 * messages.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.Nameable;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ColumnBasedIndexSchema implements Nameable
{
  private final String _name;
  private final String _tableName;
  private final String _compression;
  private final boolean _clustered;
  private final IndexType _type;
  private final KeyColumnSchema[] _keyColumns;
  private final String[] _keyColumnNames;
  private final int _indid;
  private final boolean _partitioned;
  private final boolean _reverse;
  private final boolean _filtered;
  private final String _filter;
  private final String _dataspace;
  private final String _expression;
  private final Map<String, Object> _partitioningDetails;

  public ColumnBasedIndexSchema(String name, String tableName, String compression, boolean clustered, IndexType indexType, int indid, boolean partitioned, boolean reverse, boolean filtered, String filter, String dataspace, String expression, List<KeyColumnSchema> keyColumnSchemas, Map<String, Object> partitioningDetails)
  {
    _name = name;
    _tableName = tableName;
    _compression = compression;
    _clustered = clustered;
    _type = indexType;
    _indid = indid;
    _partitioned = partitioned;
    _reverse = reverse;
    _filtered = filtered;
    _filter = filter;
    _dataspace = dataspace;
    _expression = expression;
    // Copies the key columns into an array and fills _keyColumnNames in parallel, so index i of
    // each array refers to the same key column in key order.
    _keyColumns = keyColumnSchemas.toArray(new KeyColumnSchema[keyColumnSchemas.size()]);
    _keyColumnNames = new String[_keyColumns.length];
    for (int ctr = 0; ctr < _keyColumns.length; ctr++)
    {
      _keyColumnNames[ctr] = _keyColumns[ctr].getName();
    }
    // A null map becomes an empty map, so getPartitioningDetails never returns null.
    _partitioningDetails = partitioningDetails == null ? Collections.emptyMap() : partitioningDetails;
  }

  /**
   * Treats the index as clustered only when the raw indid is 1, and unique only when the raw
   * uniqueness value is 1. The tablespace name is stored as the dataspace, and a raw row never
   * carries an expression.
   */
  public ColumnBasedIndexSchema(RawColumnBasedIndexRow rawColumnBasedIndexRow, List<KeyColumnSchema> keyColumnSchemas, Map<String, Object> partitioningDetails)
  {
    this(rawColumnBasedIndexRow.getIndexName(),
      rawColumnBasedIndexRow.getTableName(),
      rawColumnBasedIndexRow.getCompression(),
      rawColumnBasedIndexRow.getIndId() == 1,
      IndexType.getIndexType(rawColumnBasedIndexRow.getUniqueness() == 1, rawColumnBasedIndexRow.isSpatial()),
      rawColumnBasedIndexRow.getIndId(),
      rawColumnBasedIndexRow.isPartitioned(),
      rawColumnBasedIndexRow.isReverse(),
      rawColumnBasedIndexRow.isFiltered(),
      rawColumnBasedIndexRow.getFilter(),
      rawColumnBasedIndexRow.getTablespaceName(),
      null, // no expression
      keyColumnSchemas, partitioningDetails);
  }

  public String getName()
  {
    return _name;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public String getCompression()
  {
    return _compression;
  }

  public boolean isClustered()
  {
    return _clustered;
  }

  public IndexType getType()
  {
    return _type;
  }

  public boolean isUnique()
  {
    return _type.hasUniqueConstraint();
  }

  public boolean isPartitioned()
  {
    return _partitioned;
  }

  public boolean isSpatial()
  {
    return _type == IndexType.spatial;
  }

  public boolean isReverse()
  {
    return _reverse;
  }

  public int getIndid()
  {
    return _indid;
  }

  public boolean isFiltered()
  {
    return _filtered;
  }

  public String getFilter()
  {
    return _filter;
  }

  public String getDataspace()
  {
    return _dataspace;
  }

  /**
   * Returns the stored array itself, not a copy, so changes made to it change this schema as well;
   * the same holds for getKeyColumnNames.
   */
  public KeyColumnSchema[] getKeyColumns()
  {
    return _keyColumns;
  }

  public String[] getKeyColumnNames()
  {
    return _keyColumnNames;
  }

  /**
   * Lists the key columns in order and appends DESC after descending ones, then REVERSE when the
   * index has reverse keys. For a partitioned index, the catalog's partitioning description is
   * appended when it is not empty. Keys a ascending and b descending on a reverse index give "[a,
   * b DESC] REVERSE".
   */
  public String getKeyColumnDisplayString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("[");
    for (int ctr = 0; ctr < _keyColumns.length; ctr++)
    {
      KeyColumnSchema keyColumn = _keyColumns[ctr];
      if (ctr > 0)
      {
        sb.append(", ");
      }
      sb.append(keyColumn.getName());
      if (!keyColumn.isAscending())
      {
        sb.append(" DESC");
      }
    }
    sb.append("]");
    if (_reverse)
    {
      sb.append(" REVERSE");
    }
    if (_partitioned)
    {
      String details = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPartitioningDisplayString(this);
      if (details != null && details.length() > 0)
      {
        sb.append(" ").append(details);
      }
    }
    return sb.toString();
  }

  /**
   * Compares names with equals, so the match is case-sensitive: a key column named "ID" does not
   * contain a column named "id".
   */
  public boolean contains(ColumnSchema column)
  {
    for (KeyColumnSchema _keyColumn : _keyColumns)
    {
      if (_keyColumn.getName().equals(column.getName()))
      {
        return true;
      }
    }
    return false;
  }

  public Map<String, Object> getPartitioningDetails()
  {
    return _partitioningDetails;
  }

  /**
   * Reads the "Partitioning Type" entry of the partitioning details and matches the exact value
   * "HASH"; isRangePartitioned does the same for "RANGE".
   */
  public boolean isHashPartitioned()
  {
    return (_partitioningDetails != null && "HASH".equals(_partitioningDetails.get("Partitioning Type")));
  }

  public boolean isRangePartitioned()
  {
    return (_partitioningDetails != null && "RANGE".equals(_partitioningDetails.get("Partitioning Type")));
  }

  public boolean isExpression()
  {
    return _type == IndexType.expression;
  }
  public String getExpression()
  {
    return _expression;
  }


  public String toString() {
    return "DB index " + getName() + ", indexes: " + getKeyColumnDisplayString();
  }

}
