/*
 * Upgrade step carrying supplied SQL that populates the table registry for one table. The file
 * name goes in the column-name slot and the entity type is the object name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableRegistryEntry;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * Internal step to populate the table registry.
 */
public class PopulateTableRegistryStep extends SQLStep
{
  public PopulateTableRegistryStep(String tableName, String fileName, String entType, String sql )
  {
    // Falls back to the general populate-table order key while the registry table does not exist
    // yet.
    super(DatabaseDependencies.getDatabase().getDBCatalogSupport()
      .tableExists(TableMetadata.getTableName(TableRegistryEntry.TYPE.get()))
      ? OrderKeys.POPULATE_TABLE_REGISTRY
      : OrderKeys.POPULATE_TABLE);
    setTblName(tableName);
    setColName(fileName);
    setObjName( entType );
    setSql( sql );
  }
}
