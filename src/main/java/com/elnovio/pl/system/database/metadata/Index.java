package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.schema.IndexColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * An object to maintain the hierarchy of <b>indexes and index columns</b>
 */
public class Index {

  /**
   * Metadata node describing the index.
   */
  private IndexNode _data;

  /**
   * Kept in step with _sortDirections: entry i of each list describes the same column, in the
   * metadata's column order.
   */
  private List<IndexColumn> _columns = new ArrayList<IndexColumn>();
  private List<Boolean> _sortDirections = new ArrayList<Boolean>();
  /**
   * Table the index belongs to.
   */
  private TableMetadata _table;

  /**
   * Not read from the metadata; stays false until setSupersetOfUniqueIndex is called.
   */
  private boolean _supersetOfUniqueIndex;

  /**
   * Creates the index and its columns from the index metadata.
   *
   * @param table          Table the index belongs to
   * @param data The index metadata node
   */
  public Index(TableMetadata table, IndexNode data) {
    _data = data;
    _table = table;
    // Both lists are filled in this one loop, so they always start with equal length and matching
    // positions.
    for (IndexColNode indexColumnData : data.getColumns()) {
      _columns.add(new IndexColumn(this, indexColumnData));
      _sortDirections.add(indexColumnData.isSortAscending());
    }
  }

  public boolean isUnique() {
    return _data.isUnique();
  }

  public boolean isExpectedToBeCovering () {
    return _data.isExpectedToBeCovering();
  }

  public String getName() {
    return _data.getName();
  }

  public String getDesc() {
    return _data.getDesc();
  }

  /**
   * Returns the internal list itself, so adding or removing through it puts it out of step with
   * _sortDirections.
   */
  public List<IndexColumn> getColumns() {
    return _columns;
  }

  public IndexColumns getIndexColumns() {
    // Names and sort directions are paired by position.
    String[] colNames = new String[_columns.size()];
    int i = 0;
    for (IndexColumn indexColumn : _columns) {
      colNames[i++] = indexColumn.getName();
    }
    return new IndexColumns(colNames, _sortDirections.toArray(new Boolean[0]));
  }


  public TableMetadata getTable() {
    return _table;
  }

  public boolean isSupersetOfUniqueIndex() {
    return _supersetOfUniqueIndex;
  }

  public void setSupersetOfUniqueIndex(boolean supersetOfUniqueIndex) {
    _supersetOfUniqueIndex = supersetOfUniqueIndex;
  }

  public IndexNode getIndexData() {
    return _data;
  }

  /**
   * Describes the index with its table, columns and flags.
   * @return the description
   */
  @Override
  public String toString() {
        return getName() + " on " + getTable().getTableName() + getColumns() +
                (isUnique()?" Unique":"") + (isExpectedToBeCovering() ?" ExpectedToBeCovering" : "");
    }
}
