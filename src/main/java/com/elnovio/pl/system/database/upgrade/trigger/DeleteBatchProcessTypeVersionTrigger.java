/*
 * Before the upgrade, this removes the rows that refer to one batch process type code. It resolves
 * the code to a typekey ID and, when the ID exists, deletes in order the instrumented worker tasks
 * of matching workers, the matching instrumented workers, and the matching process history rows.
 * Tasks are found through their worker IDs, so they must be deleted while the workers still exist.
 */
package com.elnovio.pl.system.database.upgrade.trigger;

import gw.api.database.InOperation;
import gw.api.database.Relop;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.database.upgrade.before.IBeforeUpgradeDeleteBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.api.database.upgrade.before.IBeforeUpgradeTable;

public final class DeleteBatchProcessTypeVersionTrigger
  extends BeforeUpgradeVersionTrigger
{
  private final String _typeCode;

  public DeleteBatchProcessTypeVersionTrigger(final int minorVersionWhenTriggerIsApplicable, String typeCode)
  {
    super(minorVersionWhenTriggerIsApplicable);
    _typeCode = typeCode;
  }

  @Override
  public void execute()
  {
    // Returns null when the code is not in the batchprocesstype typelist; in that case nothing is
    // deleted.
    Integer markForArchiveTypeKeyID = getTypeKeyID("batchprocesstype", _typeCode);
    if (markForArchiveTypeKeyID != null)
    {
      deleteFromIWTTable(markForArchiveTypeKeyID);
      deleteFromIWTable(markForArchiveTypeKeyID);
      deleteFromPHTable(markForArchiveTypeKeyID);
    }
  }

  private void deleteFromIWTTable(final Integer markForArchiveTypeKeyID)
  {
    IBeforeUpgradeTable iwTable = getTable("instrumentedworker");
    IBeforeUpgradeTable iwtTable = getTable("instrumentedworkertask");

    IBeforeUpgradeSelectBuilder iwQuery = iwTable.query();
    IBeforeUpgradeDeleteBuilder delete = iwtTable.delete();

    // Both builders are created up front, but the delete runs only when both tables exist.
    if (iwTable.exists() && iwtTable.exists())
    {
      // The subquery is attached first and its WorkQueueID filter is added afterward; both are in
      // place before execute builds the SQL.
      delete.getRestriction().subselect("InstrumentedWorkerID", InOperation.CompareIn, iwQuery, "ID");
      iwQuery.compare("WorkQueueID", Relop.Equals, markForArchiveTypeKeyID);
      delete.execute();
    }
  }

  private void deleteFromIWTable(final Integer markForArchiveTypeKeyID)
  {
    IBeforeUpgradeTable iwTable = getTable("instrumentedworker");

    IBeforeUpgradeDeleteBuilder delete = iwTable.delete();

    if (iwTable.exists())
    {
      delete.getRestriction().compare("WorkQueueID", Relop.Equals, markForArchiveTypeKeyID);
      delete.execute();
    }
  }

  private void deleteFromPHTable(final Integer markForArchiveTypeKeyID)
  {
    IBeforeUpgradeTable iwTable = getTable("processhistory");

    IBeforeUpgradeDeleteBuilder delete = iwTable.delete();

    // Deletes the process history rows whose ProcessType equals the resolved typekey ID.
    delete.getRestriction().compare("ProcessType", Relop.Equals, markForArchiveTypeKeyID);
    delete.execute();
  }

  @Override
  public String getDescription()
  {
    return "Delete all references to the defunct MarkForArchive batch process type";
  }

  /**
   * Returning false presumably lets the trigger run without a version check, as in the
   * monetary-amount trigger.
   */
  @Override
  public boolean hasVersionCheck()
  {
    return false;
  }
}
