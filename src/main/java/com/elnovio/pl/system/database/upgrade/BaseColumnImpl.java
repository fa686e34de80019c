package com.elnovio.pl.system.database.upgrade;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.SchemaTransformationException;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.pl.util.Assert;

import java.util.List;

import typekey.UpgradeExecutionTimeType;

/**
 * Base implementation of the column operations common to the different SQL plumbing modes.
 *
 */
abstract class BaseColumnImpl {

  // My Table
  protected final BaseTableImpl _table;

  // This caches whether the column exists in the dictionary. Null indicates we haven't yet looked in the dictionary.
  protected Boolean _exists;

  // Our name. Mutable because of rename ops.
  private String _columnName;

  protected BaseColumnImpl(BaseTableImpl table, String columnName) {
    _columnName = columnName;
    _table = table;
  }

  public final String getName() {
    return _columnName;
  }

  /**
   * Internal method to set a new name on the column object. Do not call this directly, its called by the column renamer obj
   */
  protected void setColumnName(String columnName) {
    // The context is told the rename while _columnName still holds the old name. The cached
    // existence is then rechecked, since it described the old name.
    UpgraderContext.getActiveContext().columnRenamed(_table.getName(), _columnName, columnName);
    _columnName = columnName;
    setExists(checkExistenceByLookingInDB(columnName));// check whether new name is exists in DB
  }

  /**
   * The first answer is cached until setExists replaces it. With no active context the database is
   * always queried.
   */
  public final boolean exists() {
    if (_exists == null) {
      // During the execute-steps phase the column is assumed to exist
      if (UpgraderContext.getActiveContext() == null
          || UpgraderContext.getActiveContext().getPhase() != UpgradeExecutionTimeType.TC_EXECUTESTEPS) {
        _exists = checkExistenceByLookingInDB(_columnName);
      } else {
        _exists = true;
      }
    }
    return _exists;
  }

  /**
   * Unlike getDBColumn, this returns false rather than throwing when the table has no metadata.
   */
  public final boolean existsInDatamodel() {
    // check the table data model, if it is available to ensure the column is there
    AbstractTable dmTable = _table.getDatamodelTable();
    return dmTable != null && dmTable.getDBColumn(getName()) != null;
  }

  /**
   * Puts the existence flag into our cache.
   */
  final void setExists(Boolean exists) {
    _exists = exists;
  }

  /**
   * This is a helper method to see if the column really does exist. The return of this method is never cached (can be by callers).
   */
  protected final boolean checkExistenceByLookingInDB(final String columnName) {
    // A one-element array is used because the lambda cannot assign a captured local variable.
    final boolean[] exists = new boolean[1];
    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      exists[0] = DatabaseDependencies.getDatabase().getDBCatalogSupport().columnExists(_table.getName(), columnName);
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "exists", true);
    return exists[0];
  }

  /**
   * Get this column from the table's associated database table schema. Return <code>null</code> if the schema does not
   * include the specified column.
   *
   * @return A <code>DBColumn</code> instance describing this column.
   */
  protected final DBColumn getDBColumn() {
    final AbstractTable tableDataModel = _table.getDatamodelTable();
    if (tableDataModel == null) {
      throw new SchemaTransformationException("Table " + _table.getName() + " does not have metadata.");
    }
    // Returns null when the table metadata lacks this column, and throws when the table has none
    // at all.
    return tableDataModel.getDBColumn(this.getName());
  }

  public final IDataType getDataType() {
    final DBColumn dbColumn = this.getDBColumn();
    if (dbColumn == null) {
      throw new SchemaTransformationException("Column " + this.getName() + " on table " + _table.getName()
          + " does not have metadata.");
    }
    return dbColumn.getDataType();
  }

  /**
   * Drop this column implementation.
   */
  protected final void dropImpl() {
    try {
      UpgradeOperationUtil.executeInTransaction(() -> {
        // The drop is recorded in the context inside the same transaction, before any SQL runs.
        UpgraderContext.getActiveContext().columnDropped(_table.getName(), this.getName());

        Profiler.peek().setPropertyValue("TableName", _table.getName());
        // The default is removed before the column itself is dropped.
        DatabaseDependencies.getDatabase().getDBDdlSupport().dropDefaultIfSQLServer(_table.getName(), this.getName());
        UpgradeOperationUtil.executeSQL(DatabaseDependencies.getDatabase().getDBDdlSupport().getDropColumnSQL(_table.getName(), this.getName()));
      }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropImpl");
      // set the internal existence flag to false
      setExists(false);
    } catch (RuntimeException e) {
      // if the drop column was not successful, check by looking in the DB whether the column still exists
      setExists(checkExistenceByLookingInDB(this.getName()));
      // After a failure the real state is unknown, so the cache is refreshed from the database
      // before the exception is rethrown.
      throw e;
    }
  }

  /**
   * Clean drop this column implementation.
   */
  protected final void cleanDropImpl() {
    try {
      UpgradeOperationUtil.executeInTransaction(() -> {
        UpgraderContext.getActiveContext().columnDropped(_table.getName(), this.getName());

        Profiler.peek().setPropertyValue("TableName", _table.getName());
        // This SQL takes no table or column name. When it is null, nothing runs, yet the column is
        // still recorded as dropped and flagged as not existing.
        final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getCleanDropColumnSQL();
        // executing clean drop is database specific. If it is not available for one of the DB, do nothing.
        if (sql != null) {
          UpgradeOperationUtil.executeSQL(sql);
        }
      }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropImpl");
      // set the internal existence flag to false
      setExists(false);
    } catch (RuntimeException e) {
      // if the clean drop column was not successful, check by looking in the DB whether the column still exists
      setExists(checkExistenceByLookingInDB(this.getName()));
      throw e;
    }
  }

  /**
   * Deletes all indexes that include this column. Throws {@link SchemaTransformationException} if
   * the table doesn't exist when performing operation; does nothing if the column doesn't exist.
   */
  protected final void dropAllIndexesImpl() {
    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      // A missing table is an error, while a missing column is only logged.
      if (!_table.exists()) {
        throw new SchemaTransformationException("Table " + _table.getName() + " does not exist");
      }
      if (!exists()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to drop indexes on column " + getName() + " that does not exist on table "
            + _table.getName() + "; nothing to do.");
      } else {
        // Drop the foreign key first if the database requires a backing index for it
        if (DatabaseDependencies.getDatabase().getDBCatalogSupport().isBackingIndexRequiredForConstraint()) {
          // When a constraint needs a backing index, that index cannot go while the foreign key
          // remains, so the key is dropped first.
          dropForeignKeyIfAnyImpl();
        }
        final ColumnBasedIndexSchema[] indexes = DatabaseDependencies.getDatabase().getDBCatalogSupport()
            .getColumnBasedIndexesWhichIncludeColumn(_table.getName(), getName());
        for (final ColumnBasedIndexSchema index : indexes) {
          DatabaseDependencies.getDatabase().getDBDdlSupport().dropIndex(_table.getName(), index);
          // Each dropped index is reported to the context so its view matches the database.
          UpgraderContext.getActiveContext().indexDropped(_table.getName(), index.getName());
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropAllIndexesImpl");
  }


  /**
   * Delete the foreign key on this column, if any.
   */
  protected final void dropForeignKeyIfAnyImpl() {

    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      if (!_table.exists()) {
        throw new SchemaTransformationException("Table " + _table.getName() + " does not exist");
      }
      if (!exists()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to drop foreign key on column " + getName() + " that does not exist on table "
            + _table.getName() + "; nothing to do.");
      } else {
        final PreparedSelectStatementHandler pssh = DatabaseDependencies.getDatabase().getDBCatalogSupport()
            .getForeignKeyConstraintNamePSSH(_table.getName(), getName());
        final List<Object[]> results = DatabaseDependencies.getDatabaseAccessor()
            .read(new GWJdbcType[] { GWJdbcType.VARCHAR }, pssh);
        // There should be only one, or none at all.
        if (results.size() != 0) {
          // Assert.check passes on null and fails with the message otherwise. More than one row is
          // an error, and only the first row is used.
          Assert.check(results.size() == 1 ? null : "Got " + results.size() + " rows for " + pssh.getSqlStatementText());
          final Object[] row = results.get(0);
          final String fkName = (String) row[0];
          final String sql = DatabaseDependencies.getDatabase().getDBDdlSupport().getDropForeignKeyByFKNameSQL(_table.getName(), fkName);
          UpgradeOperationUtil.executeSQL(sql);
        }
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropForeignKeyIfAnyImpl");
  }

  /**
   * Drop the database statistics for the specific column, if the DBMS requires it before dropping or altering the column.
   */

  protected final void dropStatisticsIfRequiredByDBMSImpl() {

    UpgradeOperationUtil.executeInTransaction(() -> {
      Profiler.peek().setPropertyValue("TableName", _table.getName());
      if (!_table.exists()) {
        throw new SchemaTransformationException("Table " + _table.getName() + " does not exist");
      }
      if (!exists()) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.info("Attempting to drop statistics on column " + getName() + " that does not exist on table "
            + _table.getName() + "; nothing to do.");
      } else {
        final String[] dropStatisticsStatements = DatabaseDependencies.getDatabase().getDBDdlSupport()
            .getDropStatisticsStatementsForDropOrAlterColumn(_table.getName(), getName());
        // Every statement returned for this column is run.
        UpgradeOperationUtil.executeSQL(dropStatisticsStatements);
      }
    }, UpgradeProfilerConstants.COLUMN_OPERATION, "dropStatisticsIfRequiredByDBMSImpl");
  }

}
