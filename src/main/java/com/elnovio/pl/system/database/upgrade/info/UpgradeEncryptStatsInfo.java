/*
 * Holds one row of encryption timing statistics for an encrypt step and renders it as a
 * five-column table row. It keeps only the count, sum, sum of squares and max, and derives the
 * mean and sample variance from them on each read. Every value is returned as text for the table.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlSimpleTableColumnOperationBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

class UpgradeEncryptStatsInfo implements IUpgradeInfoElement<UpgradeEncryptStatsInfo> {
  private final UpgradeEncryptStepInfo _upgradeEncryptStepInfo;
  private final String _description;
  private final int _count;
  /**
   * Sum and sum of squares of the timed values, which the column labels give in milliseconds.
   */
  private final int _sum;
  private final int _sumSqr;
  private final int _max;

  public UpgradeEncryptStatsInfo(UpgradeEncryptStepInfo upgradeEncryptStepInfo, String description, int count, int sum, int sumSqr, int max) {
    _upgradeEncryptStepInfo = upgradeEncryptStepInfo;
    _description = description;
    _count = count;
    _sum = sum;
    _sumSqr = sumSqr;
    _max = max;
  }

  public UpgradeEncryptStepInfo getUpgradeEncryptStepInfo() {
    return _upgradeEncryptStepInfo;
  }

  public String getDescription() {
    return _description;
  }

  public String getCount() {
    return Integer.toString(_count);
  }

  public String getMean() {
    // An empty sample gives the string NaN instead of dividing by zero; sum 6 over count 2 gives
    // 3.0.
    return _count == 0 ? "NaN" : Double.toString((double)_sum / _count);
  }

  public String getVariance() {
    // Sample variance from the running sums is (sumSqr - sum*sum/count)/(count - 1), with the
    // product taken in double and Math.abs keeping the result non-negative; counts 0 and 1 give 0.
    // For values 2 and 4: count 2, sum 6, sumSqr 20, so (20 - 36/2)/1 = 2.0.
    return (_count == 0 || _count == 1) ? "0" : Double.toString(Math.abs((_sumSqr - (double)_sum * _sum / _count) / (_count - 1)));
  }

  public String getMax() {
    return Integer.toString(_max);
  }

  @Override
  public String getLabel() {
    return getDescription();
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeEncryptStatsInfo> tableBuilder) {
    tableBuilder.addColumn(printer.buildSimpleColumn("Description", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStatsInfo>() {
      @Override
      public String getValue(UpgradeEncryptStatsInfo tableObject) {
        return tableObject.getDescription();
      }
    })).addColumn(printer.buildSimpleColumn("Count", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStatsInfo>() {
      @Override
      public String getValue(UpgradeEncryptStatsInfo tableObject) {
        return tableObject.getCount();
      }
    })).addColumn(printer.buildSimpleColumn("Mean time (ms)", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStatsInfo>() {
      @Override
      public String getValue(UpgradeEncryptStatsInfo tableObject) {
        return tableObject.getMean();
      }
    })).addColumn(printer.buildSimpleColumn("Variance", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStatsInfo>() {
      @Override
      public String getValue(UpgradeEncryptStatsInfo tableObject) {
        return tableObject.getVariance();
      }
    })).addColumn(printer.buildSimpleColumn("Max time (ms)", new HtmlSimpleTableColumnOperationBuilder.Operation<UpgradeEncryptStatsInfo>() {
      @Override
      public String getValue(UpgradeEncryptStatsInfo tableObject) {
        return tableObject.getMax();
      }
    }));
  }
}
