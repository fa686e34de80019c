package com.elnovio.pl.system.database.upgrade.trigger.test;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;
import com.elnovio.pl.system.database.upgrade.trigger.BeforeUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.logging.PLLoggerCategory;

/**
 * An always-run before-upgrade checkpoint trigger for the resume-upgrade-with-checkpoint test: it logs that it ran,
 * so the test can see which actions a resumed upgrade runs again.
 */
public class TestingResumeUpgradeWithCheckpointBUAlwaysRunVersionTrigger extends BeforeUpgradeVersionTriggerThatMustAlwaysRun {

  private final UpgradeApplicableTo _upgradeApplicableTo;
  private final int _minorVersion;

  public TestingResumeUpgradeWithCheckpointBUAlwaysRunVersionTrigger(UpgradeApplicableTo upgradeApplicableTo, int minorVersion) {
    _upgradeApplicableTo = upgradeApplicableTo;
    _minorVersion = minorVersion;
  }

  public void execute() {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Executed " + getDescription());
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }

  public String getDescription() {
    return "TestingResumeUpgradeWithCheckpointBUAlwaysRunVersionTrigger for " + _upgradeApplicableTo + " minor version " + _minorVersion;
  }
}
