/*
 * Test helpers that drop or rebuild every spatial index in the data model. Each method walks all
 * tables and their column-based indexes inside a single SystemServiceTransaction. An index is
 * handled only when it covers exactly one column whose JDBC type is SPATIAL_POINT. Both methods
 * use the same selection rule, so a drop followed by a create touches the same set of indexes.
 */
package com.elnovio.pl.system.database.spatial;

import com.elnovio.pl.system.database.DBDdlSupport;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.datatype.GWJdbcType;
import gw.pl.util.GWRunnable;

import java.util.List;

public class SpatialIndexTestUtil {

  /**
   * Used by tests to drop all spatial indexes.  Don't use in product code!
   */
  public static void dropAllSpatialIndexes() throws TransactionException {
    // All index drops run in one system transaction, so a failure on any table surfaces as a
    // TransactionException from this call.
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        Database database = DatabaseDependencies.getDatabase();
        for (DBTable dbTable : database.getDataModel().getDBTables()) {
          for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
            // Multi-column indexes are skipped even when one of their columns is spatial.
            if (columnBasedIndex.getDBColumns().length == 1) {
              DBColumn column = columnBasedIndex.getDBColumns()[0];
              if (column.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POINT) {
                DBDdlSupport ddlSupport = database.getDBDdlSupport();
                // The dialect may need more than one statement to drop an index, so it returns a
                // list that is executed in a single update call.
                List<String> sqls = ddlSupport.getDropIndexSQL(column.getTable().getName(), columnBasedIndex.getName());
                DatabaseDependencies.getDatabaseAccessor().update(sqls);
                // On Oracle the spatial column's registration is removed after its index has been
                // dropped.
                if (DBType.getCurrentType().isOracle()) {
                  ((OracleDdlSupport) ddlSupport).deregisterSpatialColumn(column.getTable().getName(), column.getName());
                }
              }
            }
          }
        }
      }
    }));
  }

  /**
   * Recreates the spatial indexes under the same names that dropAllSpatialIndexes removes, running
   * inside one system transaction.
   */
  public static void createAllSpatialIndexes() throws TransactionException {
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        Database database = DatabaseDependencies.getDatabase();
        for (DBTable dbTable : database.getDataModel().getDBTables()) {
          for (DBColumnBasedIndex columnBasedIndex : dbTable.getColumnBasedIndexes()) {
            if (columnBasedIndex.getDBColumns().length == 1) {
              DBColumn column = columnBasedIndex.getDBColumns()[0];
              if (column.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.SPATIAL_POINT) {
                // Index creation goes through the DDL support, which is given the table, column
                // name, index name and the SPATIAL_POINT type.
                database.getDBDdlSupport().createColumnBasedSpatialIndex(column.getTable(), column.getName(), columnBasedIndex.getName(), GWJdbcType.SPATIAL_POINT);
              }
            }
          }
        }
      }
    }));
  }
}
