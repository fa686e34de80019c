package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.loader.DBStagingTableUnloaderSupport;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;
import gw.pl.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataModelUnloaderSupport {

  /**
   * This method orchestrates the populating of staging tables from application data that is supplied by a corresponding collection of EntityIntrinsicType
   * objects. <em>Before</em> a populate of the staging table takes place, the staging table is truncated.
   *
   * The list of EITs that are passed in must exclude any non-loadable tables.
   *
   * A minimum id constraint is also passed in and handed on to the staging table unloader.
   *
   * @param types a Collection of EntityIntrinsicTypes that this method will truncate / populate
   * @param minTransactionId the minimum id constraint passed to the staging table population
   */
  public void unloadIntoStagingTables(Collection<IEntityType> types, Long minTransactionId)
  {
    /**
     * Any non-loadable EIs are collected into the returned list. A type whose table is overwritten in the staging
     * tables is also considered non-loadable, so getNonLoadableEITs checks
     * <code>TableMetadata.isOverwrittenInStagingTable()</code> as well.
     */
    List<IEntityType> nonLoadableList = this.getNonLoadableEITs(types);
    // All types are validated before anything is truncated, so one non-loadable type leaves every
    // staging table untouched. The message lists the names, e.g. "... - A, B".
    if (nonLoadableList.size() > 0)
    {
      StringBuilder sb = new StringBuilder();
      sb.append("The list of EntityIntrinsicTypes for unloading contains 1 or more elements that are not (un)loadable.")
          .append(" (There are no associated staging tables.) - ");
      for (int ctr = 0 ; ctr < nonLoadableList.size(); ctr++)
      {
        if (ctr > 0) {
          sb.append(", ");
        }
        IEntityType eit =nonLoadableList.get(ctr);
        sb.append(eit.getName());
      }
      throw new IllegalArgumentException(sb.toString());
    }

    // Every staging table is truncated before any is populated.
    this.truncateStagingTables(types);
    this.populateStagingTables(types, minTransactionId);
  }

  /**
   * Protected access, for "subclass" override.
   * @param types a Collection of EntityIntrinsicType objects to test
   * @return a List of non-loadable EntityIntrinsicType objects. Zero length List means no non-loadable EIs are in this Collection.
   */
  protected List<IEntityType> getNonLoadableEITs(Collection<IEntityType> types)
  {
    List<IEntityType> nonLoadableList = new ArrayList<IEntityType>();
    for (IEntityType type : types ) {
      TableMetadata tableMetadata = TableMetadata.getTableMetadata(type);
      // A table that is overwritten in staging counts as non-loadable even when isLoadable is
      // true.
      if (tableMetadata.isLoadable() && !tableMetadata.isOverwrittenInStagingTable()) {
        continue;
      }
      nonLoadableList.add( type );
    }
    return nonLoadableList;
  }

  /**
   * Protected access, for "subclass" override.
   * @param types List of EntityIntrinsicType objects to truncate
   */
  protected void truncateStagingTables(Collection<IEntityType> types) {
    DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    for (IEntityType type :types) {
      DBTable dbTable = dm.getDBTable(type);
      checkDbTableExists(type, dbTable);
      // Assert.check receives null when the table is loadable and the error text otherwise.
      // Through unloadIntoStagingTables, overwritten tables were already rejected by the earlier
      // validation.
      Assert.check(dbTable.getTableMetadata().isLoadable() ? null : dbTable.getName() + " is not loadable");
      DBStagingTable stagingTable = dbTable.getStagingTable();
      String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(stagingTable.getName());
      DatabaseDependencies.getDatabaseAccessor().update( sql );

    }
  }

  /**
   * Protected access, for "subclass" override.
   * @param types List of EntityIntrinsicType(s) for which to populate staging table.
   * @param minTransactionId the minimum id constraint passed to the staging table population.
   */
  protected void populateStagingTables(Collection<IEntityType> types, Long minTransactionId) {
    DataModel dm = DatabaseDependencies.getDatabase().getDataModel();
    for (IEntityType type : types) {
      DBTable dbTable = dm.getDBTable(type);
      checkDbTableExists(type, dbTable);
      TableMetadata tableMetadata = dbTable.getTableMetadata();
      // Repeats the full validation rule because this method can be overridden or called on its
      // own.
      Assert.check (tableMetadata.isLoadable() && !tableMetadata.isOverwrittenInStagingTable() ? null : dbTable.getName() + " is not loadable");
      DBStagingTable stagingTable = dbTable.getStagingTable();
      DBStagingTableUnloaderSupport unloaderSupport = stagingTable.getUnloaderSupport();
      // The same minimum transaction id bounds the population of every table.
      unloaderSupport.populateStagingTable( minTransactionId );
    }
  }

  private void checkDbTableExists(IEntityType type, DBTable dbTable)
  {
    // A type with no DBTable fails here with its name, before any use of the table.
    if (null == dbTable)
    {
      throw new RuntimeException("Could not find DBTable for " + type.getName());
    }
  }
}
