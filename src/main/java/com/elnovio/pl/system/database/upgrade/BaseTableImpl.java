package com.elnovio.pl.system.database.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for upgrade-time table handles: keeps the table name, a cached existence flag and a
 * cached datamodel table, and runs the drop operations each in its own profiled transaction.
 */
abstract class BaseTableImpl {

  private String _tableNameWithPrefix;


  /**
   * Used to back the exists() call.  Lazy initialized, can be explicitly set via method calls.
   */
  protected Boolean _exists;

  protected AbstractTable _datamodelTable;


//-------------------------------------------------------------------------------------------------
// Constructor

  protected BaseTableImpl(final String tableNameWithPrefix) {
    // With no active upgrader context, the name is kept exactly as given.
    if (UpgraderContext.getActiveContext() == null) {
      // No active upgrader context, so the given name is used as is.
      _tableNameWithPrefix = tableNameWithPrefix;
    } else {
      final AbstractTable abstractTable = UpgraderContext.getActiveContext().getDatamodelTable(tableNameWithPrefix); // use the datamodel's spelling of the table name, if it knows the table
      if (abstractTable == null) {
        _tableNameWithPrefix = tableNameWithPrefix;
      } else {
        _tableNameWithPrefix = abstractTable.getName();
      }
    }
  }


//-------------------------------------------------------------------------------------------------
// Methods

  public final String getName() {
    return _tableNameWithPrefix;
  }



  /**
   * Renames this table and, if it is known to exist, informs the upgrader context of the change.
   * @param tableNameWithPrefix
   */
  protected void setTableName(final String tableNameWithPrefix) {
    // Only a flag known to be TRUE reports to the context; null (not yet looked up) or FALSE just
    // changes the name.
    if (_exists==Boolean.TRUE) {
      // The prefix test is case-insensitive and applies to the current (old) name, not the new
      // one.
      if (_tableNameWithPrefix.toLowerCase().startsWith(SchemaConstants.getConstants().getTempTablePrefixWith_().toLowerCase())) {
        // Renaming a temp table to the real table name: instead of reporting a rename, inform the context
        // that the real table has been created.
        final AbstractTable abstractTable = getDatamodelTable();
        // If the datamodel does not know the table, nothing is reported.
        if (abstractTable != null) {
          UpgraderContext.getActiveContext().tableCreated(abstractTable);
        }
      } else {
        UpgraderContext.getActiveContext().tableRenamed(_tableNameWithPrefix, tableNameWithPrefix);
      }
    }
    // Assigned last because the reports above need the old name.
    _tableNameWithPrefix = tableNameWithPrefix;
  }

  public final boolean exists() {
    if (_exists==null) {
      // The first lookup is cached; later calls never query again until setExists, dropImpl or a
      // caller resets it. A rename keeps the cached value.
      _exists = checkExistenceByLookingInDB(_tableNameWithPrefix);
    }
    return _exists;
  }


  public final boolean existsInDatamodel() {
    return getDatamodelTable() != null;
  }


  /**
   * Allows the exists flag to be forced manually.
   * @param exists
   */
  final void setExists(final Boolean exists) {
    _exists = exists;
  }


  /**
   * Checks in the database catalog whether the given table exists.
   * @param tableNameWithPrefix
   * @return
   */
  protected static boolean checkExistenceByLookingInDB(final String tableNameWithPrefix) {
    // A one-element array lets the anonymous runnable hand its result back, since it cannot assign
    // a captured local.
    final boolean[] exists = new boolean[1];
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      @Override
      public void run() throws Exception {
        Profiler.peek().setPropertyValue("TableName", tableNameWithPrefix);
        exists[0] = DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(tableNameWithPrefix);
      }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "exists", true);
    return exists[0];
  }


  /**
   * Blindly assumes that this drop operation should succeed - to prevent every single operation from having to query if this table exists, etc.
   */
  protected final void dropImpl() {
    try {
      UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
        public void run() throws Exception {
          Profiler.peek().setPropertyValue("TableName", _tableNameWithPrefix);
          // Referencing foreign keys go first so the drop is not blocked by them.
          dropAllFKsToMeImpl();
          final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropTableSQL(_tableNameWithPrefix);
          UpgradeOperationUtil.executeSQL(sql);
          // The context hears of the drop only after the SQL has run without throwing.
          UpgraderContext.getActiveContext().tableDropped(_tableNameWithPrefix);
        }
      }, UpgradeProfilerConstants.TABLE_OPERATION, "dropImpl");

      // Marked absent only once the whole transaction has returned normally.
      _exists = false;
    } catch (RuntimeException e) {
      // The drop may or may not have happened, so find out from the database before rethrowing.
      _exists = checkExistenceByLookingInDB(getName());
      throw e;
    }
  }


  /**
   * Drops the primary key of this table, along with all foreign keys referencing this table, if it has a primary key.
   */
  protected final void dropPrimaryKeyImpl() {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      public void run() throws Exception {
        // A table without a primary key is left unchanged, including any foreign keys pointing at
        // it.
        final String pkeyName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(_tableNameWithPrefix);
        Profiler.peek().setPropertyValue("TableName", _tableNameWithPrefix);
        if (pkeyName!=null) {
          // Foreign keys that reference this table are dropped before the key they depend on.
          dropAllFKsToMeImpl();
          final String sql = DatabaseDependencies.getDatabase().getDBCatalogSupport().getDropPrimaryKeySQL(_tableNameWithPrefix);
          UpgradeOperationUtil.executeSQL(sql);
        }
      }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropPrimaryKeyImpl");
  }


  /**
   * Drops all foreign keys referencing this table, if this table has a primary key.
   */
  protected final void dropAllFKsToMeImpl() {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      public void run() throws Exception {
        Profiler.peek().setPropertyValue("TableName", _tableNameWithPrefix);
        final String pkeyName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(_tableNameWithPrefix);
        // Without a primary key on this table, no statements are run.
        if (pkeyName!=null) {
          final String[] sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropReferencingForeignKeysSQL(_tableNameWithPrefix);
          UpgradeOperationUtil.executeSQL(sql);
        }
      }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropAllFKsToMeImpl");
  }


  /**
   * Drops all foreign keys of this table, if this table has a primary key.
   */
  protected final void dropAllFKsImpl() {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      public void run() throws Exception {
        Profiler.peek().setPropertyValue("TableName", _tableNameWithPrefix);
        final String pkeyName = DatabaseDependencies.getDatabase().getDBCatalogSupport().getPrimaryKeyName(_tableNameWithPrefix);
        // The gate is this table's own primary key, so a table without one keeps all its foreign
        // keys.
        if (pkeyName!=null) {
          final String[] sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropAllForeignKeysSQL(_tableNameWithPrefix);
          UpgradeOperationUtil.executeSQL(sql);
        }
      }
    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropAllFKsImpl");
  }



  /**
   * Drops those of the given columns that exist, together with their indexes, foreign keys and statistics.
   */
  protected final void dropColumnsImpl(final BaseColumnImpl... columns) {
    UpgradeOperationUtil.executeInTransaction(new GWRunnable() {
      public void run() throws Exception {
        final List<String> columnNames = new ArrayList<String>(columns.length);
        Profiler.peek().setPropertyValue("TableName", _tableNameWithPrefix);

        final List<BaseColumnImpl> columnsToDrop = new ArrayList<BaseColumnImpl>(columns.length);
        for (BaseColumnImpl column : columns) {
          // Columns that do not exist are skipped. Indexes, foreign keys and statistics are
          // removed before the column itself.
          if (column.exists()) {
            column.dropAllIndexesImpl();
            column.dropForeignKeyIfAnyImpl();
            column.dropStatisticsIfRequiredByDBMSImpl();
            columnNames.add(column.getName());
            columnsToDrop.add(column);
          }
        }

        // Reached when no column exists, or when none were passed. Then only a log line is written
        // and no SQL runs.
        if (columnNames.isEmpty()) {
          StringBuilder builder = new StringBuilder();
          boolean first = true;
          for (BaseColumnImpl column : columns) {
            if (first) {
              first = false;
            } else {
              builder.append(", ");
            }
            builder.append(column.getName());
          }
          PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("None of the columns exist to be dropped: " + builder.toString());
        } else {
          try {
            // All existing columns are dropped in one statement.
            UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropColumnsSQL(getName(), columnNames));

            for (BaseColumnImpl column : columnsToDrop) {
              // Only BeforeUpgradeColumnImpl drops are reported to the upgrader context.
              if (column instanceof BeforeUpgradeColumnImpl) {
                UpgraderContext.getActiveContext().columnDropped(getName(), column.getName());
              }

              column.setExists(Boolean.FALSE);
            }
          } catch (RuntimeException e) {
            // Unlike dropImpl, the database is not asked again; every column in the statement is
            // marked absent before rethrowing.
            for (BaseColumnImpl column : columnsToDrop) {
              column.setExists(false);
            }

            throw e;
          }

        }
      }

    }, UpgradeProfilerConstants.TABLE_OPERATION, "dropColumnsImpl");
  }

  public final AbstractTable getDatamodelTable() {
    // A null result is not cached, so the lookup repeats on each call while the datamodel does not
    // know the name. A found table stays cached after a rename.
    if (_datamodelTable == null) {
      _datamodelTable = UpgraderContext.getActiveContext().getDatamodelTable(getName());
    }

    return _datamodelTable;
  }
}
