/*
 * Upgrade step carrying supplied SQL that populates the encrypted column registry for one column
 * of a table.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class PopulateEncryptedColumnRegistryStep extends SQLStep
{

  public PopulateEncryptedColumnRegistryStep(DBTable dbTable, SourceColumn column, String sql)
  {
    // The order key depends on whether the registry table exists when the step is built. If it
    // does, the registry-specific key is used; otherwise the general populate-table key is used.
    super(DatabaseDependencies.getDatabase().getDBCatalogSupport()
      .tableExists(TableMetadata.getTableName(EncryptedColumnRegistryEntry.TYPE.get()))
      ? OrderKeys.POPULATE_ENCRYPTED_COLUMN_REGISTRY
      : OrderKeys.POPULATE_TABLE);
    setTblName(dbTable.getName());
    setColName(column.getName());
    setSql(sql);
  }
}
