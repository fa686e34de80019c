package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.step.CreateTableStep;
import com.elnovio.pl.system.database.schema.step.DropTableStep;

import gw.datatype.GWJdbcType;

import java.util.TreeMap;

/**
 * Upgrade support for {@link DBStagingTable}.
 */
public class DBStagingTableUpgradeSupport extends AbstractTableUpgradeSupport {

  private DBStagingTable _stagingTable;

  public DBStagingTableUpgradeSupport(DBStagingTable stagingTable) {
    super(stagingTable);
    _stagingTable = stagingTable;
  }

  private AbstractStagingColumn[] getAllColumns() {
    return _stagingTable.getAllColumns();
  }

  /**
   * Steps are added only when the context agrees to create this staging table. The table is
   * created first, then each column-based index, then a statistics refresh, so every index step
   * follows the table it depends on.
   */
  public void createTableSteps(UpgraderContext upgraderContext) {
    if (upgraderContext.createStagingTable(_stagingTable)) {
      String sql = getCreateTableSql();
      upgraderContext.addStep(new CreateTableStep(_stagingTable, getTableName(), sql));
      DBColumnBasedIndex[] indexes = _stagingTable.getColumnBasedIndexes();
      for (int ctr = 0; ctr < indexes.length; ctr++) {
        DBColumnBasedIndex index = indexes[ctr];
        addCreateColumnBasedIndexStep(upgraderContext, index, true, new TreeMap());
        // The logging/parallel change for each index goes through the owning table's upgrade
        // support and is placed right after the step that creates that index.
        _stagingTable.getDBTable().getUpgradeSupport().addAlterIndexLoggingAndParallelStep(upgraderContext, index, true, true, new TreeMap());
      }

      addUpdateDatabaseStatisticsStep(upgraderContext);
    }
  }

  public void updateTableSteps(UpgraderContext upgraderContext, TableSchema tableSchema) {
    // A drop is added only when the table already exists in the database schema. The create steps
    // follow either way, still subject to the context's own check.
    if (tableSchema != null && upgraderContext.dropStagingTable(_stagingTable)) {
      upgraderContext.addStep(new DropTableStep(getTableName()));
    }
    createTableSteps(upgraderContext);
  }

  private String getCreateTableSql() {
    StringBuffer colList = new StringBuffer();
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();

    boolean containsLargeColumn = false;

    // Only physical columns go into the column list, and the ", " separator appears only between
    // entries.
    for (int index = 0; index < getAllColumns().length; index++) {
      AbstractStagingColumn column = getAllColumns()[index];
      if (column.isPhysicalColumn()) {
        GWJdbcType jdbcType = column.getDataType().asPersistentDataType().getJdbcType();
        // Any CLOB or BLOB column sets this flag, so the create-table SQL is told the table holds
        // large columns.
        if (jdbcType == GWJdbcType.CLOB || jdbcType == GWJdbcType.BLOB) {
          containsLargeColumn = true;
        }
        if (colList.length() > 0) {
          colList.append(", ");
        }
        colList.append(dbCatalogSupport.getCreateColumnSQL(column, true, true));
      }
    }
    return dbCatalogSupport.getCreateTableSQL(getTableName(),
        colList.toString(),
        _stagingTable.getTableSpaceName(),
        containsLargeColumn);
  }
}
