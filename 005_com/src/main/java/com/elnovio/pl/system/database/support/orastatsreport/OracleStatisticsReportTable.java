/*
 * Holds one table's statistics for the report and assembles them through the nested Builder. The
 * Builder is given a table, dictionary query rows, index and table-partition builders and
 * histograms, in any order. build() then appends the table's gather-statistics commands to the
 * cell values, turns the collected cells and attributes into arrays, builds every child builder,
 * and sorts indexes and histograms. The built object keeps final references and returns them as
 * they are, without copying.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.util.NameableComparator;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.TablePartitionStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

class OracleStatisticsReportTable implements TableStatistics {

  /**
   * Single attribute name; getAttributeNames hands out this same shared array on every call.
   */
  private static final String[] ATTRIBUTE_NAMES = new String[]{
      "LAST ANALYZED"
  };

  /**
   * Display names of the per-table cells; the same array configures the builder that produces
   * _specificCellContents, so names and contents come from one list.
   */
  private static final String[] SPECIFIC_CELL_NAMES = new String[]{
      "Num Rows",
      "Last Analyzed",
      "Inserts",
      "Updates",
      "Deletes",
      "AVG_CACHED_BLOCKS",
      "AVG_CACHE_HIT_RATIO",
      "STATTYPE_LOCKED",
      "STALE_STATS",
      "Blocks",
      "Sample Size",
      "DBMS_STATS.GATHER_TABLE_STATS"
  };

  private final AbstractTable _table;
  private final String[] _specificCellContents;
  private final String[] _attributeValues;
  private final IndexStatistics[] _indexStatistics;
  private final Histogram[] _histogramStatistics;
  private final List<TablePartitionStatistics> _tablePartitionStatistics;

  private OracleStatisticsReportTable(
      final AbstractTable table,
      final String[] specificCellContents,
      final String[] attributeValues,
      final IndexStatistics[] indexStatistics,
      final Histogram[] histogramStatistics,
      final List<TablePartitionStatistics> tablePartitionStatistics) {
    _table = table;
    _specificCellContents = specificCellContents;
    _attributeValues = attributeValues;
    _indexStatistics = indexStatistics;
    _histogramStatistics = histogramStatistics;
    _tablePartitionStatistics = tablePartitionStatistics;
  }


  @Override
  public WebDBTable getTable() {
    return _table;
  }

  @Override
  public List<String> getSpecificCellNames() {
    // Arrays.asList gives a fixed-size list view backed by the static array, created anew on each
    // call.
    return Arrays.asList(SPECIFIC_CELL_NAMES);
  }

  @Override
  public String[] getSpecificCellContents() {
    return _specificCellContents;
  }

  @Override
  public String[] getAttributeNames() {
    return ATTRIBUTE_NAMES;
  }

  @Override
  public String[] getAttributeValues() {
    return _attributeValues;
  }

  @Override
  public TableStatistics[] getAdditionalTableStatistics() {
    // A table report carries no additional statistics, so each call returns a fresh empty array.
    return new TableStatistics[0];
  }

  @Override
  public IndexStatistics[] getOrderedIndexStatistics() {
    return _indexStatistics;
  }

  @Override
  public Histogram[] getOrderedHistograms() {
    return _histogramStatistics;
  }

  @Override
  public List<TablePartitionStatistics> getPartitionStatistics() {
    return _tablePartitionStatistics;
  }

  /**
   * Collects the pieces of one table's statistics; row data goes into two attribute builders, and
   * child builders are kept unbuilt until build().
   */
  static class Builder implements IOracleStatisticsReportTableBuilder {
    private AbstractTable _table;
    private final AttributesBuilder _specificCellContentsBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(SPECIFIC_CELL_NAMES);
    private final AttributesBuilder _attributesBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(ATTRIBUTE_NAMES);
    private final ImmutableList.Builder<OracleStatisticsReportIndex.Builder> _indexStatistics = new ImmutableList.Builder<>();
    private final ImmutableList.Builder<OracleStatisticsReportTablePartition.Builder> _tablePartitionStatistics = new ImmutableList.Builder<>();
    private final List<Histogram> _histograms = new ArrayList<>();

    /**
     * Inserts, Updates and Deletes are seeded with 0 before any row data is applied.
     */
    public Builder() {
      _specificCellContentsBuilder.addAttributeValue("Inserts", 0);
      _specificCellContentsBuilder.addAttributeValue("Updates", 0);
      _specificCellContentsBuilder.addAttributeValue("Deletes", 0);
    }

    public Builder withTable(final AbstractTable table) {
      _table = table;
      return this;
    }

    @Override
    public AbstractTable getTable() {
      return _table;
    }

    @Override
    public DBStatisticsTableWrapper getDBStatisticsTableWrapper() {
      // Asks the database statistics support afresh on each call, passing null as the first
      // argument and the currently set table; build() reaches this through
      // addTableDbmsStatCommands.
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateTableStatisticsData(null, _table);
    }

    public Builder withRowData(final DictionaryQueryRow row) {
      // The same row feeds both the cell builder and the attribute builder, with no callback in
      // either case.
      _specificCellContentsBuilder.withRowData(row, null);
      _attributesBuilder.withRowData(row, null);
      return this;
    }

    public Builder addIndexStatistics(final OracleStatisticsReportIndex.Builder indexStatistics) {
      _indexStatistics.add(indexStatistics);
      return this;
    }

    @Override
    public void addHistogram(final Histogram histogram) {
      _histograms.add(histogram);
    }

    public Builder addTablePartitionStatistics(final OracleStatisticsReportTablePartition.Builder tablePartitionStatistics) {
      _tablePartitionStatistics.add(tablePartitionStatistics);
      return this;
    }

    public OracleStatisticsReportTable build() {
      // Must run before buildOrderedArrayOfValues, otherwise the DBMS_STATS.GATHER_TABLE_STATS
      // cell would be missing from the built contents.
      addTableDbmsStatCommands();
      final String[] specificCellContents = _specificCellContentsBuilder.buildOrderedArrayOfValues();
      final String[] attributeValues = _attributesBuilder.buildOrderedArrayOfValues();
      // Index builders are built here and then sorted with NameableComparator; table partitions
      // below keep the order they were added in.
      final List<IndexStatistics> indexStatistics = _indexStatistics.build().stream()
          .map(OracleStatisticsReportIndex.Builder::build)
          .sorted(new NameableComparator())
          .collect(Collectors.toList());
      final List<TablePartitionStatistics> tablePartitionStatistics = _tablePartitionStatistics.build().stream()
          .map(OracleStatisticsReportTablePartition.Builder::build)
          .collect(Collectors.toList());

      // Sorts the builder's own list in place, so calling build() again re-sorts the same list.
      Collections.sort(_histograms, new NameableComparator());

      return new OracleStatisticsReportTable(
          _table,
          specificCellContents,
          attributeValues,
          indexStatistics.toArray(new IndexStatistics[indexStatistics.size()]),
          _histograms.toArray(new Histogram[_histograms.size()]),
          tablePartitionStatistics);
    }

    private void addTableDbmsStatCommands() {
      // Joins every statement with ", ": statements "a" and "b" give "a, b", and no statements
      // give an empty string.
      final StringJoiner stringJoiner = new StringJoiner(", ");
      for (final String statement : getDBStatisticsTableWrapper().getTableStatements()) {
        stringJoiner.add(statement);
      }
      _specificCellContentsBuilder.addAttributeValue("DBMS_STATS.GATHER_TABLE_STATS", stringJoiner.toString());
    }
  }
}
