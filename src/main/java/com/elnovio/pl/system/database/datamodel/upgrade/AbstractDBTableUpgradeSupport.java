package com.elnovio.pl.system.database.datamodel.upgrade;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.ForeignKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.schema.ExecOrderKey;
import com.elnovio.pl.system.database.schema.IUpgradeActionListener;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.StepCollection;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.support.OracleCatalogSupport;
import com.elnovio.pl.system.database.support.OracleDdlSupport;
import com.elnovio.pl.system.database.upgrade.BeforeUpgradeTableInternalImplDoNotUse;
import com.elnovio.pl.system.database.upgrade.DataModelUpgradeUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeOperationUtil;
import com.elnovio.pl.system.database.upgrade.UpgradeProfilerConstants;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.database.upgrade.SchemaTransformationException;
import gw.datatype.IDataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Support for ddl upgrades.
 */
public abstract class AbstractDBTableUpgradeSupport extends AbstractTableUpgradeSupport {
  public static final String SHADOW_TABLE_COLUMN_NAME = "shadowDataSet";
  /**
   * The length of the extra varchar column added to every shadow table.
   */
  public static final int SHADOW_TABLE_COLUMN_LENGTH = 50;

  static void registerActionListener() {
    // Registers the listener on the active context. The overload below takes the context
    // explicitly.
    UpgraderContext.getActiveContext().addActionListener(new TableUpgradeActionListener());
  }

  public static void registerActionListener(UpgraderContext dispatch) {
    dispatch.addActionListener(new TableUpgradeActionListener());
  }

  AbstractDBTableUpgradeSupport(AbstractDBTable table) {
    super(table);
  }

  private AbstractDBTable getAbstractDBTable() {
    return (AbstractDBTable) getTable();
  }

  protected final SourceColumn[] getPhysicalColumns() {
    return getAbstractDBTable().getPhysicalColumns();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  abstract public void addUpgradeSteps(UpgraderContext upgraderContext);

  //------------ Support for transformations * ----------------//

  @Override
  public final void create() {
    create(getTableName());
  }


  public final void create(String tableName) {
    StringBuilder createColList = new StringBuilder();
    for (SourceColumn sourceColumn : getPhysicalColumns()) {
      // The separator goes only between columns. A table with no physical columns yields an empty
      // column list.
      if (createColList.length() > 0)
        createColList.append(", ");
      createColList.append(getDBDdlSupport().getCreateColumnSQL(sourceColumn, false, true));
    }
    //Create table needed by tableHarness
    //Right now we are NOT adding a 'separate table' per 'ancestor' of a subtype.
    //We are adding one additional column.
    if (isShadowTable(tableName)) {
      IDataType shadowColumnDataType = PLDataTypes.varchar(SHADOW_TABLE_COLUMN_LENGTH);
      // Shadow tables get one extra varchar(50) column after the physical columns, instead of a
      // separate table per ancestor.
      createColList.append(", ").append(SHADOW_TABLE_COLUMN_NAME).append(" ").append(DatabaseDependencies.getDatabase().getDBSupport().getSQLType(shadowColumnDataType)).append(" ");
    }
    // The DDL support may return several statements, and all of them are executed.
    String[] sqls = getDBDdlSupport().getCreateTableSQL(getAbstractDBTable(), tableName, createColList.toString());
    Profiler.peek().setPropertyValue("TableName", tableName);
    UpgradeOperationUtil.executeSQL(sqls);
  }

  @Override
  public final void drop() {
    drop(getTableName());
  }

  public final void drop(String tableName) {
    String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(tableName);
    Profiler.peek().setPropertyValue("TableName", tableName);
    UpgradeOperationUtil.executeSQL(sql);
  }

  /**
   * Add steps to the context if types don't match, etc, etc.
   * Don't make changes to the DB directly here.
   */
  protected final void addUpdateSteps(UpgraderContext upgraderContext) {
    // The database schema is looked up by the lower-case table name. A null result means the table
    // is absent and gets full create steps.
    TableSchema tableSchema = upgraderContext.getDatabaseSchema().getTable(getAbstractDBTable().getLowerCaseName());
    boolean changes;
    if (tableSchema != null) {
      //look through its columns, if any are not in the database create them.
      changes = addUpdateSteps(upgraderContext, tableSchema);

      // We need to do this here instead of in the column check
      // because of dependencies: a column can only be made a pk after it has been created
      // In addCreateSteps this isn't necessary because it is chronologically possible after the columns are made
      if (getAbstractDBTable().getPrimaryKey() != null) {
        checkPrimaryKeyConstraint(upgraderContext, tableSchema);
      }
      // A new database always counts as changed, so its shadow table is rebuilt even when no
      // column or key differed.
      changes |= upgraderContext.isNewDatabase();
    } else {
      changes = true;
      addCreateSteps(upgraderContext, "Creating non-existent table.");
    }
    // The shadow table is dropped before it is recreated, so the new one never collides with a
    // stale copy. This happens only when the real table changed or was created.
    if (changes && Upgrader.usingShadowTables()) {
      TableSchema shadowTableSchema = upgraderContext.getDatabaseSchema().getTable(getAbstractDBTable().getTestHarnessShadowName());
      if (shadowTableSchema != null) {
        upgraderContext.addStep(new DropTableStep(getAbstractDBTable().getTestHarnessShadowName(), null));
      }
      upgraderContext.addStep(new CreateTableStep(getAbstractDBTable(), getAbstractDBTable().getTestHarnessShadowName(), null));
    }
  }

  private void addCreateSteps(UpgraderContext upgraderContext, String reason) {
    DBPrimaryKey primaryKey = getAbstractDBTable().getPrimaryKey();
    addCreateTableStep(upgraderContext, reason);
    if (primaryKey != null) {
      createPrimaryKeyStep(upgraderContext, reason);  //if you alter create primary key, make sure this uses the same function
    }
    // Database specific functionality for foreign keys - some databases don't require them or 
    // specify them as constraints
    if (DatabaseDependencies.getDatabase().createForeignKeyConstraints()) {
      // Only constraint-backed foreign keys get constraints, and only on databases that create
      // foreign key constraints.
      addCreateForeignKeySteps(upgraderContext, reason);
    }
  }

  /**
   * Goes through the table comparing the columns in the supplied TableSchema to the columns in the logical
   * model. Generates upgrade steps if columns need to be added, dropped, or modified
   *
   * Compares the existing foreign key constraints in the database with the foreign keys defined in the data model. Generates drop and create steps
   * as necessary.   
   *
   * @param tableSchema the schema for the table as it exists in the database.
   * @see #dropForeignKeyStep(UpgraderContext, ForeignKeyConstraintSchema, String)
   * @see #createForeignKeyStep(UpgraderContext, DBForeignKey, String)
   */
  private boolean addUpdateSteps(UpgraderContext upgraderContext, TableSchema tableSchema) {
    PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Adding update steps for table " + getTableName());
    ColumnChanges columnChanges = new ColumnChanges(upgraderContext, tableSchema);

    //Alter any columns with changed types
    for (SourceColumn sourceColumn : getPhysicalColumns()) {
      // check the table and add any of the modifications to columnChanges
      sourceColumn.getUpgradeSupport().checkAndClassifyColumn(columnChanges, upgraderContext.isUpdateAllDenormColumns());
    }

    // This is true when any column add, drop or modify step was generated. Foreign key differences
    // below can also set it.
    boolean changes = columnChanges.generateSteps();

    //add steps for foreign keys - some databases may not expect foreignkeys to be backed by foreignkey constraints
    //in physical databases, so don't bother looking at existing constraints
    if (DatabaseDependencies.getDatabase().createForeignKeyConstraints()) {
      //look through all of the foreign keys in the data model
      DBForeignKey[] fksInDataModel = getAbstractDBTable().getAllForeignKeys();
      //maps dbFkcs which have been dropped
      Set<ForeignKeyConstraintSchema> fksDroppedInDataModel = new HashSet<>();
      for (DBForeignKey fkInDataModel : fksInDataModel) {
        SourceColumn fkColumn = fkInDataModel.getReferencingColumn();
        // find the corresponding fk in the database if it exists.
        List<ForeignKeyConstraintSchema> fkConstraintsInDatabase = tableSchema.getForeignKeyConstraintSchemasByColumnName(fkColumn.getName());
        // A constraint-backed key with no constraint on its column in the database gets a create
        // step.
        if (fkColumn.isConstraintBackedForeignKey() && fkConstraintsInDatabase == null) {
          changes = true;
          getAbstractDBTable().getUpgradeSupport().createForeignKeyStep(upgraderContext, fkInDataModel, "Creating newly added foreign key.");
        } else if (!fkColumn.isConstraintBackedForeignKey() && fkConstraintsInDatabase != null) {
          changes = true;
          for (ForeignKeyConstraintSchema fkcsDb : fkConstraintsInDatabase) {
            dropForeignKeyStep(upgraderContext, fkcsDb, "Dropping existing foreign key that has been removed.");
            fksDroppedInDataModel.add(fkcsDb);
          }
        }
        // else the one in the data model corresponds to the one in the database, so no change
      }

      // Column names are upper-cased so the comparison with database column names ignores case.
      Set<String> dataModelForeignKeyColumnNamesUC = new HashSet<>();
      for (DBForeignKey fkInDataModel : fksInDataModel) {
        dataModelForeignKeyColumnNamesUC.add(fkInDataModel.getReferencingColumn().getName().toUpperCase());
      }
      //look through foreign keys in database, and drop if there isn't a matching one in the data model
      //or we couldn't create one in dataModelForeignKeyColumnNamesUC
      ForeignKeyConstraintSchema[] fkConstraintsInDatabase = tableSchema.getForeignKeyConstraintSchemas();
      for (ForeignKeyConstraintSchema fkConstraintInDatabase : fkConstraintsInDatabase) {
        // if there isn't a matched foreign key in data model or if we couldn't drop the foreign key
        if (!dataModelForeignKeyColumnNamesUC.contains(fkConstraintInDatabase.getColumnName().toUpperCase()) &&
                !fksDroppedInDataModel.contains(fkConstraintInDatabase)) {
          changes = true;
          dropUnexpectedForeignKeyStep(upgraderContext, getAbstractDBTable().getName(), fkConstraintInDatabase.getConstraintName(), "Dropping unexpected foreign key that is not in data model.");
        }
      }
    }

    return changes;
  }

  private void addCreateTableStep(UpgraderContext upgraderContext, String reason) {
    upgraderContext.addStep(new CreateTableStep(getTable(), getTableName(), reason));
    // Listeners are notified when the step is added, not when the table is actually created.
    UpgraderContext.getActiveContext().tableCreated(getTable());
  }

  /**
   * Hackish way to detect (Test)Harness Driven Entities, (Test)Harness Driven Extension Tables,
   * and (Test)Harness Driven Typelist Tables
   */
  private boolean isShadowTable(String name) {
    // A name counts as a shadow table if it starts with any of the three shadow prefixes: entity,
    // extension or typelist.
    return (name.startsWith(SchemaConstants.getConstants().getShadowTablePrefixWith_())
            || name.startsWith(SchemaConstants.getConstants().getShadowExtensionTablePrefixWith_())
            || name.startsWith(SchemaConstants.getConstants().getShadowTypeListTablePrefixWith_()));
  }

  private void createForeignKeyStep(UpgraderContext upgraderContext, final DBForeignKey foreignKey, String reason) {
      upgraderContext.addStep(new CreateForeignKeyStep(getAbstractDBTable().getName(), foreignKey, reason));
  }

  private void dropForeignKeyStep(UpgraderContext upgraderContext, final ForeignKeyConstraintSchema foreignKeyConstraintSchema,
          String reason) {
    upgraderContext.addStep(new DropForeignKeyStep(getAbstractDBTable().getName(), foreignKeyConstraintSchema.getConstraintName(), reason));
  }

  private void dropUnexpectedForeignKeyStep(UpgraderContext upgraderContext, final String tableName, final String constraintName,
          String reason) {
    upgraderContext.addStep(new DropForeignKeyStep(tableName, constraintName, reason));
  }

  private void addCreateForeignKeySteps(UpgraderContext upgraderContext, String reason) {
    DBForeignKey[] foreignKeys = getAbstractDBTable().getAllConstraintBackedForeignKeys();
    for (DBForeignKey foreignKey : foreignKeys) {
      createForeignKeyStep(upgraderContext, foreignKey, reason);
    }
  }

  private void checkPrimaryKeyConstraint(UpgraderContext upgraderContext, TableSchema tableSchema) {
    PrimaryKeyConstraintSchema primaryKeyConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
    if (primaryKeyConstraintSchema == null) {
      createPrimaryKeyStep(upgraderContext, "Creating primary key because it does not exist.");
    }
  }

  private void createPrimaryKeyStep(UpgraderContext upgraderContext, String reason) {
    upgraderContext.addStep(new CreatePrimaryKeyStep(getAbstractDBTable(), reason));
  }

  public static void createPKWithParallelDDLOnOracle(AbstractTable table, DBPrimaryKey primaryKey) {
    // Only checked when assertions are enabled. Callers must already have ensured the database is
    // Oracle.
    assert DBType.getCurrentType().isOracle() : DBType.getCurrentType().toString();
    List<String> sqls = new ArrayList<>();
    //Create the unique index on the id column first, then the primary key on top of it
    sqls.add(DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnBasedIndexSQL(table, table.getName(), true, primaryKey.getIndexName(), new String[]{KeyableBean.ID_DYNPROP.getColumnName()},
            new boolean[]{true}, new boolean[]{false}, false, false));
    String createPrimaryKeySQL = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL(table.getName(), table, primaryKey, true);
    sqls.add(createPrimaryKeySQL);
    sqls.add(DatabaseDependencies.getDatabase().getDBDdlSupport().getAlterIndexLoggingAndParallelStatement(primaryKey, true));
    UpgradeOperationUtil.executeSQL(sqls);
  }

  /**
   * Defines a primary key creation step.
   */
  private class CreatePrimaryKeyStep extends UpgradeStep {
    private final AbstractTable _table;

    public CreatePrimaryKeyStep(AbstractTable table, String reason) {
      super(ExecOrderKey.CREATE_PRIMARY_KEY, reason);
      _table = table;
    }

    @Override
    public void execute() {
      DBPrimaryKey primaryKey = _table.getPrimaryKey();
      if (primaryKey == null) {
        // Fails fast when the table has no primary key defined, instead of issuing DDL that cannot
        // succeed.
        throw new SchemaTransformationException("Cannot create primary key for a table that does not have one defined: " + _table.getName());
      }
      TableSchema tableSchema = UpgraderContext.getActiveContext().getDatabaseSchema().getTable(_table.getName());
      // A null schema means the table did not exist when the schema was read, for example one
      // created earlier in this upgrade, so it still needs its key. An existing key constraint
      // makes this step a no-op.
      if (tableSchema == null || tableSchema.getPrimaryKeyConstraintSchema() == null) {
        Profiler.peek().setPropertyValue("TableName", _table.getName());
        int dop = UpgraderContext.getActiveContext().getDegreeOfParallelismForDDL();
        // Any degree of parallelism other than 1 takes the Oracle multi-statement path. Otherwise
        // a single create statement is used.
        if (DBType.getCurrentType().isOracle() && dop != 1) {
          createPKWithParallelDDLOnOracle(_table, primaryKey);
        } else {
          String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreatePrimaryKeySQL(_table.getName(), _table, primaryKey);
          UpgradeOperationUtil.executeSQL(sql);
        }
        // Marks the pre-upgrade view of the table as now having a primary key.
        DataModelUpgradeUtil.setPKExists(BeforeUpgradeTableInternalImplDoNotUse.getIfAlreadyCreated(_table.getName()), true);
      }
    }

    @Override
    public String getTableName() {
      return _table.getName();
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Create primary key on table " + _table.getName();
    }

  }

  /**
   * Defines a foreign key creation step.
   */
  @VisibleForTesting
  static class CreateForeignKeyStep extends UpgradeStep {
    private final String _tableName;
    private final DBForeignKey _foreignKey;

    @VisibleForTesting
    CreateForeignKeyStep(String tableName, DBForeignKey foreignKey, String reason) {
      super(ExecOrderKey.CREATE_FOREIGN_KEY, reason);
      _tableName = tableName;
      _foreignKey = foreignKey;
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return _foreignKey.getReferencingColumn().getName();
    }

    @Override
    public void execute() {
      // The foreign key DDL runs in one transaction, under the profiler tag for table operations.
      UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", _tableName);
        int dop = UpgraderContext.getActiveContext().getDegreeOfParallelismForDDL();
        if (DBType.getCurrentType().isOracle() && dop != 1) {
          createFKWithParallelDDLOnOracle();
        } else {
          String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getCreateForeignKeySQL(_tableName, _foreignKey);
          UpgradeOperationUtil.executeSQL(sql);
        }
      }, UpgradeProfilerConstants.TABLE_OPERATION, "createForeignKey");
    }

    private void createFKWithParallelDDLOnOracle() {
      assert DBType.getCurrentType().isOracle() : DBType.getCurrentType().toString();
      int dop = UpgraderContext.getActiveContext().getDegreeOfParallelismForDDL();
      List<String> sqls = new ArrayList<>();
      OracleDdlSupport oracleDdlSupport = (OracleDdlSupport) DatabaseDependencies.getDatabase().getDBDdlSupport();
      OracleCatalogSupport oracleCatalogSupport = (OracleCatalogSupport) DatabaseDependencies.getDatabase().getDBCatalogSupport();
      // The constraint is created first and validated in a separate statement. The parallel
      // setting for the foreign key is raised to dop before validation and set back to 1 after it.
      sqls.add(oracleCatalogSupport.getCreateForeignKeySQL(_tableName, _foreignKey, false));
      sqls.addAll(oracleDdlSupport.getOracleParallelDdlForForeignKeySQL(dop, _foreignKey));
      sqls.add(oracleCatalogSupport.getValidateConstraintSQL(_tableName, OracleCatalogSupport.getOracleForeignKeyConstraintName(_foreignKey)));
      sqls.addAll(oracleDdlSupport.getOracleParallelDdlForForeignKeySQL(1, _foreignKey));
      UpgradeOperationUtil.executeSQL(sqls);
    }

    @Override
    public String getDescription() {
      return "Alter table " + _tableName + " create foreign key on column " + _foreignKey.getReferencingColumn() + " to table " +
              _foreignKey.getPrimaryKey().getTable().getName();
    }

  }

  private static class DropForeignKeyStep extends UpgradeStep {
    private final String _tableName;
    private final String _constraintName;

    private DropForeignKeyStep(String tableName, String constraintName, String reason) {
      super(ExecOrderKey.DROP_FOREIGN_KEY, reason);
      _tableName = tableName;
      _constraintName = constraintName;
    }

    @Override
    public void execute() {
      // The drop is done by constraint name, so it removes exactly the constraint the schema
      // reported.
      UpgradeOperationUtil.executeInTransaction(() -> {
        String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropForeignKeyByFKNameSQL(_tableName, _constraintName);
        Profiler.peek().setPropertyValue("TableName", _tableName);
        UpgradeOperationUtil.executeSQL(sql);
      }, UpgradeProfilerConstants.TABLE_OPERATION, "dropForeignKey");
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getOtherInfo() {
      return _constraintName;
    }

    @Override
    public String getDescription() {
      return "Drop foreign key " + _constraintName + " on table " + _tableName;
    }
  }

  private static class CreateTableStep extends UpgradeStep {
    private final AbstractTable _table;
    private final String _tableName;

    public CreateTableStep(AbstractTable table, String tableName, String reason) {
      super(ExecOrderKey.CREATE_TABLE, reason);
      _table = table;
      _tableName = tableName;
    }

    @Override
    public void execute() {
      ((AbstractDBTableUpgradeSupport) _table.getUpgradeSupport()).create(_tableName);
      // Marks the pre-upgrade view of this table as existing once the create has run.
      DataModelUpgradeUtil.setExists(BeforeUpgradeTableInternalImplDoNotUse.getIfAlreadyCreated(_tableName), true);
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Create table " + _tableName;
    }

  }

  protected static class DropTableStep extends UpgradeStep {
    private final String _tableName;

    public DropTableStep(String tableName, String reason) {
      super(ExecOrderKey.DROP_TABLE, reason);
      _tableName = tableName;
    }

    @Override
    public void execute() {
      String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(_tableName);
      Profiler.peek().setPropertyValue("TableName", _tableName);
      UpgradeOperationUtil.executeSQL(sql);
      // Marks the pre-upgrade view of this table as no longer existing.
      DataModelUpgradeUtil.setExists(BeforeUpgradeTableInternalImplDoNotUse.getIfAlreadyCreated(_tableName), false);
    }

    @Override
    public String getTableName() {
      return _tableName;
    }

    @Override
    public String getColumnName() {
      return null;
    }

    @Override
    public String getDescription() {
      return "Drop table " + _tableName;
    }

  }

  /**
   * If a drop step is present and there exists any step indicating we need to drop an index on
   * that table, we can optimize the drop index steps out since they will be automatically dropped when the
   * table is dropped.
   *
   * @param step the step to check to see if it is a drop step
   * @return returns the name of the table if it is a drop step or null otherwise
   */
  static String getTableIfDropStep(UpgradeStep step) {
    // Returns null for every step that is not a table drop.
    if (step instanceof DropTableStep) {
      return ((DropTableStep) step)._tableName;
    } else
      return null;
  }

  /**
   * Only optimize() does any work. All the change callbacks are deliberately empty.
   */
  private static class TableUpgradeActionListener implements IUpgradeActionListener {

    @Override
    public String getDescription() {
      return "Tables";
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
    public void columnAltered(DBColumn column, boolean dueToNullabilityChange) {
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

    /**
     * Simple optimization of duplicate / unnecessary drop steps.
     */
    @Override
    public void optimize(StepCollection steps) {
      UpgradeStepOptimizer<String> stepOptimizer = new UpgradeStepOptimizer<String>(new UpgradeStepOptimizer.OptimizerOperator<String>() {
        @Override
        public ExecOrderKey getDropOrderKey() {
          return ExecOrderKey.DROP_TABLE;
        }

        @Override
        public boolean isDrop(UpgradeStep step) {
          return step instanceof DropTableStep;
        }

        @Override
        public ExecOrderKey getCreateOrderKey() {
          return ExecOrderKey.CREATE_TABLE;
        }

        @Override
        public boolean isCreate(UpgradeStep step) {
          return step instanceof CreateTableStep;
        }

        @Override
        public String getNameInfo(UpgradeStep step) {
          // Any step whose exec order is neither DROP_TABLE nor CREATE_TABLE is cast to
          // CreatePrimaryKeyStep, so only those three step kinds may reach this, or the cast
          // throws ClassCastException.
          if (step.getExecOrder() == getDropOrderKey()) {
            return ((DropTableStep) step)._tableName;
          } else if (step.getExecOrder() == getCreateOrderKey()) {
            return ((CreateTableStep) step)._tableName;
          } else
            return ((CreatePrimaryKeyStep) step)._table.getName();
        }

        @Override
        public boolean isExistsInitially(String tableName) {
          return UpgraderContext.getActiveContext().getDatabaseSchema().getTable(tableName) != null;
        }

        @Override
        public boolean doesCreateCancelDrop() {
          return false;
        }
      });
      stepOptimizer.optimize(steps);
      // Collapses repeated primary key steps after the table drop/create optimization. execute()
      // also skips creation when the schema already shows a primary key, so a leftover duplicate
      // does no harm.
      stepOptimizer.removeDuplicates(steps, ExecOrderKey.CREATE_PRIMARY_KEY);
    }

  }

}
