/*
 * Refreshes database statistics for one index of one table during a schema upgrade, either in the
 * before-schema-inspection phase or in afterUpgrade, as the constructor flag chooses.
 * beforeSchemaInspection always drops a non-temporary table from the upgrader context's statistics
 * list, then updates right away only in before-inspection mode. Otherwise executeAsAStep reports a
 * step and afterUpgrade does the work. updateStatistics fetches the table's statement set and runs
 * only the statement for this index.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import typekey.SQLStatementType;

public class UpdateStatisticsOnIndexVersionTrigger extends AbstractVersionTrigger
{
  private AbstractDBTable _table;
  private DBColumnBasedIndex _index;
  private boolean _beforeSchemaInspection;

  public UpdateStatisticsOnIndexVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table, DBColumnBasedIndex index, boolean beforeSchemaInspection)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
    _index = index;
    _beforeSchemaInspection = beforeSchemaInspection;
  }

  public String getDescription()
  {
    return "Update the database statistics for index " + _table.getName() + "." + _index.getName();
  }

  public void beforeSchemaInspection(Upgrader upgrader)
  {
    if (!_table.isTemporary())
    {
      upgrader.getUpgraderContext().removeAbstractTableForUpdateStatistics(_table);
    }

    if (!_beforeSchemaInspection) return;

    updateStatistics(upgrader.getUpgraderContext());
  }

  public boolean executeAsAStep(Upgrader upgrader)
  {
    // True only in after-upgrade mode, which is the case where afterUpgrade carries out the
    // update.
    return (_beforeSchemaInspection) ? false : true;
  }

  public void afterUpgrade(Upgrader upgrader)
  {
    // Skip some unnecessary work when this is semantically used as a before schema inspected trigger
    if (_beforeSchemaInspection)  return;

    updateStatistics(upgrader.getUpgraderContext());
  }

  public String getPostupgradeTableName()
  {
    if (_beforeSchemaInspection)
    {
      return super.getPostupgradeTableName();
    }
    else
    {
      return _table.getName();
    }
  }

  public String getPostupgradeObjectName()
  {
    if (_beforeSchemaInspection)
    {
      return super.getPostupgradeObjectName();
    }
    else
    {
      // After-upgrade mode reports the index name followed directly by its key column display
      // string, with no separator added here.
      return _index.getName() + _index.getKeyColumnDisplayString();
    }
  }

  private void updateStatistics(UpgraderContext context)
  {
    TableSchema tableSchema = getDatabase().getDBCatalogSupport().buildTableSchema(_table.getName());
    // Index names in the data model are synchronised to the on-disk names first, so the lookup by
    // _index.getName() below uses the name the database actually has.
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(tableSchema, _table, true);
    DBStatisticsTableWrapper stmts =
        getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(getDatabase().getSchemaName(), _table);
    // A null statement for this index means there is nothing to run, so the method returns without
    // touching the database.
    String indexStatement = stmts.getIndexStatement(_index.getName());
    if (indexStatement != null)
    {

      try
      {
        WrappedSQLStatement wrapper = new WrappedSQLStatement(
            indexStatement, "Update database statistics on " + _index.getName(),
            SQLStatementType.TC_UPDATEDBSTATS, _table.getName());

        // Runs in its own single-statement transaction. Any Throwable is swallowed, so a failed
        // index statistics update does not propagate out of the trigger.
        context.getInstrumentation().executeSingleStatementTransaction(wrapper, true);
      }
      catch (Throwable t)
      {
        // don't fail on error
      }
    }
  }
}
