package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableUnloaderSupport;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.Assert;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data model helper class used solely for table/entity unloading.
 */
public class DataModelUnloaderSupport {

  /**
   * Populates the staging table associated with each entity type in types.
   * @param types the entities representing the tables that will be unloaded.  Each must be
   *    loadable and not OverwrittenInStagingTable.
   * @param minIdConstraint the minimum ID value for rows to write into the staging table.
   */
  public void unloadIntoStagingTables(Collection<IEntityType> types, Integer minIdConstraint) {
    // Every type is checked before any staging table is touched. One bad type leaves all staging
    // tables unchanged.
    List<IEntityType> nonLoadableList = getNonLoadableEITs(types);

    // rule out non-loadable entities
    if (nonLoadableList.size() > 0) {
      StringBuffer sb = new StringBuffer();
      // With two bad types the message ends in "- A, B", in input order.
      sb.append("The list of EntityIntrinsicTypes for unloading contains 1 or more elements that are not (un)loadable.")
              .append(" (There are no associated staging tables.) - ");
      for (int ctr = 0; ctr < nonLoadableList.size(); ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        IEntityType eit = nonLoadableList.get(ctr);
        sb.append(eit.getName());
      }
      throw new IllegalArgumentException(sb.toString());
    }

    // unloading such that table contents exactly represent the content of current GW entity context
    truncateStagingTables(types); // remove all rows in staging tables
    populateStagingTables(types, minIdConstraint); // fill tables with our current data context for the types
  }

  /**
   * A type qualifies only when its table is loadable and not overwritten in its staging table.
   * Every other type is returned, in input order.
   */
  protected List<IEntityType> getNonLoadableEITs(Collection<IEntityType> types) {
    List<IEntityType> nonLoadableList = new ArrayList<IEntityType>();
    for (IEntityType type : types) {
      // we only unload when the table is unloadable
      TableMetadata tableMetadata = TableMetadata.getTableMetadata(type);
      if (tableMetadata.isLoadable() && !tableMetadata.isOverwrittenInStagingTable()) {
        // unloading for this type is permitted; nothing to do
      }
      else {
        // unloading for this type not permitted
        nonLoadableList.add(type);
      }
    }
    return nonLoadableList;
  }

  protected void truncateStagingTables(Collection<IEntityType> types) {
    DataModel dm = getDatabase().getDataModel();
    for (IEntityType type : types) {
      DBTable dbTable = dm.getDBTable(type);
      checkDbTableExists(type, dbTable);
      // Assert.check passes on null and fails with the given message. This only re-checks
      // loadability; populateStagingTables also checks the overwrite flag.
      Assert.check(//it is a precondition anyway to not un/load the _userinfo entity:
              dbTable.getTableMetadata().isLoadable() ? null : dbTable.getName() + " is not loadable");
      DBStagingTable stagingTable = dbTable.getStagingTable();

      String sql = getDatabase().getDBSupport().getTruncateTableSQL(stagingTable.getName());
      getDatabase().update(sql);
    }
  }

  protected void populateStagingTables(Collection<IEntityType> types, Integer minIdConstraint) {
    // note, types may only contain loadable non-user types at this point

    DataModel dm = getDatabase().getDataModel();
    for (IEntityType type : types) {
      DBTable dbTable = dm.getDBTable(type);
      checkDbTableExists(type, dbTable);
      TableMetadata tableMetadata = dbTable.getTableMetadata();
      Assert.check(//it is a precondition anyway to not un/load the _userinfo entity:
              tableMetadata.isLoadable() && !tableMetadata.isOverwrittenInStagingTable() ? null : dbTable.getName() + " is not loadable");
      DBStagingTable stagingTable = dbTable.getStagingTable();

      DBStagingTableUnloaderSupport unloaderSupport = stagingTable.getUnloaderSupport();
      // minIdConstraint is passed through unchanged as the lower ID bound for the rows written.
      unloaderSupport.populateStagingTable(minIdConstraint);
    }
  }

  private void checkDbTableExists(IEntityType type, DBTable dbTable) {
    if (null == dbTable) {
      throw new RuntimeException("Could not find DBTable for " + type.getName());
    }
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
