package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;

/**
 * A registry kept in a table of its own (its managed entity) and cached in memory; the cache is
 * built by initObjects, and rebuilt by reinitObjects when the table may have changed.
 */
public abstract class MetadataObjectRegistry
{
  /**
   * Builds the cache from the managed table, if it exists.
   */
  public abstract void initObjects();

  public void reinitObjects()
  {
    initObjects();
  }

  /**
   * The entity whose table holds the registry.
   */
  abstract IEntityType getManagedEntity();

  /**
   * Whether the managed entity's table exists in the database (it does not before the upgrade
   * that adds it).
   */
  protected boolean managedTableExists()
  {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport()
        .tableExists( TableMetadata.getTableName( getManagedEntity() ) );
  }
}
