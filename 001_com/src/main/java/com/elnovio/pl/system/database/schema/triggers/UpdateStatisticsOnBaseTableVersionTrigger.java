/*
 * Refreshes database statistics for one table during a schema upgrade, either in the
 * before-schema-inspection phase or in afterUpgrade, as the constructor flag chooses. In both
 * modes beforeSchemaInspection first removes a non-temporary table from the upgrader context's
 * statistics list. The flag then decides whether statistics are updated right there or later in
 * afterUpgrade, and executeAsAStep and getPostupgradeTableName report the step only in the later
 * mode.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.AbstractVersionTrigger;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;

public class UpdateStatisticsOnBaseTableVersionTrigger extends AbstractVersionTrigger
{
  private AbstractDBTable _table;
  private boolean _beforeSchemaInspection;

  public UpdateStatisticsOnBaseTableVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion, int dataModelSchemaVersion, AbstractDBTable table, boolean beforeSchemaInspection)
  {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _table = table;
    _beforeSchemaInspection = beforeSchemaInspection;
  }

  public String getDescription()
  {
    return "Update the database statistics for table " + _table.getName();
  }

  public String getPostupgradeTableName()
  {
    // In before-inspection mode the trigger reports the base class's table name rather than its
    // own table's name.
    if (_beforeSchemaInspection)
    {
      return super.getPostupgradeTableName();
    }
    else
    {
      return _table.getName();
    }
  }

  public void beforeSchemaInspection(Upgrader upgrader)
  {
    if (!_table.isTemporary())
    {
      upgrader.getUpgraderContext().removeAbstractTableForUpdateStatistics(_table);
    }
    if (!_beforeSchemaInspection)
      return;

    updateStatistics(upgrader.getUpgraderContext());
  }

  public boolean executeAsAStep(Upgrader upgrader)
  {
    return !_beforeSchemaInspection;
  }

  public void afterUpgrade(Upgrader upgrader)
  {
    // Skip some unnecessary work when this is semantically used as a before schema inspected trigger
    if (_beforeSchemaInspection)
      return;

    updateStatistics(upgrader.getUpgraderContext());
  }

  private void updateStatistics(UpgraderContext context)
  {
    // The on-disk schema is read first so that index names in the data model match the names
    // actually in the database before statistics are gathered through JDBC.
    TableSchema tmd = getDatabase().getDBCatalogSupport().buildTableSchema(_table.getName());
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(tmd, _table, true);
    getDatabase().getDBStatisticsSupport().updateDatabaseStatisticsThruJDBC(context.getInstrumentation(), _table);
  }
}
