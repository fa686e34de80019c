package com.elnovio.pl.system.database.upgrade.trigger.test;

/**
 * Tells the upgrade whether a resume-upgrade-with-checkpoint test is running, in which case the
 * test checkpoint triggers are added to the upgrade.
 */
public final class TestingResumeUpgradeWithCheckpointVersionAction {

  public static final String SYSTEM_PROPERTY = "gw.test.resumeUpgradeWithCheckpoint";

  private TestingResumeUpgradeWithCheckpointVersionAction() {
  }

  public static boolean isRunningResumeUpgradeWithCheckpoint() {
    return Boolean.getBoolean(SYSTEM_PROPERTY);
  }
}
