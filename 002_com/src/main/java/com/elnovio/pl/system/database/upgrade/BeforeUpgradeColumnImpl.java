/*
 * Carries out column-level schema changes during a database upgrade: creating, dropping, renaming,
 * retyping and relaxing nullability of one column, and handling its indexes, foreign key and
 * statistics. Each public mutator wraps its work in UpgradeOperationUtil.executeInTransaction with
 * a profiler label. It checks that the table and column exist as the operation needs, issues DDL
 * through the database's DDL support, and reports changes to the active UpgraderContext. The
 * column's database type and nullability are read lazily from the context's cached schema or from
 * the catalog, and are held in two fields until an alter resets them. Creating a nullable column
 * with an initial value uses DBMS-specific DDL on Oracle and SQL Server, and an add followed by an
 * UPDATE elsewhere.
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
import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;
import gw.api.database.upgrade.before.IBeforeUpgradeUpdateBuilder;
import gw.api.profiler.ProfilerFrame;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;
import gw.pl.util.ArgCheck;
import gw.pl.util.GWRunnable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Column handle belonging to a BeforeUpgradeTableInternalImplDoNotUse; setColumnName keeps the
 * table's _columns map keyed by this object's current name, and most mutators return this so calls
 * can be chained.
 */
final class BeforeUpgradeColumnImpl extends BaseColumnImpl implements IBeforeUpgradeColumn
{
  /**
   * Represents the type of the column in the database.
   *
   * This is a cached value, initialized lazily and reset when the column type is altered.
   */
  BeforeUpgradePersistentTypeRepresentation _persistentTypeInDatabase = null;
  /**
   * Determines whether the column is nullable in the database.
   *
   * This is a cached value, loaded together with the persistent type of the column.
   *
   * @see #_persistentTypeInDatabase
   */
  private boolean _nullableInDatabase = false;

  protected BeforeUpgradeColumnImpl(BeforeUpgradeTableInternalImplDoNotUse table, String columnName)
  {
    super(table, columnName);
    // The null check runs after super has already received the name, so a null name still fails
    // construction here.
    ArgCheck.nonNull(columnName, "columnName");
  }

  public BeforeUpgradeTableInternalImplDoNotUse getTable()
  {
    // The cast holds because the constructor only accepts a BeforeUpgradeTableInternalImplDoNotUse
    // as the table.
    return (BeforeUpgradeTableInternalImplDoNotUse) _table;
  }

  @Override
  protected void setColumnName(String columnName)
  {
    // If this column (now being renamed) exists in the table's column list, remove it
    getTable()._columns.remove(getName());

    // Rename this column
    super.setColumnName(columnName);

    // Re-add this column under the new name. Any information from a previously existing column (with the new name) is
    // discarded
    BeforeUpgradeColumnImpl oldColumn = getTable()._columns.put(getName(), this);
    // Example: renaming a to b when a handle for b was already registered displaces the old b
    // handle, resets its existence state, and leaves this object answering for b.
    if (oldColumn != null)
    {
      // Invalidate anything this column might have thought it knew about columns, as getColumn
      // might have handed out a reference to this column.
      oldColumn.setExists(null);
    }
  }

  /**
   * A missing table is an error, but a missing column is only logged, so repeating a drop passes.
   * Otherwise dependent objects go first, in the order foreign key, indexes, statistics, then the
   * SQL Server default, and only then the column itself, so nothing still refers to it when
   * dropImpl runs.
   */
  public IBeforeUpgradeColumn drop()
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        if (!getTable().exists())
        {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" " +
            "does not exist");
        }
        if (!exists())
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Column \"" + getName() + "\" on table \"" +
            getTable().getName() + "\" does not exist; nothing to do");
        }
        else
        {
          dropForeignKeyIfAny();
          dropAllIndexes();
          dropStatisticsIfRequiredByDBMS();
          DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(getTable().getName(), getName());
          dropImpl();
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "drop");
    return this;
  }

  /**
   * Uses the same transaction wrapper and profiler label as drop, but leaves all checks and
   * dependent-object handling to cleanDropImpl.
   */
  public IBeforeUpgradeColumn cleanDrop()
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        cleanDropImpl();
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "drop");
    return this;
  }

  /**
   * Adds a nullable column of the datamodel type with no initial value; an existing column with a
   * matching type makes this a logged no-op.
   */
  public IBeforeUpgradeColumn create()
  {
    create(getDataType(), true, null);
    return this;
  }

  /**
   * A non-null initial value is required because the column is added as NOT NULL and existing rows
   * need a value. The definition is built from that value in one transaction; a second transaction
   * then removes any default left on SQL Server.
   */
  public IBeforeUpgradeColumn createNonNullableWithInitialValue(final Object initialValue)
  {
    ArgCheck.nonNull(initialValue, "initialValue");
    create(getDataType(), false, initialValue);
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        DatabaseDependencies.getDatabase().getDBDdlSupport()
          .dropDefaultIfSQLServer(getTable().getName(), getName());
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropDefaultIfSQLServer");
    return this;
  }

  /**
   * Adds a nullable column and fills it with initialValue, choosing a path by DBMS. Oracle and SQL
   * Server build the value into the ADD COLUMN DDL; any other database adds the column with
   * create() and then runs an UPDATE limited to the rows whose subtype owns the column.
   */
  public IBeforeUpgradeColumn createNullableWithInitialValue(final Object initialValue)
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        switch (DBType.getCurrentType())
        {
          // Oracle optimisation
          case ORACLE:
            createNullableOracleColumnWithInitialValue(initialValue);
            break;

          // SQL Server optimisation
          case SQL_SERVER:
            createNullableSqlServerColumnWithInitialValue(initialValue);
            break;

          default:
            create();
            IBeforeUpgradeUpdateBuilder updateBuilder = getTable().update();
            updateBuilder
              .set(getName(), initialValue)
              .withLogSQL(InitTab.isRunningTests());
          // The subtype filter has to be on the builder before execute(); otherwise the UPDATE
          // would set the value on every row in the table.
          restrictToSubtypeIfNecessary(updateBuilder);
            //The idea is to get only the rows with the type matching the column.
            updateBuilder.execute();
            break;
        }
      }

    }, UpgradeProfilerConstants.COLUMN_OPERATION, "createNullableColumnWithInitialValue");
    return this;
  }


  /**
  * Restricts the update builder to the subtypes of the entity types owning this column.
  * If any owner type of the column is a root type (has no supertype), nothing is done.
  *
  * @param updateBuilder the update builder to restrict
  */
  private void restrictToSubtypeIfNecessary(IBeforeUpgradeUpdateBuilder updateBuilder)
  {
    // Looks up the datamodel table and its physical column by name; the asserts only check this
    // when assertions are enabled.
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(getTable().getName());
    assert dbTable != null;

    SourceColumn physicalColumn = dbTable.getPhysicalColumn(getName());
    assert physicalColumn != null;

    //There for the table will only be single inheritance, or a base table
    for (IEntityType ownerType : physicalColumn.getOwnerEntityTypes())
    {
      // A root owner means rows of every type in the table can carry the column, so returning
      // leaves the UPDATE unrestricted rather than skipping rows.
      if (ownerType.getSupertype() == null)
      {
        return;
      }
    }

    // Collects the typekey id of each owner and of all its subtypes. Example: if the column
    // belongs to B, a subtype of A, and C extends B, the set is {id(B), id(C)}, and rows typed A
    // stay null.
    Set<Integer> subtypeKeys = new HashSet<Integer>();

    //There for the table will have multiple inheritance.
    for (IEntityType entityType : physicalColumn.getOwnerEntityTypes())
    {
      subtypeKeys.add(TypeKeyUpgradeHelper.getTypeKeyID(entityType));
      for (IEntityType subtype : entityType.getAllSubtypes())
      {
        subtypeKeys.add(TypeKeyUpgradeHelper.getTypeKeyID(subtype));
      }
    }

    // Adds an IN predicate on the subtype column, so only rows whose subtype holds one of the
    // collected ids are updated.
    updateBuilder.compareIn("subtype", subtypeKeys);

  }


  //===========================================================================================================
  //                               SQL Database Specific optimisation
  //===========================================================================================================
  private void createNullableOracleColumnWithInitialValue(Object initialValue)
  {
    // Builds a nullable column definition (third argument false) that carries initialValue and
    // adds it. A second ALTER then replaces the column's default, so the column does not keep
    // initialValue as its default.
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(_table.getName());
    SourceColumn physicalColumn = dbTable.getPhysicalColumn(getName());

    String columnDefinition = DatabaseDependencies.getDatabase().getDBDdlSupport()
      .getCreateColumnSQLUsingJdbcInitialValue(physicalColumn, initialValue, false);

    List<String> sqls = Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport()
      .getAddColumnSQL(dbTable.getName(), columnDefinition));

    sqls.add("ALTER TABLE " + dbTable.getName() + " MODIFY (" + getName() + " DEFAULT trim(''))");

    for (String sql : sqls)
    {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("Oracle optimization: " + sql);
      DatabaseDependencies.getDatabase().update(sql);
    }

    // Once both statements succeed the column is known to exist, so the cached flag is set without
    // a catalog lookup.
    setExists(true);
  }

  /**
   * Adds the column as NOT NULL with initialValue as its DEFAULT, which fills existing rows, then
   * alters it to nullable and drops the default. The result is a nullable column whose existing
   * rows hold initialValue.
   */
  private void createNullableSqlServerColumnWithInitialValue(Object initialValue)
  {

    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(_table.getName());

    // The SQL type and the literal both come from the datamodel DBColumn's datatype, and the
    // literal is rendered for its JDBC type so the DEFAULT clause matches the column type.
    String columnDefinition = getName()
      + "  "
      + DatabaseDependencies.getDatabase().getDBSupport().getSQLType(getDBColumn().getDataType())
      + " DEFAULT "
      + DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(initialValue, getDBColumn().getDataType()
      .asPersistentDataType().getJdbcType())
      + " NOT NULL";

    List<String> sqls = Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport()
      .getAddColumnSQL(dbTable.getName(), columnDefinition));

    sqls.addAll(Lists.newArrayList(DatabaseDependencies.getDatabase().getDBDdlSupport().
      createAlterColumnNullabilitySql(dbTable, getDBColumn(), true)));

    for (String sql : sqls)
    {
      PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug("SQL Server optimization: " + sql);
      DatabaseDependencies.getDatabase().update(sql);
    }

    // Runs after the nullability change, so later inserts that give no value get NULL instead of
    // initialValue.
    DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(_table.getName(), getName());

    setExists(true);
  }

  //===========================================================================================================
  //                               End SQL Database Specific optimisation
  //===========================================================================================================

  protected void create(final IDataType datatype, final boolean nullable, final Object initialValue)
  {
    // Shared by the create variants. An existing column whose type matches the datamodel is a
    // logged no-op, while a type mismatch throws. A NOT NULL request for a column the datamodel
    // declares nullable also throws.
    try
    {
      UpgradeOperationUtil.executeInTransaction(new GWRunnable()
      {
        public void run() throws Exception
        {
          Profiler.peek().setPropertyValue("TableName", _table.getName());
          if (!getTable().exists())
          {
            throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" " +
              "does not exist");
          }
          if (exists())
          {
            if (!doesExistingColumnMatchDatamodelDatatype())
            {
              throw new SchemaTransformationException("Attempting to create column \"" +
                getName() + "\" that already exists on table \"" +
                getTable().getName() + "\". However, column in database does not match datamodel.");
            }
            else
            {
              PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to create column \"" +
                getName() + "\" that already exists on table \"" +
                getTable().getName() + "\"; nothing to do.");
            }
          }
          else
          {
            // Rejects NOT NULL only when the datamodel knows the column and says it is nullable; a
            // column unknown to the datamodel can be created either way.
            if (!nullable && existsInDatamodel() && getDBColumn().isNullableInDatabase())
            {
              throw new SchemaTransformationException("Attempting to create column \"" +
                getName() + "\" as non nullable, but column is not defined as such in the datamodel.");
            }
            String columnDefinition;
            // With datamodel metadata the definition comes from the DBColumn, including
            // initialValue and NOT NULL when requested. Without it only the name and the given
            // datatype's SQL type are used, so initialValue and nullability are not applied.
            if (existsInDatamodel())
            {
              columnDefinition = DatabaseDependencies.getDatabase().getDBDdlSupport()
                .getCreateColumnSQLUsingJdbcInitialValue(getDBColumn(), initialValue, !nullable);
            }
            else
            {
              columnDefinition = getName() + " " + DatabaseDependencies.getDatabase().getDBSupport()
                .getSQLType(datatype);
            }

            String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport()
              .getAddColumnSQL(getTable().getName(), columnDefinition);

            UpgradeOperationUtil.executeSQL(sqls);
            if (!nullable)
            {
              // Non-nullable columns are recorded together with their initial value for test
              // tracking.
              UpgradeTestHelper.trackNonNullableColumnsCreatedWithDefault(BeforeUpgradeColumnImpl.this, initialValue);
            }


            // Only columns the datamodel knows are reported as created, but the table's cached
            // schema is invalidated in every case so later reads see the new column.
            if (getTable().getDatamodelTable() != null &&
              getDBColumn() != null)
            {
              UpgraderContext.getActiveContext().columnCreated(getDBColumn());
            }
            UpgraderContext.getActiveContext().getDatabaseSchema().invalidateTableSchemaDuringUpgrade(getTable().getName());
          }
        }
      }, UpgradeProfilerConstants.COLUMN_OPERATION, "createNonNullableWithDefault");
      // Set after the transaction completes; this also covers the branch where the column already
      // existed.
      setExists(true);
    }
    catch (RuntimeException e)
    {
      // A failure may leave the column created or not, so the cached flag is refreshed from the
      // database before the exception is rethrown.
      setExists(checkExistenceByLookingInDB(getName()));
      throw e;
    }
  }

  public IBeforeUpgradeColumn dropAllIndexes()
  {
    // Delegates to the shared implementation in BaseColumnImpl and returns this for chaining, as
    // dropStatisticsIfRequiredByDBMS and dropForeignKeyIfAny below also do.
    dropAllIndexesImpl();
    return this;
  }

  public IBeforeUpgradeColumn updateStatistics()
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        // Statistics statements are built for the whole datamodel table and only this column's
        // histogram statement is taken; a null statement means there is nothing to run, so the
        // call does nothing.
        DBStatisticsTableWrapper statisticsWrapper = DatabaseDependencies.getDatabase().getDBStatisticsSupport()
          .getUpdateStatisticsStatementsForJDBC(DatabaseDependencies.getDatabase().getSchemaName(),
            getTable().getDatamodelTable());

        String sql = statisticsWrapper.getHistogramStatement(getName());

        final ProfilerFrame frame = Profiler.peek();
        frame.setPropertyValue("TableName", getTable().getName());
        if (sql != null)
        {
          UpgradeOperationUtil.executeSQL(sql);
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "updateStatistics");
    return this;
  }

  public IBeforeUpgradeColumn dropStatisticsIfRequiredByDBMS()
  {
    dropStatisticsIfRequiredByDBMSImpl();
    return this;
  }

  public IBeforeUpgradeColumn dropForeignKeyIfAny()
  {
    dropForeignKeyIfAnyImpl();
    return this;
  }

  /**
   * Requires an existing table, an existing column and a datamodel column, and creates only the
   * missing indexes that include this column.
   */
  public IBeforeUpgradeColumn createAllIndexes()
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        Profiler.peek().setPropertyValue("TableName", getTable().getName());

        if (!getTable().exists())
        {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\"" +
            " does not exist");
        }
        if (!exists())
        {
          throw new SchemaTransformationException("Attempting to create indexes on column \"" +
            getName() + "\" that does not exist on table \"" +
            getTable().getName() + "\".");
        }

        AbstractTable abstractTable = getTable().getDatamodelTable();
        DBColumn dbColumnForThisColumn = getDBColumn();
        // Compares the live catalog schema with the datamodel table to find indexes absent from
        // the database, so an index already present is never recreated.
        TableSchema tableSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport().buildTableSchema(getTable().getName());
        Set<DBColumnBasedIndex> missingIndexes = new HashSet<DBColumnBasedIndex>(IndexUpgradeSupport.getAllMissingIndexes(tableSchema, abstractTable));

        if (dbColumnForThisColumn == null)
        {
          throw new SchemaTransformationException("Attempting to create indexes on column \"" +
            getName() + "\" on table \"" + getTable().getName() + "\", but column does not exist in datamodel");
        }

        // Of the datamodel's column-based indexes, only those both missing and covering this
        // column are created. Example: with I1(a,b) and I2(c) both missing, calling this on column
        // a creates only I1. Matching is by object identity against this column's DBColumn.
        DBColumnBasedIndex[] indexes = abstractTable.getColumnBasedIndexes();
        for (DBColumnBasedIndex index : indexes)
        {
          if( missingIndexes.contains( index ) )
          {
            boolean hasColumn = false;
            DBColumn[] dbColumns = index.getDBColumns();
            for (DBColumn dbColumn : dbColumns)
            {
              hasColumn |= (dbColumn == dbColumnForThisColumn);
            }
            if (hasColumn)
            {
              DatabaseDependencies.getDatabase().getDBDdlSupport()
                .createColumnBasedIndex(abstractTable, index, false);
              UpgraderContext.getActiveContext().indexCreated(index);
            }
          }
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "createAllIndexes");
    return this;
  }

  /**
   * Handles six cases in order. The same name is a no-op and a missing table throws. A present
   * source with an absent target is renamed, while both present or both absent throws. An absent
   * source with a present target is taken as a rename already done and is only logged, so a
   * repeated run passes.
   */
  public IBeforeUpgradeColumn rename(final String newColumnName)
  {
    ArgCheck.nonNull(newColumnName, "newColumnName");
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        Profiler.peek().setPropertyValue("TableName", _table.getName());
        if (getName().equals(newColumnName))
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to rename column \"" + getName() +
            "\" to itself; nothing to do.");
        }
        else if (!getTable().exists())
        {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" " +
            "does not exist");
        }
        else if (exists() && !getTable().getColumn(newColumnName).exists())
        {
          // Drop existing indexes first
          dropAllIndexes();

          // Indexes were dropped just above and are not recreated here; after the SQL,
          // setColumnName moves this object to the new key in the table's column map.
          String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport()
            .getRenameColumnSQL(getTable().getName(), getName(), newColumnName);
          UpgradeOperationUtil.executeSQL(sqls);
          setColumnName(newColumnName);
        }
        else if (exists() && getTable().getColumn(newColumnName).exists())
        {
          throw new SchemaTransformationException("Attempting to rename existing column \"" +
            getName() + "\" to another that already exists \"" + newColumnName +
            "\" on table \"" + getTable().getName() + "\".");
        }
        else if (!getTable().getColumn(newColumnName).exists())
        {
          throw new SchemaTransformationException("Attempting to rename a non-existent column: " + getName());
        }
        else
        {
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to rename a non-existent column \""
            + getName() + "\" to another that already exists \"" + newColumnName +
            "\" on table \"" + getTable().getName() + "\"; assuming nothing to do.");
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "rename");
    return this;
  }

  public IBeforeUpgradeColumn alterColumnTypeToMatchDatamodel()
  {
    // The type cache is cleared first so the comparison below reads the current database type
    // instead of a value cached earlier.
    _persistentTypeInDatabase = null;
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        Profiler.peek().setPropertyValue("TableName", _table.getName());
        if (!getTable().exists())
        {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist.");
        }
        if (!exists())
        {
          throw new SchemaTransformationException("Attempting to alter column \"" +
            getName() + "\" that does not exist on table \"" + getTable().getName() + "\".");
        }
        // Indexes and the foreign key are dropped even when the type already matches, so callers
        // should expect them gone after this call either way.
        AbstractTable abstractTable = getTable().getDatamodelTable();
        DBColumn dbColumn = getDBColumn();
        IDataType type = getDataType();

        dropAllIndexes();
        dropForeignKeyIfAny();

        if (!doesExistingColumnMatchDatamodelDatatype())
        {
          String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport()
            .createAlterColumnTypeSql(abstractTable, dbColumn, type);
          UpgradeOperationUtil.executeSQL(sqls);
          // After a successful ALTER the cache is set directly from the datamodel type, which
          // spares a catalog read on the next comparison.
          _persistentTypeInDatabase = new BeforeUpgradePersistentTypeRepresentation(type);
          UpgraderContext.getActiveContext().columnAltered(dbColumn);
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "alterColumnTypeToMatchDatamodel");
    return this;
  }


  /**
   * Acts only when the database column is NOT NULL. In that case it drops indexes and the foreign
   * key, alters the column, and then sets the cached nullability to true.
   */
  public IBeforeUpgradeColumn alterColumnToNullable()
  {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable()
    {
      public void run() throws Exception
      {
        Profiler.peek().setPropertyValue("TableName", _table.getName());
        if (!getTable().exists())
        {
          throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" does not exist.");
        }
        if (!exists())
        {
          throw new SchemaTransformationException("Attempting to alter column \"" +
            getName() + "\" that does not exist on table \"" + getTable().getName() + "\".");
        }
        AbstractTable abstractTable = getTable().getDatamodelTable();
        DBColumn dbColumn = getDBColumn();
        // Called for its side effects: it validates the table, column and metadata and loads
        // _nullableInDatabase. Its boolean result is not used.
        doesExistingColumnMatchDatamodelNullability();
        if (!_nullableInDatabase)
        {
          dropAllIndexes();
          dropForeignKeyIfAny();
          String[] sqls = DatabaseDependencies.getDatabase().getDBDdlSupport()
            .createAlterColumnNullabilitySql(abstractTable, dbColumn, true);
          UpgradeOperationUtil.executeSQL(sqls);
          _nullableInDatabase = true;
          UpgraderContext.getActiveContext().columnAltered(dbColumn);
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "alterColumnToNullable");
    return this;
  }

  /**
   * Determines if the existing column in the database matches the datamodel datatype.
   *
   * @return true if existing column and datamodel column types match, false otherwise
   * @throws gw.api.database.upgrade.SchemaTransformationException
   *          if the table or column does not exist, or if the column does not exist in the datamodel
   */
  public boolean doesExistingColumnMatchDatamodelDatatype()
  {
    // Each check throws rather than returning false, so a false result always means a real type
    // difference.
    if (!getTable().exists())
    {
      throw new SchemaTransformationException("Table \"" + getTable().getName() + "\" " + "does not exist");
    }
    if (!exists())
    {
      throw new SchemaTransformationException("Column \"" + getName() + "\" on table " +
        "\"" + getTable().getName() + "\" does not exist");
    }
    DBColumn dbColumn = getDBColumn();
    if (dbColumn == null)
    {
      throw new SchemaTransformationException("Column \"" + getName() + "\" on table " +
        "\"" + getTable().getName() + "\" does not have metadata.");
    }
    // The datamodel side is built from the DBColumn's datatype and the database side from the
    // catalog's JDBC type, length, precision and scale; equals on the two representations decides
    // the match.
    BeforeUpgradePersistentTypeRepresentation persistentTypeInDM = new BeforeUpgradePersistentTypeRepresentation(dbColumn.getDataType());
    BeforeUpgradePersistentTypeRepresentation persistentTypeInDB = getTypeRepresentationInDatabase();
    return persistentTypeInDM.equals(persistentTypeInDB);
  }

  /**
   * Determines if nullability of the existing column in the database matches the datamodel.
   *
   * @return true if existing column and datamodel column nullability match, false otherwise
   * @throws gw.api.database.upgrade.SchemaTransformationException
   *          if the table or column does not exist, or if the column does not exist in the datamodel
   */
  public boolean doesExistingColumnMatchDatamodelNullability()
  {
    // Reused for its checks and to load the cached database nullability; the datatype result
    // itself is discarded.
    doesExistingColumnMatchDatamodelDatatype();
    DBColumn dbColumn = getDBColumn();
    return _nullableInDatabase == dbColumn.isNullableInDatabase();
  }

  /**
   * Returns the type of the column in the database
   *
   * @return the type of the column in the database
   * @throws java.lang.IllegalArgumentException if the column does not exist in the database
   */
  BeforeUpgradePersistentTypeRepresentation getTypeRepresentationInDatabase()
  {
    // The frame pushed here is popped in finally, so the profiler stack stays balanced even when
    // the lookup throws.
    ProfilerFrame profilerFrame = Profiler.push(UpgradeProfilerConstants.COLUMN_OPERATION);
    try
    {
      profilerFrame.setPropertyValue("TableName", getTable().getName());

      if (!exists())
      {
        throw new IllegalArgumentException("Column \"" + getName() + "\" does not exist " +
          "and cannot be operated on with DML statements.");
      }
      // Type and nullability are loaded together on the first call, and again after
      // alterColumnTypeToMatchDatamodel clears the type.
      if (_persistentTypeInDatabase == null)
      {
        ColumnSchema columnSchema = null;
        // Prefers the upgrade context's cached schema; if the context, schema, table entry or
        // column entry is missing, a direct catalog query is used instead.
        if (UpgraderContext.getActiveContext() != null)
        {
          DatabaseSchema databaseSchema = UpgraderContext.getActiveContext().getDatabaseSchema();
          if (databaseSchema != null)
          {
            TableSchema tableSchema = databaseSchema.getTable(getTable().getName());
            if (tableSchema != null)
            {
              columnSchema = tableSchema.getColumnSchema(getName());
            }
          }
        }

        if (columnSchema == null)
        {
          columnSchema = DatabaseDependencies.getDatabase().getDBCatalogSupport()
            .getColumnSchema(getTable().getName(), getName());
        }
        // Neither source knew the column, even though exists() reported it.
        if (columnSchema == null)
        {
          throw new IllegalArgumentException("Column \"" + getName() + "\" does not exist " +
            "and cannot be operated on with DML statements.");
        }

        JdbcType jdbcType = JdbcType.valueOf(columnSchema.getJdbcType());
        _persistentTypeInDatabase = new BeforeUpgradePersistentTypeRepresentation(jdbcType,
          columnSchema.getLength(), columnSchema.getPrecision(), columnSchema.getScale());
        _nullableInDatabase = columnSchema.isNullable();
      }
      return _persistentTypeInDatabase;
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Determines whether the column is nullable in the database.
   *
   * @return true if the column is nullable in the database
   * @throws java.lang.IllegalArgumentException if the column does not exist in the database
   * @see #getTypeRepresentationInDatabase
   * @see #doesExistingColumnMatchDatamodelDatatype()
   */
  public boolean isNullableInDatabase()
  {
    // Called only to load the cache; a column missing from the database makes it throw
    // IllegalArgumentException.
    getTypeRepresentationInDatabase();
    return _nullableInDatabase;
  }

  /**
   * Determines whether this column and another column have the same type in the database.
   *
   * @param otherColumn a column to compare
   * @return true if two columns have the same persistent type
   * @throws java.lang.IllegalArgumentException if either of the columns does not exist in the database
   */
  public boolean hasSamePersistentType(IBeforeUpgradeReadOnlyColumn otherColumn)
  {
    // The cast requires the other column to be this implementation; each side loads its own cached
    // type before the two are compared with equals.
    BeforeUpgradeColumnImpl otherColumnImpl = (BeforeUpgradeColumnImpl) otherColumn;
    return getTypeRepresentationInDatabase().equals(otherColumnImpl.getTypeRepresentationInDatabase());
  }
}
