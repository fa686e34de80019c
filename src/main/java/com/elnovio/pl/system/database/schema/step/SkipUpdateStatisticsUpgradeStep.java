package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import gw.api.system.PLLoggerCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the statistics steps taken out of an upgrade: it runs none of them and only logs
 * each one it replaces, so the statistics can be brought up to date later by the incremental
 * statistics batch process.
 */
public class SkipUpdateStatisticsUpgradeStep extends UpgradeStep
{
  private final List<UpgradeStep> _skippedSteps = new ArrayList<UpgradeStep>();

  public SkipUpdateStatisticsUpgradeStep( Iterator<UpgradeStep> skippedSteps )
  {
    super( ExecOrderKey.SKIP_DATABASE_STATISTICS, "Skipping database statistics updates." );
    while (skippedSteps.hasNext()) {
      _skippedSteps.add(skippedSteps.next());
    }
  }

  public String getTableName()
  {
    return null;
  }

  public String getColumnName()
  {
    return null;
  }

  public String getOtherInfo()
  {
    return _skippedSteps.size() + " statistics steps skipped";
  }

  public void execute()
  {
    for (UpgradeStep skippedStep : _skippedSteps) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Skipped statistics step: " + skippedStep.getDescription());
    }
  }
}
