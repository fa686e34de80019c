/*
 * Upgrade support for a regular entity table: it queues the inherited update and index steps,
 * reports whether the table has an identity column the database actually uses, and, for loadable
 * entity types, queues creation of the table's staging table.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.schema.UpgraderContext;

/**
 * Upgrade support for {@link DBTable}.
 */
public class DBTableUpgradeSupport extends AbstractDBTableUpgradeSupport {

  private DBTable _dbTable;

  public DBTableUpgradeSupport(AbstractDBTable table) {
    super(table);
    // Fails with ClassCastException unless the table is a DBTable.
    _dbTable = (DBTable) table;
  }

  public void addUpgradeSteps(UpgraderContext upgraderContext) {
    addUpdateSteps(upgraderContext);
    addUpgradeIndexesSteps(upgraderContext);
  }

  public boolean hasPhysicalIdentityColumn() {
    // On a database without identity support no column counts, whatever the data model marks as
    // identity.
    if (!DatabaseDependencies.getDatabase().getDBSupport().supportsIdentity()) {
      return false;
    }
    for (int colCtr = 0; colCtr < getPhysicalColumns().length; colCtr++) {
      SourceColumn sc = getPhysicalColumns()[colCtr];
      if (sc.isIdentity()) {
        return true;
      }
    }
    return false;
  }

  protected void addCreateAndIndexStagingTableSteps(UpgraderContext upgraderContext) {
    // Only loadable entity types get a staging table; the staging table's own support queues just
    // the create step, with no drop.
    if (((IEntityTypeInternal) _dbTable.getType()).isLoadable()) {
      DBStagingTable stagingTable = _dbTable.getStagingTable();
      stagingTable.getUpgradeSupport().createTableSteps(upgraderContext);
    }
  }
}
