/*
 * Collects one table's Oracle statistics for a report and exposes them through TableStatistics as
 * ready-made arrays and lists. The nested Builder is filled from dictionary query rows, index and
 * partition builders and histograms, and build() converts everything into a table object in one
 * step. The same main row feeds both the specific cells and the attributes. Additional cells exist
 * only when a non-null additional row was supplied; otherwise that array is empty. build() first
 * adds the gather-statements cell, which reads the table set by withTable.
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
   * Expected display names for the attribute builder; getAttributeNames returns this array
   * directly.
   */
  private static final String[] ATTRIBUTE_NAMES = { "LAST ANALYZED" };
  /**
   * Cell names shared by both the main and the additional cell builders, so both contents arrays
   * are built against the same name list that getSpecificCellNames reports.
   */
  private static final String[] SPECIFIC_CELL_NAMES = { "Num Rows", "Last Analyzed", "Inserts", "Updates", "Deletes",
      "AVG_CACHED_BLOCKS", "AVG_CACHE_HIT_RATIO", "STATTYPE_LOCKED", "STALE_STATS", "Blocks", "Sample Size", "DBMS_STATS.GATHER_TABLE_STATS" };

  private final AbstractTable _table;
  private final String[] _specificCellContents;
  /**
   * Empty when the builder received no additional row.
   */
  private final String[] _additionalSpecificCellContents;
  private final String[] _attributeValues;
  private final IndexStatistics[] _indexStatistics;
  private final Histogram[] _histogramStatistics;
  private final List<TablePartitionStatistics> _tablePartitionStatistics;

  private OracleStatisticsReportTable(AbstractTable table, String[] specificCellContents, String[] additionalSpecificCellContents, String[] attributeValues,
      IndexStatistics[] indexStatistics, Histogram[] histogramStatistics, List<TablePartitionStatistics> tablePartitionStatistics) {
    _table = table;
    _specificCellContents = specificCellContents;
    _additionalSpecificCellContents = additionalSpecificCellContents;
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
    return Arrays.asList(SPECIFIC_CELL_NAMES);
  }

  @Override
  public String[] getSpecificCellContents() {
    return _specificCellContents;
  }

  @Override
  public String[] getAdditionalSpecificCellContents() {
    return _additionalSpecificCellContents;
  }

  @Override
  public String[] getAttributeNames() {
    return ATTRIBUTE_NAMES;
  }

  @Override
  public String[] getAttributeValues() {
    return _attributeValues;
  }

  /**
   * No nested table statistics are produced for this report, so callers always get a zero-length
   * array.
   */
  @Override
  public TableStatistics[] getAdditionalTableStatistics() {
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
   * Mutable builder: it accumulates row data, child builders and histograms, and only build()
   * creates the child statistics and sorts them.
   */
  static class Builder implements IOracleStatisticsReportTableBuilder {

    private AbstractTable _table;
    private final AttributesBuilder _specificCellContentsBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(SPECIFIC_CELL_NAMES);
    private final AttributesBuilder _additionalSpecificCellContentsBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(SPECIFIC_CELL_NAMES);
    /**
     * Set only by withAdditionalRowDataIfPresent with a non-null row. It decides whether build
     * emits the additional cells and whether the real-time stats note is added.
     */
    private boolean _additionalSpecificCellContentsPresent = false;
    private final AttributesBuilder _attributesBuilder = new AttributesBuilder().withExpectedAttributeDisplayNames(ATTRIBUTE_NAMES);
    private final ImmutableList.Builder<OracleStatisticsReportIndex.Builder> _indexStatistics = new ImmutableList.Builder<>();
    private final ImmutableList.Builder<OracleStatisticsReportTablePartition.Builder> _tablePartitionStatistics = new ImmutableList.Builder<>();
    private final List<Histogram> _histograms = new ArrayList<>();

    public Builder() {
      // Default the modification counts: zero for the main cells, blank for the additional cells
      _specificCellContentsBuilder.addAttributeValue("Inserts", 0);
      _specificCellContentsBuilder.addAttributeValue("Updates", 0);
      _specificCellContentsBuilder.addAttributeValue("Deletes", 0);
      _additionalSpecificCellContentsBuilder.addAttributeValue("Inserts", "");
      _additionalSpecificCellContentsBuilder.addAttributeValue("Updates", "");
      _additionalSpecificCellContentsBuilder.addAttributeValue("Deletes", "");
    }

    public Builder withTable(AbstractTable table) {
      _table = table;
      return this;
    }

    @Override
    public AbstractTable getTable() {
      return _table;
    }

    @Override
    public DBStatisticsTableWrapper getDBStatisticsTableWrapper() {
      // Reads _table, so withTable must be called before build, which reaches this through
      // addTableDbmsStatCommands.
      return DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateTableStatisticsData(null, _table);
    }

    public Builder withRowData(final DictionaryQueryRow row) {
      // One row fills both builders, and null is passed as the second argument to each.
      _specificCellContentsBuilder.withRowData(row, null);
      _attributesBuilder.withRowData(row, null);
      return this;
    }

    public Builder withAdditionalRowDataIfPresent(DictionaryQueryRow row) {
      // A null row leaves the flag false, so the blank defaults from the constructor are discarded
      // and build returns a zero-length array.
      if (row != null) {
        _additionalSpecificCellContentsBuilder.withRowData(row, null);
        _additionalSpecificCellContentsPresent = true;
      }
      return this;
    }

    public Builder addIndexStatistics(final OracleStatisticsReportIndex.Builder indexStatistics) {
      _indexStatistics.add(indexStatistics);
      return this;
    }

    @Override
    public void addHistogram(Histogram histogram) {
      // Appended without ordering; build sorts the list by name.
      _histograms.add(histogram);
    }

    public Builder addTablePartitionStatistics(final OracleStatisticsReportTablePartition.Builder tablePartitionStatistics) {
      _tablePartitionStatistics.add(tablePartitionStatistics);
      return this;
    }

    public OracleStatisticsReportTable build() {
      // Must run before the cells are built so the gather-statements value is part of the ordered
      // array.
      addTableDbmsStatCommands();
      String[] specificCellContents = _specificCellContentsBuilder.buildOrderedArrayOfValues();
      String[] additionalSpecificCellContents = _additionalSpecificCellContentsPresent ? _additionalSpecificCellContentsBuilder.buildOrderedArrayOfValues()
          : new String[0];
      String[] attributeValues = _attributesBuilder.buildOrderedArrayOfValues();
      // Child index builders are built only now and then sorted with NameableComparator.
      List<IndexStatistics> indexStatistics = _indexStatistics.build().stream()
          .map(OracleStatisticsReportIndex.Builder::build)
          .sorted(new NameableComparator())
          .collect(Collectors.toList());
      // Partitions keep the order in which their builders were added; unlike indexes and
      // histograms, they are not sorted.
      List<TablePartitionStatistics> tablePartitionStatistics = _tablePartitionStatistics.build().stream()
          .map(OracleStatisticsReportTablePartition.Builder::build)
          .collect(Collectors.toList());
      // Sorts the builder's own list in place before copying it to an array.
      Collections.sort(_histograms, new NameableComparator());
      return new OracleStatisticsReportTable(_table, specificCellContents, additionalSpecificCellContents, attributeValues,
          indexStatistics.toArray(new IndexStatistics[indexStatistics.size()]), _histograms.toArray(new Histogram[_histograms.size()]),
          tablePartitionStatistics);
    }

    /*
     * Joins the table's DBMS_STATS gather statements into a single cell value.
     */
    private void addTableDbmsStatCommands() {
      // Statements are separated by a comma and a space: two statements A and B give "A, B", and
      // none gives an empty string.
      StringJoiner stringJoiner = new StringJoiner(", ");
      for (String statement : getDBStatisticsTableWrapper().getTableStatements()) {
        stringJoiner.add(statement);
      }
      _specificCellContentsBuilder.addAttributeValue("DBMS_STATS.GATHER_TABLE_STATS", stringJoiner.toString());
      // The additional cells get a fixed note rather than the joined statements, and only when an
      // additional row was supplied.
      if (_additionalSpecificCellContentsPresent) {
        _additionalSpecificCellContentsBuilder.addAttributeValue("DBMS_STATS.GATHER_TABLE_STATS", "Computed by Oracle Real-time stats");
      }
    }
  }
}
