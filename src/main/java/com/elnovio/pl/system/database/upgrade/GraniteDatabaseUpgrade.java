/*
 * Supplies the datamodel changes for platform major version 8. getBeforeUpgradeDatamodelChanges
 * returns the triggers for before the upgrade and getAfterUpgradeDatamodelChanges those for after,
 * each wrapped by DatamodelChangeWithoutArchivedDocumentChange.make. Checkpoint-resume test
 * triggers are added at the head of each list, and only when that test mode is on. The before list
 * is rebuilt on every call in a fixed order: datetime column alteration, staging table drop,
 * tableregistry drop, config column creation, then staging index renames.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.upgrade.trigger.AlterDatetimeColumnsToDatetime2VersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.CreateConfigFPColumnForRollingUpgradeVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.RenameAllIndexesOnStagingTablesVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointAUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointBUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointVersionAction;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.List;

public class GraniteDatabaseUpgrade extends DatamodelUpgradeBase implements IPlatformUpgrade
{
  public static final int MAJOR_VERSION = 8;

  protected GraniteDatabaseUpgrade()
  {
    super(MAJOR_VERSION);
  }

  @Override
  public int getAssociatedPlatformMajorVersion() {
    // Reports 0, independent of the MAJOR_VERSION passed to the superclass.
    return 0;
  }

  @Override
  public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges()
  {
    final List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>>
      list = new ArrayList<>();
    // The test trigger is added first, so it sits at the head of the list ahead of the real
    // changes.
    if (TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint())
    {
      list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointBUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new AlterDatetimeColumnsToDatetime2VersionTrigger()));
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropAllStagingTablesVersionTrigger(9)));
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(10, "tableregistry")));
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new CreateConfigFPColumnForRollingUpgradeVersionTrigger()));
    list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new RenameAllIndexesOnStagingTablesVersionTrigger()));
    return list;
  }

  @Override
  public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges()
  {
    final List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>>
      list = new ArrayList<>();
    // Outside the test mode no after-upgrade changes exist, so an empty list is returned.
    if (TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint())
    {
      list.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointAUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }
    return list;
  }
}
