/*
 * Declares which datamodel upgrades and always-run version triggers take part in a database
 * upgrade. A platform part is fixed here as final methods, and an application part is supplied or
 * overridden by subclasses. Each call builds its list afresh. Test triggers for resuming an
 * upgrade from a checkpoint are added to the platform trigger lists only while that test mode
 * reports it is running. The platform's minimum major schema version is fixed, while the
 * application minimum is left to subclasses.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.upgrade.trigger.AfterUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.database.upgrade.trigger.BeforeUpgradeVersionTriggerThatMustAlwaysRun;
import com.elnovio.pl.system.database.upgrade.trigger.DropAllTempTableVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropContactFingerprintAlwaysRunTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropPrimaryKeyAndForeignKeysForSqlServerClusteringIndexChangeVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointAUAlwaysRunVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointBUAlwaysRunVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointVersionAction;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UpgradeManager {

  /**
   * Returns a new list of four platform upgrade objects, in the order they are added here.
   */
  public final List<DatamodelUpgradeBase> getUpgradesForPlatform() {
    List<DatamodelUpgradeBase> upgrades = new ArrayList<>();
    upgrades.add(new EmeraldDatabaseUpgrade());
    upgrades.add(new FerriteDatabaseUpgrade());
    upgrades.add(new FMinorDatabaseUpgrade());
    upgrades.add(new GraniteDatabaseUpgrade());
    return upgrades;
  }

  /**
   * Each always-run before-upgrade trigger is wrapped as a datamodel change with no
   * archived-document change and added in this order; the checkpoint test trigger goes last, and
   * only in that test mode.
   */
  public final List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> getBeforeUpgradeDatamodelChangesForPlatformThatMustAlwaysRun() {
    List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> list = new ArrayList<>();
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropPrimaryKeyAndForeignKeysForSqlServerClusteringIndexChangeVersionTrigger()));
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropContactFingerprintAlwaysRunTrigger()));

    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropAllTempTableVersionTrigger()));

    if (TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointBUAlwaysRunVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }

    return list;
  }

  /**
   * Outside the checkpoint test mode this returns an empty, mutable list.
   */
  public final List<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>> getAfterUpgradeDatamodelChangesForPlatformThatMustAlwaysRun() {
    List<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>> list = new ArrayList<>();

    if (TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointAUAlwaysRunVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }

    return list;
  }

  /**
   * Subclasses give the oldest application major schema version from which a database upgrade is
   * supported.
   */
  public abstract int getMinimumApplicationMajorSchemaVersionSupportedForDatabaseUpgrade();

  public final int getMinimumPlatformMajorSchemaVersionSupportedForDatabaseUpgrade() {
    // Final, so subclasses cannot change the platform minimum.
    return 5;
  }

  public abstract List<DatamodelUpgradeBase> getUpgradesForApplication();

  /**
   * The default has no application before-upgrade changes; the returned list is immutable, so
   * subclasses override the method rather than add to the list.
   */
  public List<IDatamodelChange<? extends BeforeUpgradeVersionTriggerThatMustAlwaysRun>> getBeforeUpgradeDatamodelChangesForApplicationThatMustAlwaysRun() {
    return Collections.emptyList();
  }

  /**
   * The default has no application after-upgrade changes, and the returned list is likewise
   * immutable.
   */
  public List<IDatamodelChange<? extends AfterUpgradeVersionTriggerThatMustAlwaysRun>> getAfterUpgradeDatamodelChangesForApplicationThatMustAlwaysRun() {
    return Collections.emptyList();
  }
}
