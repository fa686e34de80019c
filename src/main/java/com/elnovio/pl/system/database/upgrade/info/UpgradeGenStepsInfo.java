package com.elnovio.pl.system.database.upgrade.info;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableBuilder;

import gw.api.profiler.ProfilerFrame;

/**
 * One profiled part of the generate-steps phase, named by its profiler tag, with the statements
 * it ran.
 */
final class UpgradeGenStepsInfo extends UpgradeStatementInfoContainer<UpgradeGenStepsInfo> implements IUpgradeInfoElement<UpgradeGenStepsInfo> {
  private final String _name;
  private final int _elapsedTime;

  UpgradeGenStepsInfo(ProfilerFrame frame) {
    _name = frame.getTag().getName();
    _elapsedTime = frame.getElapsedTime();
  }

  public String getName() {
    return _name;
  }

  /** The elapsed time of the profiler frame, in milliseconds. */
  public int getElapsedTime() {
    return _elapsedTime;
  }

  @Override
  protected String getContainerNameForTitle() {
    return "Generate Steps " + _name;
  }

  @Override
  public String getLabel() {
    return _name;
  }

  @Override
  public void addColumns(UpgradeInfoPagePrinter printer, UpgradeInstanceInfo upgradeInstanceInfo, HtmlTableBuilder<UpgradeGenStepsInfo> tableBuilder) {
    printer.addLinkToChildrenPage(tableBuilder, "Name", UpgradeGenStepsInfo::getName);
    tableBuilder.addColumn(printer.<UpgradeGenStepsInfo>buildSimpleColumn("Duration (ms)", genSteps -> Integer.toString(genSteps.getElapsedTime())));
  }
}
