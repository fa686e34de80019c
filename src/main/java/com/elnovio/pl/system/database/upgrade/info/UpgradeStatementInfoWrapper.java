/*
 * Shows a recorded statement as a row of the statements-per-table page. The row's times, duration
 * and label come straight from the wrapped statement. Its parent total is summed over the wrapper
 * rows of that table container, not over the statement's own container.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.Date;

/**
 * A statement as a row of the statements-per-table page, where durations are measured against all
 * statements on the same table.
 */
final class UpgradeStatementInfoWrapper implements IUpgradeInfoElement<UpgradeStatementInfoWrapper>, IStartAndEndTimeProvider {
  private final StatementsPerTableContainer _container;
  private final UpgradeStatementInfo<?> _statement;

  UpgradeStatementInfoWrapper(StatementsPerTableContainer container, UpgradeStatementInfo<?> statement) {
    _container = container;
    _statement = statement;
  }

  UpgradeStatementInfo<?> getStatement() {
    return _statement;
  }

  @Override
  public Date getStartTime() {
    return _statement.getStartTime();
  }

  @Override
  public Date getEndTime() {
    return _statement.getEndTime();
  }

  @Override
  public Integer getExecDurationInSeconds() {
    return _statement.getExecDurationInSeconds();
  }

  @Override
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    // Sums the truncated seconds of every wrapper row in the same table container, so a
    // statement's share is measured against all statements on that table.
    int total = 0;
    for (UpgradeStatementInfoWrapper statement : _container.getChildren()) {
      total += statement.getExecDurationInSeconds();
    }
    return total;
  }

  @Override
  public String getLabel() {
    return _statement.getLabel();
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeStatementInfoWrapper> tableBuilder) {
    // Uses the same columns as the statement's own page, reaching the statement through
    // getStatement.
    UpgradeStatementInfo.addStatementColumns(printer, tableBuilder, UpgradeStatementInfoWrapper::getStatement);
  }
}
