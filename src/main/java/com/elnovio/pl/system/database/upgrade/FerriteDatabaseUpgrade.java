/*
 * Supplies the upgrade lists for MAJOR_VERSION 6. The before-upgrade list mostly drops tables,
 * taking several names from entity metadata through TableMetadata.getTableName and others as
 * literal strings. It then adds a column-name check, an Oracle search function drop and a datetime
 * column alteration, and the after-upgrade list is always empty.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.upgrade.check.SameFieldSharesColumnName;
import com.elnovio.pl.system.database.upgrade.trigger.AlterDatetimeColumnsToDatetime2VersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropOracleSearchFunctionVersionTrigger;
import com.elnovio.pl.system.database.upgrade.trigger.DropOverlapTableAdminColumnVersionTrigger;

import entity.ClusterMemberData;
import entity.ConsistencyCheckWorkItem;
import entity.DBStatisticsWorkItem;
import entity.ProcessHistory;
import entity.WorkItemSet;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionCheckWrapper;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.List;

public class FerriteDatabaseUpgrade extends DatamodelUpgradeBase implements IPlatformUpgrade {
  public static final int MAJOR_VERSION = 6;

  /**
   * MAJOR_VERSION 6 is handed to the base constructor; the constructor is protected, limiting
   * creation to this package and subclasses.
   */
  protected FerriteDatabaseUpgrade() {
    super(MAJOR_VERSION);
  }
  
  @Override
  public int getAssociatedPlatformMajorVersion() {
    // Constant zero, as elsewhere in this package.
    return 0;
  }
  
  /**
   * @return The BEFORE UPGRADE datamodel changes and checks for Ferrite upgrade
   */
  @Override
  public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges() {
    List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>>();

    // The table name comes from TableMetadata for the entity type rather than a literal, so it
    // follows whatever name the metadata maps the entity to.
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(2, TableMetadata.getTableName(ProcessHistory.TYPE.get()))));

    result.add(
        DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(3, TableMetadata.getTableName(WorkItemSet.TYPE.get()))));

    result.add(
        DatamodelChangeWithoutArchivedDocumentChange.make(dropTableBeforeUpgrade(3, TableMetadata.getTableName(DBStatisticsWorkItem.TYPE.get()))));

    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(
        dropTableBeforeUpgrade(3, TableMetadata.getTableName(ConsistencyCheckWorkItem.TYPE.get()))));

    // Drop the batchserver table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(
        dropTableBeforeUpgrade(3, "batchserver")));

    // Added without a make wrapper, so this trigger type must already be a before-upgrade
    // IDatamodelChange.
    result.add(new DropOverlapTableAdminColumnVersionTrigger(6));

    // Drop the clustermemberdata table
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(
            dropTableBeforeUpgrade(6, TableMetadata.getTableName(ClusterMemberData.TYPE.get()))));

    // check fields with the same name (excluding case) have different column names
    result.add(new BeforeUpgradeVersionCheckWrapper(new SameFieldSharesColumnName()));

    // remove oracle search function
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new DropOracleSearchFunctionVersionTrigger()));

    // Alter datetime columns to datetime2
    result.add(DatamodelChangeWithoutArchivedDocumentChange.make(new AlterDatetimeColumnsToDatetime2VersionTrigger()));

    // Ten entries in all, with no test-mode branch, unlike the Granite and Emerald lists.
    return result;
  }
  
  @Override
  public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges() {
    List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends AfterUpgradeVersionTrigger>>();

    // Always a new, empty list.
    return result;
  }

}
