/*
 * Holds one index's statistics for the report and assembles them from dictionary query rows
 * through the nested Builder. The Builder takes the index name and uniqueness from a row, records
 * named attributes, and notes whether the index was analyzed. It also collects key columns, a
 * description and partition builders. build() produces an ordered attribute map and builds each
 * partition, and the accessors answer from that map and the stored key columns.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.IndexStatistics;
import gw.api.database.StepStatistics;
import gw.api.database.WebDBTable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

class OracleStatisticsReportIndex implements IndexStatistics {
  /**
   * Attribute names in display order; getAttributeNames returns this array, and getAttributeValues
   * reads the map in the same order.
   */
  private static final String[] ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT = new String[]{
      "LAST ANALYZED",
      "NUM ROWS",
      "DISTINCT KEYS",
      "BLEVEL",
      "CLUSTERING FACTOR",
      "LEAF BLOCKS",
      "AVG LEAF BLOCKS PER KEY",
      "AVG DATA BLOCKS PER KEY",
      "SAMPLE SIZE",
      "USER STATS",
      "DEGREE",
      "DESCRIPTION"
  };

  private final AbstractTable _table;
  private final String _name;
  private final List<Pair<String, Boolean>> _keyColumns;
  private final Map<String, String> _attributeValues;
  private final boolean _hasBeenAnalyzed;
  private final boolean _unique;
  private final String _description;
  private final List<IndexStatistics> _partitionStatistics;

  private OracleStatisticsReportIndex(
      final AbstractTable table,
      final String name,
      final List<Pair<String, Boolean>> keyColumns,
      final Map<String, String> attributeValues,
      final boolean hasBeenAnalyzed,
      final boolean unique,
      final String description,
      final List<IndexStatistics> partitionStatistics) {
    // table, name and keyColumns must be set, so build() throws NullPointerException unless
    // withTable, withKeyColumns and a row with a non-null INDEX_NAME came first.
    Preconditions.checkNotNull(table);
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(keyColumns);

    _table = table;
    _name = name;
    _keyColumns = keyColumns;
    _attributeValues = attributeValues;
    _hasBeenAnalyzed = hasBeenAnalyzed;
    _unique = unique;
    _description = description;
    _partitionStatistics = partitionStatistics;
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

  @Override
  public boolean isUnique() {
    return _unique;
  }

  @Override
  public List<String> getKeyColumnNames() {
    // The first element of each pair is the column name.
    return _keyColumns.stream()
        .map(Pair::getFirst)
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getKeyColumnNamesWithSortDir() {
    // A false second element marks a descending column: ("ID", true) gives "ID" and ("ID", false)
    // gives "ID DESC".
    return _keyColumns.stream()
        .map(keyColumn -> keyColumn.getFirst() + (keyColumn.getSecond() ? "" : " DESC"))
        .collect(Collectors.toList());
  }

  @Override
  public String getAttributeValue(final String attributeName) {
    return _attributeValues.get(attributeName);
  }

  @Override
  public String[] getAttributeValues() {
    // Looks up each name in display order, so the result has at least one entry per name, and
    // names absent from the map give null entries.
    return Arrays.stream(ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT)
        .map(_attributeValues::get)
        .collect(Collectors.toList())
        .toArray(new String[_attributeValues.size()]);
  }

  @Override
  public String[] getAttributeNames() {
    return ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public List<IndexStatistics> getIndexPartitionStatistics() {
    return _partitionStatistics;
  }

  /**
   * Gathers one index's data before the immutable statistics object is created; the index name
   * comes only from withRowData.
   */
  static class Builder {
    private AbstractTable _table;
    private String _name;
    private List<Pair<String, Boolean>> _keyColumns;
    private final AttributesBuilder _attributesBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(ATTRIBUTE_NAMES_WITHOUT_ROW_COUNT);
    private boolean _hasBeenAnalyzed;
    private boolean _unique;
    private String _description;
    private final ImmutableList.Builder<OracleStatisticsReportIndexPartition.Builder> _partitionStatistics = new ImmutableList.Builder<>();

    public Builder withTable(final AbstractTable table) {
      _table = table;
      return this;
    }

    public Builder withKeyColumns(final List<Pair<String, Boolean>> keyColumns) {
      // Wraps the caller's list in an unmodifiable view, so later changes to that list still show
      // through; a null list fails here.
      _keyColumns = Collections.unmodifiableList(keyColumns);
      return this;
    }

    public Builder withRowData(final DictionaryQueryRow row) {
      _name = row.getColumnValue(String.class, "INDEX_NAME");
      // Uniqueness changes only when the row has a UNIQUENESS column, and then only the exact
      // value "UNIQUE" gives true; otherwise the previous value, initially false, is kept.
      if (row.hasColumn("UNIQUENESS")) {
        _unique = Objects.equals(row.getColumnValue(String.class, "UNIQUENESS"), "UNIQUE");
      }
      // The callback flags the index as analyzed when the builder reports a non-null LAST ANALYZED
      // value.
      _attributesBuilder.withRowData(row, (attributeName, attributeValue) -> {
        if (attributeName.equals("LAST ANALYZED")) {
          // This will return null if it hasn't been analyzed
          _hasBeenAnalyzed = attributeValue != null;
        }
      });
      return this;
    }

    public Builder withNumRows(final Long numRows) {
      // Row counts are supplied separately from the row data and stored under NUM ROWS.
      _attributesBuilder.addAttributeValue("NUM ROWS", numRows);
      return this;
    }

    public Builder withDescription(final String description) {
      // Kept both as a field for getDescription and as the DESCRIPTION attribute.
      _description = description;
      _attributesBuilder.addAttributeValue("DESCRIPTION", description);
      return this;
    }

    public String getName() {
      return _name;
    }

    public Builder addPartitionStatistics(final OracleStatisticsReportIndexPartition.Builder partitionStatistics) {
      _partitionStatistics.add(partitionStatistics);
      return this;
    }

    public OracleStatisticsReportIndex build() {
      final Map<String, String> attributeValues = _attributesBuilder.buildOrderedMap();
      // Partitions are built in the order they were added.
      final List<IndexStatistics> partitionStatistics = _partitionStatistics.build().stream()
          .map(OracleStatisticsReportIndexPartition.Builder::build)
          .collect(Collectors.toList());

      return new OracleStatisticsReportIndex(
          _table,
          _name,
          _keyColumns,
          attributeValues,
          _hasBeenAnalyzed,
          _unique,
          _description,
          partitionStatistics);
    }
  }
}
