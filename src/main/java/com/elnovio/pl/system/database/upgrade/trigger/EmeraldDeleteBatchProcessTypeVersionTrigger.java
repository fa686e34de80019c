/*
 * Deletes the rows tied to one batch process type code from work-executor and process-history
 * tables. execute looks up the type key ID of the code in batchprocesstype and stops if none is
 * found. It then deletes, in order: worker tasks whose executor has that work queue ID, then those
 * executors, then process history rows with that process type. Tasks go first because the
 * subselect that picks them reads the executor rows that the second delete removes.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.InOperation;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeDeleteBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

public final class EmeraldDeleteBatchProcessTypeVersionTrigger extends BeforeUpgradeVersionTrigger {

  /**
   * Code of the batch process type to purge, supplied per trigger instance.
   */
  private final String _typeCode;

  public EmeraldDeleteBatchProcessTypeVersionTrigger(final int minorVersionWhenTriggerIsApplicable, String typeCode) {
    super(minorVersionWhenTriggerIsApplicable);
    _typeCode = typeCode;
  }

  @Override
  public void execute() {

    // A null result means the code has no typekey row, in which case nothing is deleted.
    Integer markForArchiveTypeKeyID = getTypeKeyID("batchprocesstype", _typeCode);

    if(markForArchiveTypeKeyID != null) {
      deleteFromIWTTable(markForArchiveTypeKeyID);
      deleteFromIWExecutorTable(markForArchiveTypeKeyID);
      deleteFromPHTable(markForArchiveTypeKeyID);
    }
  }

  private void deleteFromIWTTable(final Integer markForArchiveTypeKeyID) {
    IBeforeUpgradeTable iwTable = getTable("instrumentedworkExecutor");
    IBeforeUpgradeTable iwtTable = getTable("instrumentedworkertask");
    IBeforeUpgradeSelectBuilder iwQuery = iwTable.query();
    IBeforeUpgradeDeleteBuilder delete = iwtTable.delete();
    // The subquery object is passed by reference, so the WorkQueueID comparison added on the next
    // line belongs to it when the delete executes; in effect, rows whose
    // InstrumentedWorkExecutorID is IN (SELECT ID FROM instrumentedworkExecutor WHERE WorkQueueID
    // = key) are deleted.
    delete.getRestriction().subselect("InstrumentedWorkExecutorID", InOperation.CompareIn, iwQuery, "ID");
    iwQuery.compare("WorkQueueID", Relop.Equals, markForArchiveTypeKeyID);
    delete.execute();
  }

  private void deleteFromIWExecutorTable(final Integer markForArchiveTypeKeyID) {
    IBeforeUpgradeTable iwTable = getTable("instrumentedworkExecutor");
    IBeforeUpgradeDeleteBuilder delete = iwTable.delete();
    // Executors match on WorkQueueID, the same column the task subselect filtered on.
    delete.getRestriction().compare("WorkQueueID", Relop.Equals, markForArchiveTypeKeyID);
    delete.execute();
  }

  private void deleteFromPHTable(final Integer markForArchiveTypeKeyID) {
    IBeforeUpgradeTable iwTable = getTable("processhistory");
    IBeforeUpgradeDeleteBuilder delete = iwTable.delete();
    // Process history matches on ProcessType rather than WorkQueueID.
    delete.getRestriction().compare("ProcessType", Relop.Equals, markForArchiveTypeKeyID);
    delete.execute();
  }

  @Override
  public String getDescription() {
    return "Delete all references to the defunct MarkForArchive batch process type";
  }

  @Override
  public boolean hasVersionCheck() {
    return false;
  }
}
