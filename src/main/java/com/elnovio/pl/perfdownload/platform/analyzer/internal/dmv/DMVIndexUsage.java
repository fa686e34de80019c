/*
 * Describes the usage of one index on a table and resolves its details on demand against a
 * datamodel snapshot. Each lookup fetches the table from the snapshot by table name, then the
 * index by index name, and falls back to an empty list, null or the bare index name when either is
 * absent. Key columns appended through addKeyColumn feed only toString, while the display string
 * comes from the snapshot's index. Plans that hint this index are picked out of the plans gathered
 * by the parent class.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMIndex;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DMTable;
import com.elnovio.pl.perfdownload.platform.collector.datamodel.DatamodelSnapshot;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DMVIndexUsage extends DMVObjectUsage {

  private DMVTableUsage _tableUsage;
  private String _indexName;
  private boolean _hasFilter;
  private String _filter;
  /**
   * Comma-joined key column names built up by addKeyColumn.
   */
  private StringBuilder _keyColumnsString = new StringBuilder();
  private Date _statsDate;

  public DMVIndexUsage(DatamodelSnapshot datamodelSnapshot, DMVTableUsage tableUsage, int indexID, String indexName, Date statsDate, boolean hasFilter, String filter) {
    // The table name is read from tableUsage before anything else, so a null tableUsage throws
    // NullPointerException; the index id goes to the parent.
    super(datamodelSnapshot, tableUsage.getTableName(), indexID);
    _tableUsage = tableUsage;
    _indexName = indexName;
    _statsDate = statsDate;
    _hasFilter = hasFilter;
    _filter = filter;
  }

  @Override
  public DMVTableUsage getTableUsage() {
    return _tableUsage;
  }

  @Override
  public Date getStatsDate() {
    return _statsDate;
  }

  public String getIndexName() {
    return _indexName;
  }

  /**
   * Returns an empty list when either the table or the index is not in the snapshot.
   */
  public List<String> getKeyColumnNames() {
    DMTable dmTable = getDMTable();
    if (dmTable == null) {
      return Collections.emptyList();
    }
    DMIndex dmIndex = dmTable.getIndex(getIndexName());
    return dmIndex == null ? Collections.<String>emptyList() : dmIndex.getColumnNames();
  }

  public String getIndexNameAndKeyColumnDisplayString() {
    DMTable dmTable = getDMTable();
    String keyColumnDisplay;
    if (dmTable == null) {
      keyColumnDisplay = null;
    } else {
      DMIndex dmIndex = dmTable.getIndex(getIndexName());
      keyColumnDisplay = dmIndex == null ? null : dmIndex.getKeyColumnDisplayString();
    }

    // With a display string, the result is the index name, that string and, for a filtered index,
    // a space plus the WHERE clause; otherwise just the index name.
    if (keyColumnDisplay != null) {
      String indexNameAndKeyColumns = _indexName + keyColumnDisplay;
      if (_hasFilter) {
        indexNameAndKeyColumns += " "+getFilter();
      }
      return indexNameAndKeyColumns;
    } else {
      return _indexName;
    }
  }

  public String getIndexDescription() {
    DMTable dmTable = getDMTable();
    if (dmTable == null)
      return null;

    DMIndex dmIndex = dmTable.getIndex(getIndexName());
    return dmIndex == null ? null : dmIndex.getDescription();
  }

  public void addKeyColumn(String keyColumn) {
    // A comma goes before every name except the first, so adding a then b yields a,b.
    if (_keyColumnsString.length() != 0) {
      _keyColumnsString.append(",");
    }

    _keyColumnsString.append(keyColumn);
  }

  private DMTable getDMTable() {
    return getDatamodelSnapshot().getTable(getTableName());
  }

  @Override
  public Collection<DMVPlan> getHintedIndexPlans() {
    Set<DMVPlan> plans = getAllPlans();
    Set<DMVPlan> hintedPlans = new HashSet<DMVPlan>();

    // Keeps only plans whose query carries a hint naming this index; the result is a separate set,
    // so changing it leaves the set from getAllPlans untouched.
    for (DMVPlan plan : plans) {
      if (plan.getDMVQuery().hasIndexHint(_indexName)) {
        hintedPlans.add(plan);
      }
    }

    return hintedPlans;
  }

  public boolean hasFilter() {
    return _hasFilter;
  }

  public String getFilter() {
    // Concatenates WHERE directly with the stored filter text, adding no separator of its own.
    return "WHERE" + _filter;
  }

  @Override
  public String toString() {
    // Uses the locally built key columns, not the snapshot's: table T, index IX and columns a,b
    // give T.IX(a,b), followed directly by the filter when present and then " - " plus the
    // description if one exists.
    String base = super.getTableName()+"."+_indexName+"("+_keyColumnsString+")";
    if (_hasFilter) {
      base += getFilter();
    }

    String description = getIndexDescription();
    return description != null ? base + " - "+description : base;
  }

}
