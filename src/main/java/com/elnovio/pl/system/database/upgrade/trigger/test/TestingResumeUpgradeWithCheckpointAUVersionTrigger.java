package com.elnovio.pl.system.database.upgrade.trigger.test;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;

/**
 * A after-upgrade checkpoint trigger for the resume-upgrade-with-checkpoint test: it logs that it ran,
 * so the test can see which actions a resumed upgrade runs again.
 */
public class TestingResumeUpgradeWithCheckpointAUVersionTrigger extends AfterUpgradeVersionTrigger {

  private final UpgradeApplicableTo _upgradeApplicableTo;
  private final int _minorVersion;

  public TestingResumeUpgradeWithCheckpointAUVersionTrigger(UpgradeApplicableTo upgradeApplicableTo, int minorVersion) {
    super(minorVersion);
    _upgradeApplicableTo = upgradeApplicableTo;
    _minorVersion = minorVersion;
  }

  public void execute() {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Executed " + getDescription());
  }

  public String getDescription() {
    return "TestingResumeUpgradeWithCheckpointAUVersionTrigger for " + _upgradeApplicableTo + " minor version " + _minorVersion;
  }
}
