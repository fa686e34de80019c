package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.datamodel.AbstractStagingColumn;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.IUpgradeActionListener;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.HashSet;
import java.util.Set;

/**
 * Upgrade support for {@link DBStagingTable}. A staging table holds no data that must survive an
 * upgrade, so it is never altered: it is created when missing, and dropped and created again when
 * its columns in the database differ from the data model.
 */
public class DBStagingTableUpgradeSupport extends AbstractTableUpgradeSupport {

  private DBStagingTable _stagingTable;

  static void registerActionListener() {
    UpgraderContext.getActiveContext().addActionListener(new StagingTableUpgradeActionListener());
  }

  public static void registerActionListener(UpgraderContext dispatch) {
    dispatch.addActionListener(new StagingTableUpgradeActionListener());
  }

  public DBStagingTableUpgradeSupport(DBStagingTable stagingTable) {
    super(stagingTable);
    _stagingTable = stagingTable;
  }

  private AbstractStagingColumn[] getAllColumns() {
    return _stagingTable.getAllColumns();
  }

  /**
   * The table is dropped first when it exists with other columns, then created when it is missing
   * or was dropped. Creating it also creates its column-based indexes, through the index upgrade
   * support's listener.
   */
  @Override
  public void addUpgradeSteps(UpgraderContext upgraderContext) {
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable(_stagingTable.getLowerCaseName());
    if (tableSchema != null) {
      if (columnsMatch(tableSchema)) {
        addUpgradeIndexesSteps(upgraderContext);
        return;
      }
    }
    updateTableSteps(upgraderContext, tableSchema);
  }

  /**
   * Adds the step that creates the table; its indexes follow through the index upgrade support's
   * listener.
   */
  public void createTableSteps(UpgraderContext upgraderContext) {
    upgraderContext.addStep(new CreateStagingTableStep(_stagingTable, "Creating staging table."));
    UpgraderContext.getActiveContext().tableCreated(_stagingTable);
  }

  /**
   * A drop is added only when the table already exists in the database schema. The create steps
   * follow either way.
   */
  public void updateTableSteps(UpgraderContext upgraderContext, TableSchema tableSchema) {
    if (tableSchema != null) {
      upgraderContext.addStep(new DropStagingTableStep(_stagingTable, "Dropping staging table whose columns changed."));
      UpgraderContext.getActiveContext().tableDropped(getTableName());
    }
    createTableSteps(upgraderContext);
  }

  /**
   * Whether the table in the database has exactly the physical columns of the data model, by name
   * and ignoring case.
   */
  private boolean columnsMatch(TableSchema tableSchema) {
    Set<String> expected = new HashSet<String>();
    for (AbstractStagingColumn column : getAllColumns()) {
      if (column.isPhysicalColumn()) {
        expected.add(column.getName().toUpperCase());
      }
    }
    Set<String> actual = new HashSet<String>();
    for (ColumnSchema columnSchema : tableSchema.getColumnSchemas()) {
      actual.add(columnSchema.getName().toUpperCase());
    }
    return expected.equals(actual);
  }

  @Override
  public void create() {
    // The DDL support may return several statements, and all of them are executed.
    String[] sqls = getDBDdlSupport().getCreateTableSQL(_stagingTable, getTableName(), getCreateColumnList());
    Profiler.peek().setPropertyValue("TableName", getTableName());
    UpgradeOperationUtil.executeSQL(sqls);
  }

  @Override
  public void drop() {
    String sql = getDBDdlSupport().getDropTableSQL(getTableName());
    Profiler.peek().setPropertyValue("TableName", getTableName());
    UpgradeOperationUtil.executeSQL(sql);
  }

  /**
   * The staging table a step drops, or null if the step does not drop a staging table.
   */
  public static DBStagingTable getDBStagingTableIfDropStep(UpgradeStep step) {
    if (step instanceof DropStagingTableStep) {
      return ((DropStagingTableStep) step)._stagingTable;
    }
    return null;
  }

  private String getCreateColumnList() {
    StringBuilder colList = new StringBuilder();

    // Only physical columns go into the column list, and the ", " separator appears only between
    // entries.
    for (int index = 0; index < getAllColumns().length; index++) {
      AbstractStagingColumn column = getAllColumns()[index];
      if (column.isPhysicalColumn()) {
        if (colList.length() > 0) {
          colList.append(", ");
        }
        colList.append(getDBDdlSupport().getCreateColumnSQL(column, true, true));
      }
    }
    return colList.toString();
  }

  private static class CreateStagingTableStep extends UpgradeStep {
    private final DBStagingTable _stagingTable;

    CreateStagingTableStep(DBStagingTable stagingTable, String reason) {
      super(ExecOrderKey.CREATE_TABLE, reason);
      _stagingTable = stagingTable;
    }

    @Override
    public void execute() {
      _stagingTable.getUpgradeSupport().create();
    }

    @Override
    public String getTableName() {
      return _stagingTable.getName();
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Create staging table " + _stagingTable.getName();
    }
  }

  private static class DropStagingTableStep extends UpgradeStep {
    private final DBStagingTable _stagingTable;

    DropStagingTableStep(DBStagingTable stagingTable, String reason) {
      super(ExecOrderKey.DROP_TABLE, reason);
      _stagingTable = stagingTable;
    }

    @Override
    public void execute() {
      _stagingTable.getUpgradeSupport().drop();
    }

    @Override
    public String getTableName() {
      return _stagingTable.getName();
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Drop staging table " + _stagingTable.getName();
    }
  }

  /**
   * A staging table is only ever dropped and created whole, so no change to other objects calls
   * for work here and there are no partial steps to merge.
   */
  private static class StagingTableUpgradeActionListener implements IUpgradeActionListener {

    @Override
    public String getDescription() {
      return "Staging tables";
    }

    @Override
    public void tableCreated(AbstractTable table) {
    }

    @Override
    public void tableDropped(String tableName) {
    }

    @Override
    public void tableRenamed(String oldName, String newName) {
    }

    @Override
    public void columnCreated(DBColumn column) {
    }

    @Override
    public void columnDropped(String tableName, String columnName) {
    }

    @Override
    public void columnRenamed(String tableName, String oldName, String newName) {
    }

    @Override
    public void columnAltered(DBColumn column, boolean alreadyExecuted) {
    }

    @Override
    public void columnLengthChanged(DBColumn column) {
    }

    @Override
    public void indexCreated(DBColumnBasedIndex index) {
    }

    @Override
    public void indexDropped(String tableName, String indexName) {
    }

    @Override
    public void indexRenamed(String tableName, String oldName, String newName) {
    }

    @Override
    public void optimize(StepCollection steps) {
    }
  }
}
