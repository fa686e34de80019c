/*
 * Groups the upgrade steps of one type within a phase. It is both a container whose child page
 * lists its steps and a row in the phase's table. The first and last added steps give the start
 * and end times. The duration is the sum of the steps' own durations rather than end minus start.
 * The parent total sums the durations of every type of step in the same phase, and the child page
 * is attached once through setPage.
 */
package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A run of consecutive upgrade steps of one type (execution order name) within the execute-steps
 * phase. Its times span its steps and its duration is their sum.
 */
final class UpgradeTypeOfStepInfo implements IUpgradeInfoContainer<UpgradeStepInfo>, IUpgradeInfoElement<UpgradeTypeOfStepInfo>, IStartAndEndTimeProvider {
  private final UpgradePhaseInfo<UpgradeTypeOfStepInfo> _phase;
  private final String _name;
  /**
   * Kept in insertion order; getChildren returns this list itself, so callers see later additions.
   */
  private final List<UpgradeStepInfo> _steps = new ArrayList<>();
  /**
   * Null until setPage is called.
   */
  private HtmlPage _childPage;

  UpgradeTypeOfStepInfo(UpgradePhaseInfo<UpgradeTypeOfStepInfo> phase, String name) {
    _phase = phase;
    _name = name;
  }

  public String getName() {
    return _name;
  }

  /**
   * There is no check for duplicates or order; the start and end times read the first and last
   * added steps, so steps should be added in execution order.
   */
  void addStep(UpgradeStepInfo step) {
    _steps.add(step);
  }

  @Override
  public List<UpgradeStepInfo> getChildren() {
    return _steps;
  }

  @Override
  public String getContainmentTitle() {
    return "Steps of type " + _name;
  }

  @Override
  public HtmlPage getPage() {
    return _childPage;
  }

  @Override
  public void setPage(HtmlPage page) {
    // The page may be set only once.
    assert _childPage == null;
    _childPage = page;
  }

  @Override
  public void addColumnsBasedOnContainer(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeStepInfo> tableBuilder) {
    // Nothing
  }

  @Override
  public Date getStartTime() {
    // Null when no step was added; otherwise the first step's start.
    return _steps.isEmpty() ? null : _steps.get(0).getStartTime();
  }

  @Override
  public Date getEndTime() {
    return _steps.isEmpty() ? null : _steps.get(_steps.size() - 1).getEndTime();
  }

  @Override
  public Integer getExecDurationInSeconds() {
    // Steps of 2 s and 5 s give 7, even if a gap between them makes end minus start larger. The
    // result is 0 when the list is empty.
    int total = 0;
    for (UpgradeStepInfo step : _steps) {
      total += step.getExecDurationInSeconds();
    }
    return total;
  }

  @Override
  public Integer getTotalAnalyzedDurationOfParentContainer() {
    int total = 0;
    // The sum includes this type itself: types summing 7 s and 3 s give 10 for each of them.
    for (UpgradeTypeOfStepInfo typeOfStep : _phase.getChildren()) {
      total += typeOfStep.getExecDurationInSeconds();
    }
    return total;
  }

  @Override
  public String getLabel() {
    return _name;
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeTypeOfStepInfo> tableBuilder) {
    // Unlike the step number column, no sort type is passed here.
    printer.addLinkToChildrenPage(tableBuilder, "Type of Step", UpgradeTypeOfStepInfo::getName);
    // Shows the number of steps as text, e.g. "3".
    tableBuilder.addColumn(printer.<UpgradeTypeOfStepInfo>buildSimpleColumn("Steps", typeOfStep -> Integer.toString(typeOfStep.getChildren().size())));
    printer.maybeAddAWRColumn(tableBuilder);
    printer.addStartEndAndDurationColumns(tableBuilder);
  }
}
