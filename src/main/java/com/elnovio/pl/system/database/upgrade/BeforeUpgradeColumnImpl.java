/*
 * Wraps one column of a table during a database schema upgrade and runs its DDL: create, drop,
 * rename, alter type and nullability, and index, statistics and foreign key upkeep. Most public
 * operations run inside UpgradeOperationUtil.executeInTransaction under a profiler frame. They
 * first check that the owning table and the column exist, then issue SQL through the database's
 * DDL support. Afterwards they update the existence flag, the table's name-keyed column map, the
 * upgrader context's cached schema and its created or altered notifications. The column's physical
 * type and nullability are read lazily, from the cached schema or the catalog, and kept in two
 * fields that later calls reuse.
 */
package com.elnovio.pl.system.database.upgrade;

import com.google.common.collect.Lists;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.datamodel.upgrade.IndexUpgradeSupport;
import com.elnovio.pl.system.database.dbstatistics.DBStatisticsTableWrapper;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.api.database.upgrade.SchemaTransformationException;
import gw.api.database.upgrade.after.IAfterUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.profiler.ProfilerFrame;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every operation that returns IBeforeUpgradeColumn returns this, so upgrade steps can be chained
 * on one column object.
 */
final class BeforeUpgradeColumnImpl extends BaseColumnImpl implements IAfterUpgradeColumn {
  /**
   * Cached physical type of the column as read from the database; null means not yet read, and
   * alterColumnTypeToMatchDatamodel resets it to null before comparing types.
   */
  BeforeUpgradePersistentTypeRepresentation _persistentTypeInDatabase = null;
  /**
   * Database nullability, filled in the same step as _persistentTypeInDatabase; it stays false
   * until getTypeRepresentationInDatabase has run, so callers load the type first.
   */
  private boolean _nullableInDatabase = false;

  protected BeforeUpgradeColumnImpl(BeforeUpgradeTableInternalImplDoNotUse table, String columnName) {
    super(table, columnName);
    ArgCheck.nonNull(columnName, "columnName");
  }

  public BeforeUpgradeTableInternalImplDoNotUse getTable() {
    return (BeforeUpgradeTableInternalImplDoNotUse) _table;
  }

  /**
   * The table's _columns map is keyed by column name, so the entry must be removed under the old
   * name before super changes it and re-added under the new name afterwards.
   */
  @Override
  protected void setColumnName(String columnName) {
    //important!
    getTable()._columns.remove(getName());

    super.setColumnName(columnName);

    //important!
    BeforeUpgradeColumnImpl oldColumn = getTable()._columns.put(getName(), this);
    // A different column object already registered under the new name is displaced, and its
    // existence flag is cleared to null.
    if (oldColumn != null) {
      oldColumn.setExists(null);
    }
  }

  /**
   * A missing table is an error, but a missing column is only logged, so repeating a drop is
   * harmless.
   */
  public IBeforeUpgradeColumn drop() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      if (!getTable().exists()) {
        throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist");
      }

      if (!exists()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Column \"" + getName() + "\" on table \"" + getTable().getName() + "\" does not exist; nothing to do");
      } else {
        // Dependent objects are removed first (foreign key, indexes, statistics, SQL Server
        // default), and only then is the column itself dropped.
        dropForeignKeyIfAny();
        dropAllIndexes();
        dropStatisticsIfRequiredByDBMS();
        DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(getTable().getName(), getName());
        dropImpl();
      }

    }, UpgradeProfilerConstants.COLUMN_OPERATION, "drop");
    return this;
  }

  public IBeforeUpgradeColumn create() {
    // Plain creation: nullable, no initial value, typed from the column's own data type.
    create(getDataType(), true, null);
    return this;
  }

  /**
   * The initial value becomes the column's default in the ADD statement, so existing rows receive
   * it while NOT NULL holds.
   */
  public IBeforeUpgradeColumn createNonNullableWithInitialValue(Object initialValue) {
    ArgCheck.nonNull(initialValue, "initialValue");

    create(getDataType(), false, initialValue);
    // Any SQL Server default left by that ADD is dropped in a separate transaction after the
    // column exists.
    UpgradeOperationUtil.executeInTransaction(() -> DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(getTable().getName(), getName()), UpgradeProfilerConstants.COLUMN_OPERATION, "dropDefaultIfSQLServer");

    return this;
  }

  public IBeforeUpgradeColumn createNullableWithInitialValue(final Object initialValue) {

    UpgradeOperationUtil.executeInTransaction(() -> {
      // The single-statement paths are used only when the datamodel column is a SourceColumn that
      // allows an initial value for upgrade; otherwise the column is created empty and filled by
      // an UPDATE.
      boolean allowInitialValueForUpgrade = getDBColumn() instanceof SourceColumn && ((SourceColumn)getDBColumn()).allowInitialValueForUpgrade();
      if (DBType.getCurrentType().isOracle() && allowInitialValueForUpgrade) {
        createNullableOracleColumnWithInitialValue(initialValue);
      } else if (DBType.getCurrentType().isSQLServer() && allowInitialValueForUpgrade) {
        createNullableSqlServerColumnWithInitialValue(initialValue);
      } else {
        create();
        IBeforeUpgradeUpdateBuilder updateBuilder = getTable().update();
        updateBuilder.set(getName(), initialValue)
            .withLogSQL(InitTab.isRunningTests());

        restrictToSubtypeIfNecessary(updateBuilder);

        updateBuilder.execute();
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "createNullableColumnWithInitialValue");

    return this;
  }

  /**
   * Narrows the fill UPDATE to rows whose subtype can own the column, and assumes the table and
   * its physical column are present in the datamodel.
   */
  private void restrictToSubtypeIfNecessary(IBeforeUpgradeUpdateBuilder updateBuilder) {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(getTable().getName());
    assert dbTable != null;
    SourceColumn physicalColumn = dbTable.getPhysicalColumn(getName());
    assert physicalColumn != null;

    // if the column isn't exclusively in the subtype portion of table hierarchy, the supertype filter is fine
    for (IEntityType ownerType : physicalColumn.getOwnerEntityTypes()) {
      // If any owner is a root type (no supertype), the column belongs to the whole hierarchy and
      // every row is updated.
      if (ownerType.getSupertype_Entity() == null) {
        return;
      }
    }

    Set<Integer> subtypeKeys = new HashSet<>();

    // if the column is exclusive to subtypes, create a subrestriction that filters the update to the
    // types that can actually be updated, ie. don't update something in the base type portion of a hierarchy
    for (IEntityType entityType : physicalColumn.getOwnerEntityTypes()) {
      subtypeKeys.add(TypeKeyUpgradeHelper.getTypeKeyID(entityType));
      for (IEntityType subtype : entityType.getAllSubtypes()) {
        subtypeKeys.add(TypeKeyUpgradeHelper.getTypeKeyID(subtype));
      }
    }

    updateBuilder.compareIn("subtype", subtypeKeys);
  }

  /**
   * Oracle-specific "create nullable with initial value" operation:
   *
   * 1) add the column with the initial value as its default.
   *
   * 2) set the column's default back to null.
   */
  private void createNullableOracleColumnWithInitialValue(Object initialValue) {
    // Adds the column with the initial value as its default (false requests a nullable
    // definition), so existing rows are filled at add time. Resetting the default to NULL stops
    // later inserts from getting the value.
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(_table.getName());
    SourceColumn column = dbTable.getPhysicalColumn(getName());
    String columnDefinition = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQLUsingJdbcInitialValue(column, initialValue, false);
    List<String> sqls = Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport().getAddColumnSQL(dbTable.getName(), columnDefinition));
    sqls.add("ALTER TABLE " + dbTable.getName() + " MODIFY (" + getName() + " DEFAULT NULL)");

    for (String sql : sqls) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Oracle optimization: " + sql);
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    }
    // No table-existence check is made on this path; the existence flag and schema cache are
    // updated directly after the SQL.
    setExists(true);
    updateTableSchemaCache();
  }

  /**
   * SQL Server variant: adds the column NOT NULL with the literal default so existing rows get the
   * value, then alters it to nullable and drops the default constraint.
   */
  private void createNullableSqlServerColumnWithInitialValue(Object initialValue) {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(_table.getName());

    // The initial value is rendered as a SQL literal according to the datamodel column's JDBC
    // type.
    String columnDefinition = getName() + "  " + DatabaseDependencies.getDatabase().getDBSupport().getSQLType(getDBColumn().getDataType()) + " DEFAULT " + DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(initialValue, getDBColumn().getDataType().asPersistentDataType().getJdbcType()) + " NOT NULL";
    List<String> sqls = Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport().getAddColumnSQL(dbTable.getName(), columnDefinition));
    sqls.addAll(Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport().createAlterColumnNullabilitySql(dbTable.getName(), getDBColumn(), true)));

    for (String sql : sqls) {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("SQL Server optimization: " + sql);
      DatabaseDependencies.getDatabaseAccessor().update(sql);
    }

    DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(_table.getName(), getName());
    setExists(true);
    updateTableSchemaCache();
  }

  /**
   * Shared by the create methods. An existing column is a no-op only if its physical type matches
   * the datamodel; otherwise the call throws.
   */
  protected void create(final IDataType datatype, final boolean nullable, final Object initialValue) {
    try {
      UpgradeOperationUtil.executeInTransaction(() -> {
        Profiler.peek().setPropertyValue("TableName", _table.getName());
        if (!getTable().exists()) {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist");
        }

        if (exists()) {
          if (!doesExistingColumnMatchDatamodelDatatype()) {
            throw new SchemaTransformationException("Attempting to create column \"" + getName() + "\" that already exists on table \"" + getTable().getName() + "\". However, column in database does not match datamodel.");
          }
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to create column \"" + getName() + "\" that already exists on table \"" + getTable().getName() + "\"; nothing to do.");
        } else {
          // Refuses a non-nullable creation when the datamodel defines the column as nullable.
          if (!nullable && existsInDatamodel() && getDBColumn().isNullableInDatabase()) {
            throw new SchemaTransformationException("Attempting to create column \"" + getName() + "\" as non nullable, but column is not defined as such in the datamodel.");
          }
          // during datamodel-driven processes, we will have a datamodel column in the correct table
          String columnDefinition;
          // With a datamodel column, the definition carries the initial value and NOT NULL when
          // requested; without one, only the name and the SQL type of datatype are used, and
          // nullable and initialValue do not shape the definition.
          if (existsInDatamodel()) {
            columnDefinition = DatabaseDependencies.getDatabase().getDBDdlSupport().getCreateColumnSQLUsingJdbcInitialValue(getDBColumn(), initialValue, !nullable);
          } else {
            // for bespoke processes, we may not have a datamodel column yet.
            columnDefinition = getName() + " " + DatabaseDependencies.getDatabase().getDBSupport().getSQLType(datatype);
          }
          String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getAddColumnSQL(getTable().getName(), columnDefinition);
          UpgradeOperationUtil.executeSQL(sqls);

        if (!nullable) {
          UpgradeTestHelper.trackNonNullableColumnsCreatedWithDefault(this, initialValue);
        }
        // The context is told about the new column only when both the datamodel table and column
        // are known.
        if (getTable().getDatamodelTable() != null && getDBColumn() != null) { // ddl specification of missing table
          UpgraderContext.getActiveContext().columnCreated(getDBColumn());
        }
          // Refreshes the cached table schema so later type lookups see the new column.
          updateTableSchemaCache();
        }
      }, UpgradeProfilerConstants.COLUMN_OPERATION, "createNonNullableWithDefault");

      // Set after the transaction so an already-existing column is also marked as existing.
      setExists(true);
      return;
    } catch (RuntimeException e) {
      // double check the existence
      setExists(checkExistenceByLookingInDB(getName()));

      throw e;
    }
  }

  private void updateTableSchemaCache() {
    // Rebuilds the whole table schema from the catalog and replaces the context's entry for that
    // table; the memoized type fields are not reset here.
    TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(getTable().getName());
    UpgraderContext.getActiveContext().getDatabaseSchema().addTable(tableSchema);
  }

  public IBeforeUpgradeColumn dropAllIndexes() {
    dropAllIndexesImpl();
    return this;
  }

  public IBeforeUpgradeColumn updateStatistics() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      // Statistics statements are built for the whole datamodel table, and only this column's
      // histogram statement is run.
      DBStatisticsTableWrapper statisticsWrapper = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateStatisticsStatementsForJDBC(DatabaseDependencies.getDatabase().getSchemaName(), getTable().getDatamodelTable());
      String sql = statisticsWrapper.getHistogramStatement(getName());
      Profiler.peek().setPropertyValue("TableName", getTable().getName());
      // A null statement means this database has none for the column, so the call only logs.
      if ( sql != null ) {
        UpgradeOperationUtil.executeSQL(sql);
      } else {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("There were no statistics statement to execute for the column {}", getDBColumn().getName());
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "updateStatistics");

    return this;
  }

  public IBeforeUpgradeColumn dropStatisticsIfRequiredByDBMS() {
    dropStatisticsIfRequiredByDBMSImpl();
    return this;
  }

  public IBeforeUpgradeColumn dropForeignKeyIfAny() {
    dropForeignKeyIfAnyImpl();
    return this;
  }

  /**
   * Creates only the datamodel indexes that are missing from the database and include this column.
   */
  public IBeforeUpgradeColumn createAllIndexes() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", getTable().getName());
      if (!getTable().exists()) {
        throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist");
      }

      if (!exists()) {
        throw new SchemaTransformationException("Attempting to create indexes on column \"" + getName() + "\" that does not exist on table \"" + getTable().getName() + "\".");
      }

      AbstractTable abstractTable = getTable().getDatamodelTable();
      DBColumn dbColumnForThisColumn = getDBColumn();

      // See what indices already exist, so that the indices are not added more than once
      TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(getTable().getName());
      Set<DBColumnBasedIndex> missingIndexes = new HashSet<DBColumnBasedIndex>(IndexUpgradeSupport.getAllMissingIndexes(tableSchema, abstractTable));

      // This check comes after the missing-index lookup, so that lookup runs even when the
      // datamodel has no such column.
      if (dbColumnForThisColumn == null) {
        throw new SchemaTransformationException("Attempting to create indexes on column \"" + getName() + "\" on table \"" + getTable().getName() + "\", but column does not exist in datamodel");
      }
      DBColumnBasedIndex[] indexes = abstractTable.getColumnBasedIndexes();
      for (DBColumnBasedIndex index : indexes) {
        if (missingIndexes.contains(index)) {
          // Create the index if it includes this column
          boolean hasColumn = false;
          DBColumn[] dbColumns = index.getDBColumns();
          for (DBColumn dbColumn : dbColumns) {
            // Compares by identity with this column's DBColumn instance; for example, a missing
            // index on (A, B) is created by the call on A or on B, and a later call on the other
            // finds it no longer missing.
            hasColumn |= dbColumn == dbColumnForThisColumn;
          }
          if (hasColumn) {
            DatabaseDependencies.getDatabase().getDBDdlSupport().createColumnBasedIndex(abstractTable, index, false);
            // Each created index is reported to the upgrader context.
            UpgraderContext.getActiveContext().indexCreated(index);
          }
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "createAllIndexes");
    return this;
  }

  /**
   * Cases: same name is a no-op; missing table throws; this column present and target absent
   * renames; both present throws; both absent throws; only the target present is logged as already
   * renamed.
   */
  public IBeforeUpgradeColumn rename(final String newColumnName) {
    ArgCheck.nonNull(newColumnName, "newColumnName");

    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      if (getName().equals(newColumnName)) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to rename column \"" + getName() + "\" to itself; nothing to do.");
      } else if (!getTable().exists()) {
        throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist");
      } else if (exists() && !getTable().getColumn(newColumnName).exists()) {
        // Indexes are dropped before the rename and are not recreated here.
        dropAllIndexes();
        String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().getRenameColumnSQL(getTable().getName(), getName(), newColumnName);
        UpgradeOperationUtil.executeSQL(sqls);
        // Moves this object to the new key in the table's column map.
        setColumnName(newColumnName);
      } else {
        if (exists() && getTable().getColumn(newColumnName).exists()) {
          throw new SchemaTransformationException("Attempting to rename existing column \"" + getName() + "\" to another that already exists \"" + newColumnName + "\" on table \"" + getTable().getName() + "\".");
        } else if (!getTable().getColumn(newColumnName).exists()) {
          throw new SchemaTransformationException("Attempting to rename a non-existent column: " + getName());
        } else {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to rename a non-existent column \"" + getName() + "\" to another that already exists \"" + newColumnName + "\" on table \"" + getTable().getName() + "\"; assuming nothing to do.");
        }
      }

    }, UpgradeProfilerConstants.COLUMN_OPERATION, "rename");
    return this;
  }

  public IBeforeUpgradeColumn alterColumnTypeToMatchDatamodel() {
    // Clears the cached type so the comparison below reads the current database type.
    _persistentTypeInDatabase = null;

    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      if (!getTable().exists()) {
        throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist.");
      } else if (!exists()) {
        throw new SchemaTransformationException("Attempting to alter column \"" + getName() + "\" that does not exist on table \"" + getTable().getName() + "\".");
      }

      AbstractTable abstractTable = getTable().getDatamodelTable();
      DBColumn dbColumn = getDBColumn();
      IDataType type = getDataType();

      // must drop all indexes and foreign keys before altering a column's type.
      dropAllIndexes();
      dropForeignKeyIfAny();

      if (!doesExistingColumnMatchDatamodelDatatype()) {
        String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().createAlterColumnTypeSql(abstractTable, dbColumn, type);
        UpgradeOperationUtil.executeSQL(sqls);
        // After the ALTER, the cached type is set to the datamodel type instead of re-reading the
        // catalog.
        _persistentTypeInDatabase = new BeforeUpgradePersistentTypeRepresentation(type);
        UpgraderContext.getActiveContext().columnAltered(dbColumn, false);
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "alterColumnTypeToMatchDatamodel");

    return this;
  }

  public IBeforeUpgradeColumn alterColumnToNullable() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      if (!getTable().exists()) {
        throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist.");
      } else if (!exists()) {
        throw new SchemaTransformationException("Attempting to alter column \"" + getName() + "\" that does not exist on table \"" + getTable().getName() + "\".");
      }

      // Called for its side effect of loading _nullableInDatabase.
      getTypeRepresentationInDatabase();
      if (!_nullableInDatabase) {
        DBColumn dbColumn = getDBColumn();
        // Keeps the column's current database type and changes only its nullability.
        String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport().createAlterColumnSql(getTable().getName(), dbColumn, getName(), _persistentTypeInDatabase.asDataType(), true);
        UpgradeOperationUtil.executeSQL(sqls);
        _nullableInDatabase = true;
        // The context is notified only when a datamodel column exists.
        if (dbColumn != null) {
          UpgraderContext.getActiveContext().columnAltered(dbColumn, true);
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "alterColumnToNullable");
    return this;
  }

  /**
   * Throws, instead of returning false, when the table or column is missing; returns false when
   * the datamodel has no column with this name.
   */
  public boolean doesExistingColumnMatchDatamodelDatatype() {
    if (!getTable().exists()) {
      throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist");
    } else if (!exists()) {
      throw new SchemaTransformationException("Column \"" + getName() + "\" on table \"" + getTable().getName() + "\" does not exist");
    }

    DBColumn dbColumn = getDBColumn();
    if (dbColumn == null) {
      return false;
    }

    // Both sides are reduced to BeforeUpgradePersistentTypeRepresentation and compared with
    // equals.
    BeforeUpgradePersistentTypeRepresentation persistentTypeInDM = new BeforeUpgradePersistentTypeRepresentation(dbColumn.getDataType());
    BeforeUpgradePersistentTypeRepresentation persistentTypeInDB = getTypeRepresentationInDatabase();
    return (persistentTypeInDM.equals(persistentTypeInDB));
  }

  public boolean doesExistingColumnMatchDatamodelNullability() {
    //get the type in database first because it reads in the nullability at the same time.
    doesExistingColumnMatchDatamodelDatatype();

    DBColumn dbColumn = getDBColumn();
    if (dbColumn == null) {
      return false;
    }

    getTypeRepresentationInDatabase();
    // Compares the database nullability with what the datamodel says the database should hold.
    return (_nullableInDatabase == dbColumn.isNullableInDatabase());
  }

  /**
   * Loads the type and nullability once and then returns the cached type until
   * alterColumnTypeToMatchDatamodel clears it.
   */
  BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase() {
    if (!exists()) {
      throw new IllegalArgumentException("Column \"" + getName() + "\" does not exist and cannot be operated on with DML statements.");
    }

    if (_persistentTypeInDatabase == null) {
      ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.COLUMN_OPERATION);
      try {
        profilerFrame.setPropertyValue("TableName", getTable().getName());
        ColumnSchema columnSchema = null;
        // The upgrader context's cached schema is preferred; the catalog is queried only when
        // there is no context, no schema, no table entry or no column entry.
        if (UpgraderContext.getActiveContext() != null) {
          DatabaseSchema databaseSchema = UpgraderContext.getActiveContext().getDatabaseSchema();
          if (databaseSchema != null) {
            TableSchema tableSchema = databaseSchema.getTable(getTable().getName());
            if (tableSchema != null) {
              columnSchema = tableSchema.getColumnSchema(getName());
            }
          }
        }

        if (columnSchema == null) {
          columnSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnSchema(
              getTable().getName(), getName());
        }

        // Missing from both sources means the column is absent despite the existence flag.
        if (columnSchema == null) {
          throw new IllegalArgumentException("Column \"" + getName() + "\" does not exist and cannot be operated on with DML statements.");
        }

        // The type is rebuilt from the catalog's JDBC type code with its length, precision and
        // scale.
        GWJdbcType jdbcType = GWJdbcType.valueOf(columnSchema.getJdbcType());
        _persistentTypeInDatabase = new BeforeUpgradePersistentTypeRepresentation(jdbcType,
            columnSchema.getLength(), columnSchema.getPrecision(), columnSchema.getScale());
        _nullableInDatabase = columnSchema.isNullable();
      } finally {
        // The profiler frame is popped in finally, so it is balanced even when the lookup throws.
        Profiler.pop(profilerFrame);
      }
    }
    return _persistentTypeInDatabase;
  }

  public boolean isNullableInDatabase() {
    // Triggers the lazy load, which fills the nullability flag.
    getTypeRepresentationInDatabase();
    return _nullableInDatabase;
  }

  public boolean hasSamePersistentType(IBeforeUpgradeReadOnlyColumn otherColumn) {
    // The other column must be this same implementation, or the cast fails; both columns must
    // exist for their database types to load.
    BeforeUpgradeColumnImpl otherColumnImpl = (BeforeUpgradeColumnImpl) otherColumn;
    return (getTypeRepresentationInDatabase().equals(otherColumnImpl.getTypeRepresentationInDatabase()));
  }
}
