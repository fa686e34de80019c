/*
 * Holds statistics for one index partition as a flat, positional row of values. The nested Builder
 * takes the name and attribute values from a dictionary query row and notes whether the partition
 * was analyzed. Only the name, the table, the attribute names and values, and the analyzed flag
 * carry data.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.WebDBTable;

import java.util.List;

class OracleStatisticsReportIndexPartition implements IndexStatistics {

  /**
   * Column names in display order; getAttributeValues holds the built values for these names.
   */
  private static final String[] INDEX_PARTITION_STATISTICS_COLUMN_NAMES = new String[]{
      "PARTITION POSITION",
      "PARTITION NAME",
      "LAST ANALYZED",
      "NUM ROWS",
      "DISTINCT KEYS",
      "BLEVEL",
      "CLUSTERING FACTOR",
      "LEAF BLOCKS",
      "AVG LEAF BLOCKS PER KEY",
      "AVG DATA BLOCKS PER KEY",
      "AVG CACHED BLOCKS",
      "AVG CACHE HIT RATIO",
      "SAMPLE SIZE",
      "USER STATS",
      "GLOBAL STATS",
      "STALE STATS"
  };

  private final AbstractTable _table;
  private final String _name;
  private final String[] _attributeValues;
  private final boolean _hasBeenAnalyzed;

  private OracleStatisticsReportIndexPartition(
      final AbstractTable table,
      final String name,
      final String[] attributeValues,
      final boolean hasBeenAnalyzed) {
    _table = table;
    _name = name;
    _attributeValues = attributeValues;
    _hasBeenAnalyzed = hasBeenAnalyzed;
  }

  @Override
  public WebDBTable getTable() {
    return _table;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public String[] getAttributeNames() {
    return INDEX_PARTITION_STATISTICS_COLUMN_NAMES;
  }

  @Override
  public String[] getAttributeValues() {
    return _attributeValues;
  }

  @Override
  public StepStatistics[] getDensityStatistics() {
    return OracleStatisticsReportHelper.NO_STEP_STATISTICS;
  }

  @Override
  public StepStatistics[] getStepStatistics() {
    return OracleStatisticsReportHelper.NO_STEP_STATISTICS;
  }

  @Override
  public boolean hasBeenAnalyzed() {
    return _hasBeenAnalyzed;
  }

  /**
   * Partitions carry no key columns, description or sub-partitions, so this and several later
   * accessors return null. getAttributeValue returns null for every name, which means values are
   * reachable only by position through getAttributeValues.
   */
  @Override
  public List<String> getKeyColumnNames() {
    return null;
  }

  @Override
  public List<String> getKeyColumnNamesWithSortDir() {
    return null;
  }

  @Override
  public String getAttributeValue(final String attrName) {
    return null;
  }

  @Override
  public boolean isUnique() {
    // Uniqueness is not tracked per partition, so this is always false.
    return false;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public List<IndexStatistics> getIndexPartitionStatistics() {
    return null;
  }

  static class Builder {
    private AbstractTable _table;
    private String _name;
    private final AttributesBuilder _attributesBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(INDEX_PARTITION_STATISTICS_COLUMN_NAMES);
    private boolean _hasBeenAnalyzed;

    public Builder withTable(final AbstractTable table) {
      _table = table;
      return this;
    }

    public Builder withRowData(final DictionaryQueryRow row) {
      // The name is read from the INDEX_NAME column, so the partition reports the index's name. A
      // non-null LAST ANALYZED value passed to the callback marks it analyzed.
      _name = row.getColumnValue(String.class, "INDEX_NAME");
      _attributesBuilder.withRowData(row, (attributeName, attributeValue) -> {
        if (attributeName.equals("LAST ANALYZED")) {
          // This will return null if it hasn't been analyzed
          _hasBeenAnalyzed = attributeValue != null;
        }
      });
      return this;
    }

    public OracleStatisticsReportIndexPartition build() {
      // Values come out as an array, not a map, matching the positional accessors above.
      final String[] attributeValues = _attributesBuilder.buildOrderedArrayOfValues();
      return new OracleStatisticsReportIndexPartition(
          _table,
          _name,
          attributeValues,
          _hasBeenAnalyzed
      );
    }
  }
}
