/*
 * Holds statistics for one table partition as a list of named cells. The nested Builder fills the
 * cells from a dictionary query row, and build() turns them into an array. Only the table and the
 * specific cells can be read; every other accessor throws.
 */
package com.elnovio.pl.system.database.support.orastatsreport;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.api.database.Histogram;
import gw.api.database.IndexStatistics;
import gw.api.database.TablePartitionStatistics;
import gw.api.database.TableStatistics;
import gw.api.database.WebDBTable;

import java.util.Arrays;
import java.util.List;

class OracleStatisticsReportTablePartition implements TablePartitionStatistics {

  /**
   * Cell display names; the same array configures the builder whose output becomes
   * _specificCellContents.
   */
  private static final String[] SPECIFIC_CELL_NAMES = new String[]{
      "Partition Name",
      "Partition Position",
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
      "Sample Size"
  };

  private final AbstractTable _table;
  private final String[] _specificCellContents;

  private OracleStatisticsReportTablePartition(
      final AbstractTable table,
      final String[] specificCellContents) {
    _table = table;
    _specificCellContents = specificCellContents;
  }

  @Override
  public WebDBTable getTable() {
    return _table;
  }

  @Override
  public List<String> getSpecificCellNames() {
    // Returns a fixed-size list view over the static array.
    return Arrays.asList(SPECIFIC_CELL_NAMES);
  }

  @Override
  public String[] getSpecificCellContents() {
    return _specificCellContents;
  }

  @Override
  public String[] getAttributeNames() {
    // Partitions expose only their table and specific cells, so this and every later accessor
    // throw IllegalStateException.
    throw new IllegalStateException("Not expected to be called");
  }

  @Override
  public String[] getAttributeValues() {
    throw new IllegalStateException("Not expected to be called");
  }

  @Override
  public TableStatistics[] getAdditionalTableStatistics() {
    throw new IllegalStateException("Not expected to be called");
  }

  @Override
  public IndexStatistics[] getOrderedIndexStatistics() {
    throw new IllegalStateException("Not expected to be called");
  }

  @Override
  public Histogram[] getOrderedHistograms() {
    throw new IllegalStateException("Not expected to be called");
  }

  @Override
  public List<TablePartitionStatistics> getPartitionStatistics() {
    throw new IllegalStateException("Not expected to be called");
  }

  static class Builder {
    private AbstractTable _table;
    private final AttributesBuilder _specificCellContentsBuilder = new AttributesBuilder()
        .withExpectedAttributeDisplayNames(SPECIFIC_CELL_NAMES);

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

    public Builder withRowData(final DictionaryQueryRow row) {
      // No callback is passed, since partitions keep no analyzed flag.
      _specificCellContentsBuilder.withRowData(row, null);
      return this;
    }

    public OracleStatisticsReportTablePartition build() {
      // The table may still be null here if withTable was never called; build() does not check it.
      final String[] specificCellContents = _specificCellContentsBuilder.buildOrderedArrayOfValues();
      return new OracleStatisticsReportTablePartition(_table, specificCellContents);
    }
  }
}
