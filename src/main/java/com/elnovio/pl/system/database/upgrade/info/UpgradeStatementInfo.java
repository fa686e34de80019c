/*
 * Holds one SQL statement run by the upgrade as a fixed row of the upgrade report. Durations are
 * whole seconds measured against the other statements of the same parent container. The columns
 * come from a static helper that reaches the statement through a function. That lets the
 * statements-per-table page reuse them for its wrapper rows.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.Date;
import java.util.function.Function;

/**
 * One SQL statement run by the upgrade, with the container that ran it, its table, values, row
 * count and timing.
 */
final class UpgradeStatementInfo<PT> implements IUpgradeInfoElement<UpgradeStatementInfo<PT>>, IStartAndEndTimeProvider {
  private final UpgradeStatementInfoContainer<PT> _parent;
  private final StatementType _statementType;
  private final String _tableName;
  private final String _sql;
  private final String _values;
  private final String _queryDescription;
  private final int _affectedRowCount;
  private final Date _startTime;
  private final Date _endTime;

  UpgradeStatementInfo(UpgradeStatementInfoContainer<PT> parent, StatementType statementType, String tableName, String sql,
      String values, String queryDescription, int affectedRowCount, Date startTime, Date endTime) {
    _parent = parent;
    _statementType = statementType;
    _tableName = tableName;
    _sql = sql;
    _values = values;
    _queryDescription = queryDescription;
    _affectedRowCount = affectedRowCount;
    _startTime = startTime;
    _endTime = endTime;
  }

  UpgradeStatementInfoContainer<PT> getParent() {
    return _parent;
  }

  /** Null for a SELECT and for statements not issued by an update or insert-select builder. */
  StatementType getStatementType() {
    return _statementType;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getSql() {
    return _sql;
  }

  public String getValues() {
    return _values;
  }

  public String getQueryDescription() {
    return _queryDescription;
  }

  public int getAffectedRowCount() {
    return _affectedRowCount;
  }

  @Override
  public Date getStartTime() {
    return _startTime;
  }

  @Override
  public Date getEndTime() {
    return _endTime;
  }

  @Override
  public Integer getExecDurationInSeconds() {
    // Integer division truncates toward zero: a statement from 10:00:00.900 to 10:00:02.500 runs
    // 1600 ms and counts as 1 second, and any statement under a second counts as 0.
    return (int) ((_endTime.getTime() - _startTime.getTime()) / 1000);
  }

  @Override
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    // Adds up the already truncated seconds of every child of the parent, recomputed on each call.
    // Three statements of 900 ms each therefore total 0, not 2.
    int total = 0;
    for (UpgradeStatementInfo<PT> statement : _parent.getChildren()) {
      total += statement.getExecDurationInSeconds();
    }
    return total;
  }

  @Override
  public String getLabel() {
    return _sql;
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeStatementInfo<PT>> tableBuilder) {
    // The rows of this table are the statements themselves, so the identity function leads from
    // row to statement.
    addStatementColumns(printer, tableBuilder, statement -> statement);
  }

  /**
   * Adds the statement columns to a table whose rows lead to a statement through statementOf.
   */
  static <T extends IStartAndEndTimeProvider> void addStatementColumns(UpgradeInfoPagePrinter printer, HtmlTableBuilder<T> tableBuilder,
      Function<T, UpgradeStatementInfo<?>> statementOf) {
    // statementOf is applied again for each cell, so every column reads the same statement that
    // the row leads to.
    tableBuilder
        .addColumn(printer.<T>buildTableNameColumn(row -> statementOf.apply(row).getTableName()))
        .addColumn(printer.<T>buildSimpleColumn("Type", row -> {
          StatementType statementType = statementOf.apply(row).getStatementType();
          // A statement with no type, such as a SELECT, shows an empty Type cell rather than
          // "null".
          return statementType == null ? "" : statementType.toString();
        }))
        .addColumn(printer.<T>buildSimpleColumn("Rows", row -> Integer.toString(statementOf.apply(row).getAffectedRowCount())))
        .addColumn(printer.<T>buildSimpleColumn("SQL", row -> statementOf.apply(row).getSql()))
        .addColumn(printer.<T>buildSimpleColumn("Values", row -> statementOf.apply(row).getValues()))
        .addColumn(printer.<T>buildSimpleColumn("Query Description", row -> statementOf.apply(row).getQueryDescription()));
    // These columns come after the statement columns and get the same builder, whose rows are
    // bound to be IStartAndEndTimeProvider.
    printer.maybeAddAWRColumn(tableBuilder);
    printer.addStartEndAndDurationColumns(tableBuilder);
  }
}
