/*
 * Wraps an index definition node for a table and passes its flags, name and description straight
 * through from the node. The constructor builds one IndexColumn per column node, in the node's
 * order, and each one points back at this index. The superset-of-unique-index flag is the only
 * state set after construction; it stays false until setSupersetOfUniqueIndex is called.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.IndexColNode;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;

import java.util.ArrayList;
import java.util.List;

public class Index {
  private IndexNode _data;
  private List<IndexColumn> _columns = new ArrayList<IndexColumn>();
  private TableMetadata _table;
  private boolean _supersetOfUniqueIndex;

  public Index(TableMetadata table, IndexNode data) {
    _data = data;
    _table = table;
    for (IndexColNode indexColumnData : data.getColumns()) {
      _columns.add(new IndexColumn(this, indexColumnData));
    }
  }

  public boolean isClustered() {
    return _data.isClustered();
  }

  public boolean isUnique() {
    return _data.isUnique();
  }

  public boolean isExpectedToBeCovering() {
    return _data.isExpectedToBeCovering();
  }

  public String getName() {
    return _data.getName();
  }

  public String getDesc() {
    return _data.getDesc();
  }

  public List<IndexColumn> getColumns() {
    // Returns the internal list itself, so changes a caller makes show up in this index.
    return _columns;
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
}
