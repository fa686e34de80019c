/*
 * Creates one ExpandTypelistCodeColumnVersionTrigger for each type list table in the data model,
 * passing the group's version numbers; a data model with no type list tables yields an empty
 * array.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;

import java.util.ArrayList;
import java.util.List;

public class ExpandTypelistCodeColumnVersionTriggerGroup extends VersionTriggerGroupBase {
  public ExpandTypelistCodeColumnVersionTriggerGroup(int schemaMajorVersion, int platformDataModelSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, 0);
  }

  @Override
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    List<VersionTrigger> triggers = new ArrayList<VersionTrigger>();
    // No table is filtered out here; each trigger checks on its own whether its table and type
    // code column exist before it runs.
    for (DBTypeListTable table : DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables()) {
      triggers.add(new ExpandTypelistCodeColumnVersionTrigger(table, _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion));
    }
    return triggers.toArray(new VersionTrigger[triggers.size()]);
  }
}
