/*
 * Compares one data-model column with its counterpart in the existing database schema and records
 * what the upgrade must do with it. checkAndClassifyColumn first rejects changes it cannot perform
 * by throwing UpgradeException. These are incompatible type changes, making a column that holds
 * NULLs non-nullable without a default, and adding a non-nullable column with no default to a
 * populated table. It then calls classifyColumn. That method registers this support object in the
 * given ColumnChanges as a new column or as one needing datatype, length, nullability or denorm
 * work, and may add statistics steps.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.UpgradeException;

import entity.Editable;

import gw.datatype.IDataType;

public class SourceColumnUpgradeSupport {

  private final SourceColumn _sourceColumn;

  public SourceColumnUpgradeSupport(SourceColumn sourceColumn) {
    _sourceColumn = sourceColumn;
  }

  SourceColumn getSourceColumn() {
    return _sourceColumn;
  }

  /**
   * Validation runs first, so a column that throws is never registered in columnChanges. The flag
   * is passed through to classifyColumn, where true forces recomputation of every denorm column.
   */
  void checkAndClassifyColumn(ColumnChanges columnChanges, boolean updateAllDenormColumns) {
    DBCatalogSupport dbCatalogSupport = getDBCatalogSupport();
    String tableName = _sourceColumn.getTable().getName();
    TableSchema tableSchema = columnChanges.getTableSchema();
    ColumnSchema columnSchema = tableSchema.getColumnSchema(_sourceColumn.getName());
    boolean columnExists = columnSchema != null;
    if (columnExists) {
      // This is checked before nullability. The message lists datatype plus any length, precision
      // and scale from both the database and the model, so the whole mismatch is shown when the
      // upgrade stops.
      if (!dbCatalogSupport.areColumnTypesAlterCompatible(columnSchema, _sourceColumn)) {
        StringBuilder dbSB = new StringBuilder();
        dbSB.append("\r\nDatabase: datatype: ").append(columnSchema.getDataType()); // TODO - create user-friendly names!
        if (columnSchema.hasLength()) {
          dbSB.append(", length: ").append(columnSchema.getLength());
        }
        if (columnSchema.hasPrecision()) {
          dbSB.append(", precision: ").append(columnSchema.getPrecision());
        }
        if (columnSchema.hasScale()) {
          dbSB.append(", scale: ").append(columnSchema.getScale());
        }

        StringBuilder dmSB = new StringBuilder();
        dmSB.append("\r\nData model: datatype: ").append(_sourceColumn.getDataType());
        if (_sourceColumn.getDataType().asPersistentDataType().isCharacterBased()) {
          dmSB.append(", length: ").append(_sourceColumn.getDataType().asPersistentDataType().getLength());
        }
        if (_sourceColumn.getDataType().asPersistentDataType().isDecimalBased()) {
          dmSB.append(", precision: ").append(_sourceColumn.getDataType().asPersistentDataType().getPrecision());
        }
        if (_sourceColumn.getDataType().asPersistentDataType().isDecimalBased()) {
          dmSB.append(", scale: ").append(_sourceColumn.getDataType().asPersistentDataType().getScale());
        }
        throw new UpgradeException("Column type mismatch for "
            + tableName + '.' + _sourceColumn.getName() + ".\r\n" + dbSB.toString() + "\r\n"
            + dmSB.toString() + "\r\n"
            + "Altering the datatype, or decreasing (precision - scale) or scale of an existing column is not supported. "
            + "To continue, you must drop your database and re-run the upgrader. or write a version trigger.");
      } else if (columnSchema.isNullable() != _sourceColumn.isNullableInDatabase() && columnSchema.isNullable()) {
        // Reached only when the database column is nullable and the model column is not. A default
        // value can fill existing NULLs, so the NULL count query runs only when there is no
        // default. One or more NULLs then aborts the upgrade.
        Object defaultValue = getDefaultValue(_sourceColumn);
        if (defaultValue == null) {
          Integer numNulls = DatabaseDependencies.getDatabaseAccessor().selectInteger(
              "SELECT COUNT(*) FROM " + _sourceColumn.getTable().getName() + " WHERE " + _sourceColumn.getName() + " IS NULL");
          if (numNulls.intValue() > 0) {
            throw new UpgradeException("Cannot make "
                + _sourceColumn.getTable().getName() + '.' + _sourceColumn.getName()
                + " non-nullable because there are existing NULL values and no DEFAULT value is specified.");
          }
        }
      }

    } else { // column does not already exist.
      //check here whether this column should be there.
      String reason = canColumnBeAddedToExistingTable();
      // A non-null reason means the rows already in the table could not be given a value for the
      // new column.
      if (reason != null) {
        throw new UpgradeException("Can't add non-nullable column " + _sourceColumn.getName()
            + " to existing table " + tableName + " because " + reason + ".");
      }
    }
    classifyColumn(columnChanges, updateAllDenormColumns);
  }

  /**
   * Resolves the value used to fill existing rows. For an editable root table, createtime and
   * updatetime get the upgrade start time, and createuser and updateuser get the system services
   * user ID. Every other column, and any table with no root metadata, falls back to the column's
   * declared default, which may be null.
   */
  static Object getDefaultValue(final SourceColumn sourceColumn) {
    // For editable bean columns, createtime/updatetime default to the upgrade start time
    // and createuser/updateuser default to the system services user.
    TableMetadata tableMetadata = DatabaseDependencies.getTableMetadataFactory().getRootTypeForTableName(sourceColumn.getTable().getName());
    if (tableMetadata != null && tableMetadata.getType().isEditable()) {
      String columnName = sourceColumn.getName();
      if (columnName.equals(Editable.CREATETIME_DYNPROP.getColumnName()) || columnName.equals(Editable.UPDATETIME_DYNPROP.getColumnName())) {
        return UpgraderContext.getActiveContext().getInstrumentation().getUpgradeStartTime(); // Java-based date
      } else if (columnName.equals(Editable.CREATEUSER_DYNPROP.getColumnName()) || columnName.equals(Editable.UPDATEUSER_DYNPROP.getColumnName())) {
        return PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
      }
    }
    return sourceColumn.getDefaultValue();
  }

  /**
   * Re-reads the column schema and adds this object to every change list that applies, so one
   * column can land in several lists, e.g. both length and nullability. A column absent from the
   * schema is only recorded as new.
   */
  private void classifyColumn(ColumnChanges columnChanges, boolean updatingAllDenormColumns) {
    TableSchema tableSchema = columnChanges.getTableSchema();
    ColumnSchema columnSchema = tableSchema.getColumnSchema(_sourceColumn.getName());
    boolean columnExists = columnSchema != null;
    if (columnExists) {
      if (getDBCatalogSupport().areColumnTypesAlterRequired(columnSchema, _sourceColumn)) {
        columnChanges.addChangingDatatypeColumn(this);
      }
      IDataType sourceColumnDataType = _sourceColumn.getDataType();
      if (columnSchema.columnLengthMismatch(sourceColumnDataType)) {
        // TODO - no need to alter length downward.  Perhaps we should record a warning
        if (!_sourceColumn.isDenorm() || columnSchema.getLength() <= sourceColumnDataType.asPersistentDataType().getLength()) {
          columnChanges.addChangingLengthColumn(this);
        }
      }

      if (columnSchema.isNullable() != _sourceColumn.isNullableInDatabase()) {
        columnChanges.addChangingNullabilityColumn(this);
      }

      DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
      // In order to recompute denorm columns correctly we have to at least make sure they are computed after altering column length
      if (_sourceColumn.isDenorm()) {
        // in case the algorithm changed we have to recompute denorms
        if (updatingAllDenormColumns) {
          columnChanges.addDenormColumnsNeedingUpdating(this);
        }
        // if upgraded to use column collation, we have to update denorms as well
        else if (_sourceColumn.requiresLinguisticTransform() &&
            dbLinguisticSearchSupport.usesColumnCollationForDenorm() &&
            !columnSchema.getCollation().equals(dbLinguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName())) {
          columnChanges.addDenormColumnNeedingUpdatedCollation(this);
        }
      }

      // UPDATE STATISTICS
      if (StatisticsUpgradeSupport.shouldUpdateStatistics(_sourceColumn.getTable())) {
        // A null histogram flag skips the whole histogram comparison for this column.
        if (columnSchema.hasHistogram() != null) {
          final boolean shouldHaveHistogram = StatisticsUpgradeSupport.shouldColumnHaveHistogram(_sourceColumn);
          if (columnSchema.hasHistogram().booleanValue() != shouldHaveHistogram) {
            if (shouldHaveHistogram) {
              // Can't do this because oracle doesn't support it for spatial types!!
              boolean isSpatial = (PLDataTypes.spatialpoint().equals(_sourceColumn.getDataType()) ||
                  PLDataTypes.spatialpolygon().equals(_sourceColumn.getDataType()));
              // Spatial point and polygon columns never get a step to add histogram statistics,
              // per the note above.
              if (!isSpatial) {
                StatisticsUpgradeSupport.addUpdateStatisticsOnColumnStep(_sourceColumn, "Updating statistics on a column that should have a histogram but doesn't.");
              }
            } else {
              // the histogram no longer should exist.
              StatisticsUpgradeSupport.addDeleteStatisticsOnColumnStep(_sourceColumn);
            }
          }
        }
      }
    } else {
      columnChanges.addNewColumn(this);
    }
  }

  /**
   * Returns null when the column can be added; otherwise it returns the reason text used in the
   * exception. The column passes if it is nullable, has a default or is a denorm column. The
   * table's rows are counted only when all three fail, and an empty table still passes.
   */
  private String canColumnBeAddedToExistingTable() {
    if (_sourceColumn.isNullableInDatabase()) {
      return null;
    }
    Object defaultValue = getDefaultValue(_sourceColumn);
    if (defaultValue != null) {
      return null;
    }
    if (_sourceColumn.isDenorm()) {
      return null;
    }
    long rows = _sourceColumn.getTable().getRowCount(null);
    return rows == 0 ? null : "the column does not have a default value and the table is not empty";
  }

  private static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  private static DBCatalogSupport getDBCatalogSupport() {
    return getDatabase().getDBCatalogSupport();
  }
}
