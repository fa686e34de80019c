/*
 * Lists the schema changes and checks for the upgrade with MAJOR_VERSION 8, split into a
 * before-upgrade list and an after-upgrade list, both rebuilt as new lists on each call. Most
 * before-upgrade entries are triggers wrapped by
 * DatamodelChangeWithoutArchivedDocumentChange.make, among them a staging-table drop and a drop of
 * the tableregistry table through the dropTableBeforeUpgrade helper. When
 * isRunningResumeUpgradeWithCheckpoint reports the resume-with-checkpoint test mode, one extra
 * test trigger is placed at the head of each list.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.upgrade.trigger.AlterDatetimeColumnsToDatetime2VersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.CreateConfigFPColumnForRollingUpgradeVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointAUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointBUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointVersionAction;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.List;

public class GraniteDatabaseUpgrade extends DatamodelUpgradeBase implements IPlatformUpgrade {

  public static final int MAJOR_VERSION = 8;

  protected GraniteDatabaseUpgrade() {
    super(MAJOR_VERSION);
  }
  
  @Override
  public int getAssociatedPlatformMajorVersion() {
    // Returns a constant zero rather than a value derived from MAJOR_VERSION.
    return 0;
  }
  
  /**
   * @return The BEFORE UPGRADE datamodel changes and checks for Granite upgrade
   */
  @Override
  public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges() {
    List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>>();

    // The test trigger is added first, so it sits ahead of every real change in the returned list;
    // outside that mode the list holds four entries.
    if(TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointBUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new AlterDatetimeColumnsToDatetime2VersionTrigger()));

    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropAllStagingTablesVersionTrigger(9)));
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(10, "tableregistry")));
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new CreateConfigFPColumnForRollingUpgradeVersionTrigger()));

    return result;
  }
  
  @Override
  public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges() {
    List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends AfterUpgradeVersionTrigger>>();

    // Without the test mode the after-upgrade list is returned empty, not null.
    if(TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointAUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }
    return result;
  }

}
