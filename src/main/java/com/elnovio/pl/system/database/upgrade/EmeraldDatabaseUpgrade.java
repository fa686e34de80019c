/*
 * Builds the lists of schema changes and checks for the upgrade with MAJOR_VERSION 5. The
 * before-upgrade list combines the drop, drop-column and truncate helpers with dedicated trigger
 * classes and a uniqueness check. The after-upgrade list holds a phone normalizer trigger plus an
 * optional test trigger. Each call builds fresh ArrayLists, so a caller can modify the result
 * without affecting later calls. Entries that already implement IDatamodelChange are added
 * directly, and the rest are first wrapped by a make factory.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.upgrade.check.LocalizedAdminDataUniqueVersionCheck;
import com.elnovio.pl.system.database.upgrade.trigger.AddSubtypeColumnVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.AddressLongitudeLatitudeToSpatialPointVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.ChangeWorkQueueWorkerControlTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.ConsistencyCheckChangesVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DatabaseStatisticsChangesVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropWorkItemAvailableSinceAndLastUpdateColumnsTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropWorkflowMessageHistoryForeignKeyTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.EmeraldDeleteBatchProcessTypeVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.FixWorkItemNumRetriesColumnTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.LoadParametersLengthenFromVarcharToClobVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.PhoneNormalizerUpgradeTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.RenameDeferredUpgradeBatchProcessTypeVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointAUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointBUVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.test.TestingResumeUpgradeWithCheckpointVersionAction;

import entity.Activity;
import entity.Address;
import entity.History;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.DatamodelChangeWithoutDatabaseChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheckWrapper;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.List;

/**
 * The unqualified dropTableBeforeUpgrade, dropColumnsBeforeUpgrade and truncateTable calls below
 * come from the supertypes named here.
 */
public class EmeraldDatabaseUpgrade extends DatamodelUpgradeBase implements IPlatformUpgrade {
  public static final int MAJOR_VERSION = 5;

  /**
   * Protected, so instances are created only from this package or subclasses; MAJOR_VERSION 5 is
   * handed to the base constructor.
   */
  protected EmeraldDatabaseUpgrade() {
    super(MAJOR_VERSION);
  }

  @Override
  public int getAssociatedPlatformMajorVersion() {
    // Returns a constant zero, not MAJOR_VERSION.
    return 0;
  }

  /**
   * @return The BEFORE UPGRADE datamodel changes and checks for Emerald cumulative super upgrade
   */
  @Override
  public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges() {
    // A new list per call; ArrayList keeps insertion order, so the sequence of add calls below is
    // the sequence callers see.
    List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>>();

    // Drop any left over instrumentedworkertask table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(9, "instrumentedworkertask")));

    // Drop any left over instrumentedworker table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(9, "instrumentedworker")));

    // Perform checks that the localization level is unique across all tables
    result.add(new BeforeUpgradeVersionCheckWrapper(new LocalizedAdminDataUniqueVersionCheck()));
    
    // Drop the clusterinfo table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(26, "clusterinfo")));
    // Added without a make wrapper, so this trigger class must itself be an IDatamodelChange of a
    // before-upgrade trigger for the list to accept it.
    result.add(new AddressLongitudeLatitudeToSpatialPointVersionTrigger());
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new ChangeWorkQueueWorkerControlTrigger(23)));
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new FixWorkItemNumRetriesColumnTrigger(37)));
    // The same trigger class is instantiated once per entity type, each time with that type's TYPE
    // metadata, giving Activity, Address and History one entry each.
    result.add(new AddSubtypeColumnVersionTrigger(19, Activity.TYPE.get()));
    result.add(new AddSubtypeColumnVersionTrigger(19, Address.TYPE.get()));
    result.add(new AddSubtypeColumnVersionTrigger(19, History.TYPE.get()));
    
    // In test mode the checkpoint trigger lands after the subtype-column entries and before the
    // consistency-check changes, so this add order fixes its position between the two groups.
    if(TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointBUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }
    
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new ConsistencyCheckChangesVersionTrigger()));
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DatabaseStatisticsChangesVersionTrigger()));

    // Drop the upgradedbparameter[pair|row|set] tables
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(37, "upgradedbparameterpair")));
    // Each of the three parameter tables gets its own drop entry, so each appears as a separate
    // change in the returned list.
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(37, "upgradedbparameterrow")));
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(37, "upgradedbparameterset")));

    // One array is shared by both column drops below, so changing its contents changes what is
    // dropped from contact and contactcatsScore alike.
    String[] fingerprintColumnToDrop = {"AddressBookFingerprint"};
    // Drop the Contact.AddressBookFingerprint column
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropColumnsBeforeUpgrade(37, "contact", fingerprintColumnToDrop)));

    // Drop the contactcatsScore.AddressBookFingerprint column
    result.add(
        DatamodelChangeWithoutArchivedDocumentChange.make(dropColumnsBeforeUpgrade(37, "contactcatsScore", fingerprintColumnToDrop)));

    // Rename the DeferredUpgrade batch process type
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new RenameDeferredUpgradeBatchProcessTypeVersionTrigger()));

    // Truncate the dynamic_assign table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(truncateTable(61, "dynamic_assign")));

    // Drop the tl_template table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(65, "tl_template")));

    // Drop the work item AvailableSince and LastUpdate columns
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropWorkItemAvailableSinceAndLastUpdateColumnsTrigger(72)));

    // Drop the "threadname" column from the dbconsistcheckqueryexec table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropColumnsBeforeUpgrade(76, "dbconsistcheckqueryexec", "threadname")));

    // Delete the "PurgeDeletableFiles" typecode from the batch process types
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new EmeraldDeleteBatchProcessTypeVersionTrigger(76, "PurgeDeletableFiles")));
    
    // Lengthen the "loadparameters" column from varchar to CLOB
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new LoadParametersLengthenFromVarcharToClobVersionTrigger(89)));

    // Drop the workflow message history foreign key constraint
    result.add(new DropWorkflowMessageHistoryForeignKeyTrigger(94));

    // The optional test entry is included only if the test mode was active at the moment of this
    // call.
    return result;
  }

  /**
   * @return The AFTER UPGRADE datamodel changes and checks for Emerald cumulative super upgrade
   */
  @Override
  public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges() {
    List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends AfterUpgradeVersionTrigger>>();

    // Wrapped by DatamodelChangeWithoutDatabaseChange, not by
    // DatamodelChangeWithoutArchivedDocumentChange like the test trigger below.
    result.add(DatamodelChangeWithoutDatabaseChange.make(new PhoneNormalizerUpgradeTrigger(34)));

    // The test trigger is appended after the phone normalizer, so when present it is the last
    // after-upgrade entry.
    if(TestingResumeUpgradeWithCheckpointVersionAction.isRunningResumeUpgradeWithCheckpoint()) {
      result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new TestingResumeUpgradeWithCheckpointAUVersionTrigger(UpgradeApplicableTo.Platform, 1)));
    }

    return result;
  }
}
