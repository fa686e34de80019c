/*
 * Records one table's encryption step within an upgrade phase. It serves both as a row in the
 * phase's table and as the container of that step's encryption statistics. Statistics are appended
 * through addUpgradeEncryptStats and returned as this container's children, and the page for them
 * may be set once. Timing comes from the stored start and end dates, and the phase-wide total is
 * summed across the phase's steps each time it is requested.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class UpgradeEncryptStepInfo implements IUpgradeInfoContainer<UpgradeEncryptStatsInfo>, IUpgradeInfoElement<UpgradeEncryptStepInfo>, IStartAndEndTimeProvider {
  private final UpgradePhaseInfo<UpgradeEncryptStepInfo> _phase;
  private final String _tableName;
  private final String _columnsToEncrypt;
  private final String _columnsToDecrypt;
  private final int _affectedRowCount;
  private final Date _startTime;
  private final Date _endTime;
  private final String _selectStatement;
  private final String _updateStatement;
  private final int _sizeOfChunk;
  /**
   * Starts empty; getUpgradeEncryptStats and getChildren both return this same list.
   */
  private final List<UpgradeEncryptStatsInfo> _stats;
  private HtmlPage _childPage;

  public UpgradeEncryptStepInfo(UpgradePhaseInfo<UpgradeEncryptStepInfo> phase, String tableName, String columnsToEncrypt, String columnsToDecrypt, int affectedRowCount, Date startTime, Date endTime, String selectStatement, String updateStatement, int sizeOfChunk) {
    _phase = phase;
    _tableName = tableName;
    _columnsToEncrypt = columnsToEncrypt;
    _columnsToDecrypt = columnsToDecrypt;
    _affectedRowCount = affectedRowCount;
    _startTime = startTime;
    _endTime = endTime;
    _selectStatement = selectStatement;
    _updateStatement = updateStatement;
    _sizeOfChunk = sizeOfChunk;
    _stats = new ArrayList<UpgradeEncryptStatsInfo>();
  }

  public UpgradePhaseInfo<UpgradeEncryptStepInfo> getPhase() {
    return _phase;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getColumnsToEncrypt() {
    return _columnsToEncrypt;
  }

  public String getColumnsToDecrypt() {
    return _columnsToDecrypt;
  }

  public int getAffectedRowCount() {
    return _affectedRowCount;
  }

  public Date getStartTime() {
    return _startTime;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public String getSelectStatement() {
    return _selectStatement;
  }

  public String getUpdateStatement() {
    return _updateStatement;
  }

  public int getSizeOfChunk() {
    return _sizeOfChunk;
  }

  public Integer getExecDurationInSeconds() {
    // Both dates must be non-null. The millisecond difference is cast to int and then
    // integer-divided, truncating toward zero, so 90500 ms gives 90.
    return (int)(_endTime.getTime() - _startTime.getTime()) / 1000;
  }

  /**
   * Sums the truncated durations of every step in the phase, this one included, on each call;
   * steps of 30 s and 45 s give 75.
   */
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    int total = 0;
    for (UpgradeEncryptStepInfo step : getPhase().getChildren()) {
      total += step.getExecDurationInSeconds();
    }
    return total;
  }

  /**
   * Appends in call order, and getChildren returns the statistics in that order.
   */
  public void addUpgradeEncryptStats(UpgradeEncryptStatsInfo encryptStatsInfo) {
    _stats.add(encryptStatsInfo);
  }

  public List<UpgradeEncryptStatsInfo> getUpgradeEncryptStats() {
    return _stats;
  }

  public List<UpgradeEncryptStatsInfo> getChildren() {
    return getUpgradeEncryptStats();
  }

  @Override
  public String getContainmentTitle() {
    return "Encrypt Statistics for table " + getTableName();
  }

  @Override
  public HtmlPage getPage() {
    return _childPage;
  }

  @Override
  public void setPage(HtmlPage page) {
    // When assertions are enabled, this rejects assigning a page twice.
    assert _childPage == null;
    _childPage = page;
  }

  @Override
  public String getLabel() {
    return getTableName();
  }

  @Override
  public void addColumns(final UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeEncryptStepInfo> tableBuilder) {
    tableBuilder.addColumn(printer.buildTableNameColumn(
        new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
          @Override
          public String getValue(UpgradeEncryptStepInfo tableObject) {
            return tableObject.getTableName();
          }
        }))
        .addColumn(printer.buildSimpleColumn("Columns To Encrypt", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
          @Override
          public String getValue(UpgradeEncryptStepInfo tableObject) {
            return tableObject.getColumnsToEncrypt();
          }
        }))
        .addColumn(printer.buildSimpleColumn("Columns To Decrypt", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
          @Override
          public String getValue(UpgradeEncryptStepInfo tableObject) {
            return tableObject.getColumnsToDecrypt();
          }
        }));

    // Row count goes through addLinkToChildrenPage instead of buildSimpleColumn, placing it
    // between the decrypt column and the timing columns.
    printer.addLinkToChildrenPage(
        tableBuilder,
        "Row Count",
        new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
          @Override
          public String getValue(UpgradeEncryptStepInfo tableObject) {
            return Integer.toString(tableObject.getAffectedRowCount());
          }
        });

    printer.addStartEndAndDurationColumns(tableBuilder);

    tableBuilder.addColumn(printer.buildSimpleColumn("Select Statement", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
      @Override
      public String getValue(UpgradeEncryptStepInfo tableObject) {
        return tableObject.getSelectStatement();
      }
    })).addColumn(printer.buildSimpleColumn("Update Statement", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
      @Override
      public String getValue(UpgradeEncryptStepInfo tableObject) {
        return tableObject.getUpdateStatement();
      }
    })).addColumn(printer.buildSimpleColumn("Target Chunk Size", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStepInfo>() {
      @Override
      public String getValue(UpgradeEncryptStepInfo tableObject) {
        return Integer.toString(tableObject.getSizeOfChunk());
      }
    }));
  }

  @Override
  public void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeEncryptStatsInfo> tableBuilder) {
    // do nothing
  }
}
