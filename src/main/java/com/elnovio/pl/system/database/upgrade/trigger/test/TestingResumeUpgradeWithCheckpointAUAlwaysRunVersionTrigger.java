package com.elnovio.pl.system.database.upgrade.trigger.test;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.database.upgrade.trigger.AfterUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.logging.PLLoggerCategory;

/**
 * An always-run after-upgrade checkpoint trigger for the resume-upgrade-with-checkpoint test: it logs that it ran,
 * so the test can see which actions a resumed upgrade runs again.
 */
public class TestingResumeUpgradeWithCheckpointAUAlwaysRunVersionTrigger extends AfterUpgradeVersionTriggerThatMustAlwaysRun {

  private final UpgradeApplicableTo _upgradeApplicableTo;
  private final int _minorVersion;

  public TestingResumeUpgradeWithCheckpointAUAlwaysRunVersionTrigger(UpgradeApplicableTo upgradeApplicableTo, int minorVersion) {
    _upgradeApplicableTo = upgradeApplicableTo;
    _minorVersion = minorVersion;
  }

  public void execute() {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Executed " + getDescription());
  }

  public String getDescription() {
    return "TestingResumeUpgradeWithCheckpointAUAlwaysRunVersionTrigger for " + _upgradeApplicableTo + " minor version " + _minorVersion;
  }
}
