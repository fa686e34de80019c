/*
 * Holds the recorded facts of one executed upgrade step and shows them as a row of the step table
 * in the upgrade info report. Its own duration is derived from its start and end times. The
 * parent-container total comes from the UpgradeTypeOfStepInfo that groups it. addColumns registers
 * the columns through the page printer, and each column reads one of this class's getters through
 * a method reference.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnSortType;

import java.util.Date;

/**
 * One executed upgrade step: its number in the run, what it worked on and why, its timing and the
 * statements it ran.
 */
final class UpgradeStepInfo extends UpgradeStatementInfoContainer<UpgradeStepInfo> implements IUpgradeInfoElement<UpgradeStepInfo>, IStartAndEndTimeProvider {
  /**
   * The group this step belongs to; it supplies the type name in the title and the total used as
   * the parent duration.
   */
  private final UpgradeTypeOfStepInfo _typeOfStep;
  private final int _number;
  private final String _tableName;
  private final String _columnName;
  private final String _otherInfo;
  private final String _reason;
  private final Date _startTime;
  private final Date _endTime;

  UpgradeStepInfo(UpgradeTypeOfStepInfo typeOfStep, int number, String tableName, String columnName, String otherInfo,
      String reason, Date startTime, Date endTime) {
    _typeOfStep = typeOfStep;
    _number = number;
    _tableName = tableName;
    _columnName = columnName;
    _otherInfo = otherInfo;
    _reason = reason;
    _startTime = startTime;
    _endTime = endTime;
  }

  public int getNumber() {
    return _number;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getColumnName() {
    return _columnName;
  }

  public String getOtherInfo() {
    return _otherInfo;
  }

  public String getReason() {
    return _reason;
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
    // Whole seconds, truncated by integer division: a start at 1000 ms and an end at 3900 ms give
    // 2900 / 1000 = 2. Both times must be non-null.
    return (int) ((_endTime.getTime() - _startTime.getTime()) / 1000);
  }

  @Override
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    // This is the summed duration of all steps of the same type, not this step's own duration.
    return _typeOfStep.getExecDurationInSeconds();
  }

  @Override
  protected String getContainerNameForTitle() {
    // For example, step number 7 in a type named X gives "Step 7 (X)". The label reuses this text.
    return "Step " + _number + " (" + _typeOfStep.getName() + ")";
  }

  @Override
  public String getLabel() {
    return getContainerNameForTitle();
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeStepInfo> tableBuilder) {
    // The Number column links each row to the step's children page and sorts as a number.
    printer.addLinkToChildrenPage(tableBuilder, "Number", HtmlTableColumnSortType.NumHtml, step -> Integer.toString(step.getNumber()));
    tableBuilder
        .addColumn(printer.<UpgradeStepInfo>buildTableNameColumn(UpgradeStepInfo::getTableName))
        .addColumn(printer.<UpgradeStepInfo>buildSimpleColumn("Column Name", UpgradeStepInfo::getColumnName))
        .addColumn(printer.<UpgradeStepInfo>buildSimpleColumn("Other Info", UpgradeStepInfo::getOtherInfo))
        .addColumn(printer.<UpgradeStepInfo>buildSimpleColumn("Reason", UpgradeStepInfo::getReason));
    printer.maybeAddAWRColumn(tableBuilder);
    printer.addStartEndAndDurationColumns(tableBuilder);
  }
}
