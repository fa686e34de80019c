package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata of the tables the AWR download read: their columns, and which of the columns of
 * interest (such as SQL_ID or SNAP_ID) each Oracle table has. Tables are kept in name order.
 */
public class SystemTableMetadata {

  private final Map<String, List<SystemTableColumnMetadata>> _columnMetadataBySystemTable = new TreeMap<>();
  private final List<String> _columnNamesOfInterest = new ArrayList<>();
  private final Map<String, boolean[]> _columnsOfInterestByTable = new TreeMap<>();

  /**
   * @return the live map from table name to its columns; callers fill it
   */
  public Map<String, List<SystemTableColumnMetadata>> getColumnMetadataBySystemTable() {
    return _columnMetadataBySystemTable;
  }

  /**
   * Adds column names to look for; add them all before any addColumnOfInterest.
   */
  public void addColumnNamesOfInterest(Collection<String> columnNames) {
    _columnNamesOfInterest.addAll(columnNames);
  }

  public Collection<String> getColumnNamesOfInterest() {
    return _columnNamesOfInterest;
  }

  /**
   * Records that the table has the column, which must be one of the column names of interest.
   */
  public void addColumnOfInterest(String tableName, String columnName) {
    boolean[] columns = _columnsOfInterestByTable.get(tableName);
    if (columns == null) {
      columns = new boolean[_columnNamesOfInterest.size()];
      _columnsOfInterestByTable.put(tableName, columns);
    }
    columns[_columnNamesOfInterest.indexOf(columnName)] = true;
  }

  /**
   * @return for each table, one flag per column name of interest, in the same order
   */
  public Map<String, boolean[]> getColumnsOfInterestByTable() {
    return _columnsOfInterestByTable;
  }
}
