/*
 * Refreshes the histogram statistics for one column of one table during a schema upgrade, either
 * in the before-schema-inspection phase or in afterUpgrade, as the constructor flag chooses.
 * beforeSchemaInspection always drops a non-temporary table from the upgrader context's statistics
 * list, then updates right away only in before-inspection mode. Otherwise executeAsAStep reports a
 * step and afterUpgrade does the work. updateStatistics asks the statistics support for the
 * table's statement set and runs only the histogram statement for this column.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import typekey.SQLStatementType;

public class UpdateStatisticsOnHistogramVersionTrigger extends AbstractVersionTrigger
{
  private AbstractDBTable _table;
  private DBColumn _column;
  private boolean _beforeSchemaInspection;

  public UpdateStatisticsOnHistogramVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table, DBColumn column, boolean beforeSchemaInspection)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
    _column = column;
    _beforeSchemaInspection = beforeSchemaInspection;
  }

  public String getDescription()
  {
    return "Update the histogram on " + _table.getName() + "." + _column.getName();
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

  public String getPostupgradeColumnName()
  {
    if (_beforeSchemaInspection)
    {
      // In before-inspection mode the column name comes from the base class's post-upgrade object
      // name; in after-upgrade mode it is the column's own name.
      return super.getPostupgradeObjectName();
    }
    else
    {
      return _column.getName();
    }
  }

  private void updateStatistics(UpgraderContext context)
  {
    TableSchema tmd = getDatabase().getDBCatalogSupport().buildTableSchema(_table.getName());
    // Index names in the data model are synchronised to the names read from the database before
    // the statement set is requested for the table.
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(tmd, _table, true);
    DBStatisticsTableWrapper stmts =
        getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(getDatabase().getSchemaName(), _table);
    String histogramStatement = stmts.getHistogramStatement(_column.getName());
    // A null histogram statement for this column means there is nothing to run, so the method
    // returns without touching the database.
    if (histogramStatement != null)
    {

      try
      {
        WrappedSQLStatement wrapper = new WrappedSQLStatement(
            histogramStatement, "Update histogram on " + _column.getName(),
            SQLStatementType.TC_UPDATEDBSTATS, _table.getName());
        // Runs in its own single-statement transaction. Any Throwable is swallowed, so a failed
        // histogram update does not propagate out of the trigger.
        context.getInstrumentation().executeSingleStatementTransaction(wrapper, true);
      }
      catch (Throwable t)
      {
        // don't fail on error
      }
    }
  }
}
