/*
 * Rebuilds the encrypted column registry from scratch, inside a profiler frame that is popped in
 * finally. It first truncates the registry table with the catalog's truncate SQL. It then
 * bulk-inserts one pair per encrypted column of every data model table, mapping the pair's first
 * value to the table name and its second to the column name.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.base.Function;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.BulkInsertBuilder;

import entity.EncryptedColumnRegistryEntry;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class EncryptedColumnRegistryUpgradeSupport {
  private static final ProfilerTag ENCRYPTED_COLUMN_REGISTRY_FIX_ME = new ProfilerTag("FixEncryptedColumnRegistry");
  
  public static void populate() {
    final ProfilerFrame profilerFrame = Profiler.push(ENCRYPTED_COLUMN_REGISTRY_FIX_ME);
    try {
      // Truncating first means the registry holds only columns that are currently encrypted;
      // entries for removed columns do not survive.
      final String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL(TableMetadata.getTableName(EncryptedColumnRegistryEntry.TYPE.get()));
      DatabaseDependencies.getDatabaseAccessor().update(sql);
      BulkInsertBuilder<Pair<String, String>> insert = new BulkInsertBuilder<Pair<String, String>>(EncryptedColumnRegistryEntry.TYPE.get());
      insert.mapColumn(EncryptedColumnRegistryEntry.TABLENAME_PROP.get(), new Function<Pair<String,String>, Object>(){
        public Object apply(final Pair<String, String> input) {
          return input.getFirst();
        }
      });
      insert.mapColumn(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get(), new Function<Pair<String,String>, Object>(){
        public Object apply(final Pair<String, String> input) {
          return input.getSecond();
        }
      });

      final List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
      // NOTE: populating from the Data Model, and NOT the Upgrade Schema.
      for (final DBTable dbTable : DatabaseDependencies.getDatabase().getDataModel().getDBTables()) {
        final String tableName = dbTable.getName();
        final List<SourceColumn> encryptedDMColumns = dbTable.getAllEncryptedColumns();
        for (final DBColumn encryptedDMColumn : encryptedDMColumns) {
          // Only the table name is lower-cased; the column name is kept as returned. For example,
          // table ABC_X with column Secret is stored as (abc_x, Secret).
          data.add(new Pair<String, String>(tableName.toLowerCase(), encryptedDMColumn.getName()));
        }
      }
      // All pairs go in one execute call, after the truncate has already run as a separate update.
      insert.execute(data);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }
}
