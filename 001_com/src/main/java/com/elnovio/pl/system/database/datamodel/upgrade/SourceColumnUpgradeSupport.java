/*
 * Checks one data-model column against its counterpart in the database schema and records what the
 * upgrade must do for it. checkAndClassifyColumn first rejects changes the upgrader cannot make by
 * throwing UpgradeException with a message for the user. These cover incompatible types, length or
 * nullability changes the DBMS cannot alter, tightening to non-null while NULLs exist and no
 * default is set, and adding a non-null column that cannot be filled. It then calls
 * classifyColumn, which registers this object in the ColumnChanges lists for new, length-changing,
 * nullability-changing or denorm-refresh columns. The ColumnChanges argument supplies the table
 * schema that both methods read.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.exception.UpgradeException;

/**
 * Upgrade support for {@link SourceColumn}.
 */
public class SourceColumnUpgradeSupport {

  private SourceColumn _sourceColumn;

  public SourceColumnUpgradeSupport(SourceColumn sourceColumn) {
    _sourceColumn = sourceColumn;
  }

  SourceColumn getSourceColumn() {
    return _sourceColumn;
  }

  /**
   * Requires columnChanges to hold the schema of an existing table, since getColumnSchema is
   * called on it without a null check; a column missing from that schema is treated as new.
   */
  void checkAndClassifyColumn(ColumnChanges columnChanges, boolean updateAllDenormColumns) {
    DBCatalogSupport dbCatalogSupport = getDBCatalogSupport();

    String tableName = _sourceColumn.getTable().getName();
    TableSchema tableSchema = columnChanges.getTableSchema();
    ColumnSchema columnSchema = tableSchema.getColumnSchema(_sourceColumn.getName());
    boolean columnExists = (columnSchema != null);

    if (columnExists) {
      // If it exists, we need to figure out if we can update it.
      if (!dbCatalogSupport.areColumnTypesAlterCompatible(columnSchema, _sourceColumn)) {

        // The message lists database and data-model attributes in separate blocks, each on its own
        // line and holding only the attributes that apply.
        StringBuffer dbSB = new StringBuffer();
        dbSB.append("\r\nDatabase: datatype: ").append(columnSchema.getDataType());
        if (columnSchema.hasLength()) {
          dbSB.append(", length: ").append(columnSchema.getLength());
        }
        if (columnSchema.hasPrecision()) {
          dbSB.append(", precision: ").append(columnSchema.getPrecision());
        }
        if (columnSchema.hasScale()) {
          dbSB.append(", scale: ").append(columnSchema.getScale());
        }

        StringBuffer dmSB = new StringBuffer();
        dmSB.append("\r\nData model: datatype: ").append(_sourceColumn.getDataType());
        if (_sourceColumn.getDataType().asPersistentDataType().hasLength()) {
          dmSB.append(", length: ").append(_sourceColumn.getDataType().asPersistentDataType().getLength());
        }
        // On the data-model side, precision and scale are shown only for decimal-based types.
        if (_sourceColumn.getDataType().asPersistentDataType().isDecimalBased()) {
          dmSB.append(", precision: ").append(_sourceColumn.getDataType().asPersistentDataType().getPrecision());
        }
        if (_sourceColumn.getDataType().asPersistentDataType().isDecimalBased()) {
          dmSB.append(", scale: ").append(_sourceColumn.getDataType().asPersistentDataType().getScale());
        }

        throw new UpgradeException(
            "Column type mismatch for " + tableName + '.' + _sourceColumn.getName() + "."
                + "\r\n" + dbSB.toString()
                + "\r\n" + dmSB.toString()
                + "\r\nAltering the datatype, precision or scale of an existing column is not yet supported. "
                + "To continue, you must drop your database and re-run the upgrader."
        );
      }
      else if (columnSchema.columnLengthMismatch(_sourceColumn.getDataType())
          && !dbCatalogSupport.supportsAlteringColumnLength()) {
        // Reached only when the types are compatible: a length difference is fatal just when the
        // DBMS cannot alter column length, and otherwise classifyColumn records it.
        throw new UpgradeException(
            "Column type mismatch for " + tableName + '.' + _sourceColumn.getName() + "."
                + "\r\nAltering the length of an existing column is not yet supported. "
                + "To continue, you must drop your database and re-run the upgrader."
        );
      } else if (columnSchema.isNullable() != _sourceColumn.isNullableInDatabase()) {
        // Nullability differences in either direction land here; only nullable to non-nullable
        // without a default needs the existing rows checked.
        if (!dbCatalogSupport.supportsAlteringColumnNullability()) {
          throw new UpgradeException(
              "Nullability mismatch for " + tableName + '.' + _sourceColumn.getName() + "."
                  + "\r\nAltering the nullability of an existing column is not yet supported. "
                  + "To continue, you must drop your database and re-run the upgrader."
          );
        } else if (columnSchema.isNullable() && (_sourceColumn.getDefaultValue() == null)) {
          // Counts rows that would break the new NOT NULL rule; a single such row is enough to
          // stop the upgrade.
          Integer numNulls = getDatabase().selectInteger("SELECT COUNT(*) FROM " + _sourceColumn.getTable().getName() + " WHERE " + _sourceColumn.getName() + " IS NULL");

          if (numNulls.intValue() > 0) {
            throw new UpgradeException("Cannot make " + _sourceColumn.getTable().getName() + '.' + _sourceColumn.getName() + " non-nullable because there are existing NULL values and no DEFAULT value is specified.");
          }
        }
      }
    } else {
      // a new column may only be added if nothing prevents it
      String reason = canColumnBeAddedToExistingTable();
      // A null reason means the column can be added.
      if (reason != null) {
        throw new UpgradeException("Can't add non-nullable column " + _sourceColumn.getName() + " to existing table " + tableName + " because " + reason + ".");
      }
    }

    // Runs only when none of the checks above threw.
    classifyColumn(columnChanges, updateAllDenormColumns);
  }

  /**
   * Records without validating, so calling this directly skips the checks. A column can land in
   * several lists, for example both changing length and changing nullability; denorm columns are
   * listed only when updatingAllDenormColumns is true and the column already exists.
   */
  void classifyColumn(ColumnChanges columnChanges, boolean updatingAllDenormColumns) {
    TableSchema tableSchema = columnChanges.getTableSchema();
    ColumnSchema columnSchema = tableSchema.getColumnSchema(_sourceColumn.getName());
    boolean columnExists = (columnSchema != null);

    // Record which kinds of changes the column needs
    if (columnExists) {
      if (columnSchema.columnLengthMismatch(_sourceColumn.getDataType())) {
        columnChanges.addChangingLengthColumn(this);
      }
      if (columnSchema.isNullable() != _sourceColumn.isNullableInDatabase()) {
        columnChanges.addChangingNullabilityColumn(this);
      }
      if (_sourceColumn.isDenormColumn() && updatingAllDenormColumns) {
        columnChanges.addDenormColumnsNeedingUpdating(this);
      }
    } else {
      columnChanges.addNewColumn(this);
    }
  }

  /**
   * Test to see if a new column can be added to an existing table.
   *
   * @return null if the column will not cause any issues, or a textual reason why it can't be added.
   */
  private String canColumnBeAddedToExistingTable() {
    // The branches are tried in order, so the row count is read only for a non-null, non-denorm
    // column without a default on a DBMS that can alter nullability. Example: a non-null column
    // with a default on such a DBMS returns null.
    String reason = null;
    if (_sourceColumn.isNullableInDatabase()) {
      // nullable columns are ok to add
    } else if (!getDBCatalogSupport().supportsAlteringColumnNullability()) {
      reason = "the DBMS does not support the altering of the nullability of a column";
    } else if (_sourceColumn.getDefaultValue() != null) {
      // column with default value is ok to add.
    } else if (_sourceColumn.isDenormColumn()) {
      // denorm column is ok to add.
    } else if (_sourceColumn.getTable().getRowCount() == 0) {
      // table is empty.
    } else {
      // non-null columns with no default value and pre-existing rows
      reason = "the column does not have a default value and the table is not empty";
    }
    return reason;
  }


  //============================================================================
  // Utility Methods
  //============================================================================

  private Database getDatabase() {
    // Looked up on each call rather than cached, so whatever database DatabaseDependencies
    // currently returns is used.
    return DatabaseDependencies.getDatabase();
  }

  private DBCatalogSupport getDBCatalogSupport() {
    return getDatabase().getDBCatalogSupport();
  }

}
