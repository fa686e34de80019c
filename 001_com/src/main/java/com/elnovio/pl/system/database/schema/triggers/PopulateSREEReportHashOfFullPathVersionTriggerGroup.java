package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.schema.VersionTrigger;
import com.elnovio.pl.system.database.schema.triggergroups.VersionTriggerGroupBase;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.report.SREEReport;
import com.elnovio.pl.system.report.impl.SREEReportImpl;
import typekey.SQLStatementType;

import gw.datatype.GWJdbcType;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Version trigger group created for upgrading the HashOfFullPath column in the SREEReport table.
 */
public class PopulateSREEReportHashOfFullPathVersionTriggerGroup extends VersionTriggerGroupBase {
  /**
   * These run before the constructor body, so entity metadata must already be loaded when the
   * group is created.
   */
  private final String sREEReportTable = getTableName(SREEReport.TYPE.get());
  private final String fullPathColumn = getColumnName(SREEReport.FULLPATH_PROP.get());
  private final String hashOfFullPathColumn = getColumnName(SREEReport.HASHOFFULLPATH_PROP.get());

  public PopulateSREEReportHashOfFullPathVersionTriggerGroup(
    int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion);
    setApplicableToPlatform(true);
  }

  /**
   * Applicable only if the SREEReport table and its FullPath column already exist.
   * @param upgrader      the Upgrader that is performing this upgrade
   * @param oldVersion    the original database version, prior to this upgrade
   * @param upgradingToVersion the version to which we are upgrading the database
   * @return whether this group should be applied
   */
  public boolean isApplicable(Upgrader upgrader, SchemaVersion oldVersion, SchemaVersion upgradingToVersion) {
    // Both the table and the FullPath column must exist, because the populate step reads FullPath
    // from the existing rows.
    return super.isApplicable(upgrader, oldVersion, upgradingToVersion) &&
        tableExists(upgrader, sREEReportTable) && columnExists(upgrader, sREEReportTable, fullPathColumn);
  }

  /**
   * Array order matters: the column has to be added before the UPDATEs that fill it can run.
   */
  public VersionTrigger[] getVersionTriggers(Upgrader upgrader) {
    // add the column to the SREEReport table. Then, before inspecting the schema, populate the column
    return new VersionTrigger[] {
        new AddSourceTableColumnVersionTrigger(
            _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion,
            sREEReportTable, hashOfFullPathColumn, PLDataTypes.mediumtext()),

        new PopulateSREEReportHashOfFullPathVersionTrigger(
            _schemaMajorVersion, _platformDataModelSchemaVersion, _dataModelSchemaVersion)
    };
  }

  /**
   * Populates the new non-nullable column HashOfFullPath
   */
  private class PopulateSREEReportHashOfFullPathVersionTrigger extends AbstractDMLVersionTrigger {

    public PopulateSREEReportHashOfFullPathVersionTrigger(
        int schemaMajorVersion, int platformDataModelSchemaVersion, int minorSchemaVersion) {
      super(schemaMajorVersion, platformDataModelSchemaVersion, minorSchemaVersion);
      setApplicableToPlatform(true);
    }

    public String getDescription() {
      return "Populates the new non-nullable column, HashOfFullPath, on the SREEReport table";
    }

    /**
     * Execute this trigger before schema inspection.
     */
    protected ExecutionTime getExecuteTime() {
      return ExecutionTime.BEFORE_SCHEMA_INSPECTION;
    }

    /**
     * Produces one UPDATE per existing row, matched by FullPath. Rows that share a FullPath get
     * the same hash, so repeated statements write the same value. An empty table gives an empty
     * array.
     */
    protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
      Database db = getDatabase();
      List<Object[]> existingRows = db.read(
          new GWJdbcType[] {GWJdbcType.VARCHAR},
          "SELECT FullPath FROM " + sREEReportTable);
      WrappedSQLStatement[] statements = populateDMLStatements(existingRows);
      return statements;
    }

    private WrappedSQLStatement[] populateDMLStatements(List<Object[]> existingRows) {
      int i = 0;
      WrappedSQLStatement[] statements = new WrappedSQLStatement[existingRows.size()];
      for (Object[] row : existingRows) {
        try {
          String fullPath = row[0].toString();
          // The hash is embedded as a quoted literal. The path itself is matched in the WHERE
          // clause, with each single quote doubled.
          String hashOfFullPath = SREEReportImpl.SimpleSHA1.getHash(fullPath);
          // escape quotes so the path can be used as a SQL string literal
          String sql = "UPDATE " + sREEReportTable + " SET " + hashOfFullPathColumn
              + " = '" + hashOfFullPath + "' WHERE " + fullPathColumn + " = '" + fullPath.replace("'", "''") + "'";
          statements[i] = new WrappedSQLStatement(sql, getDescription(), SQLStatementType.TC_UPDATE, sREEReportTable);
          i++;
        } catch (NoSuchAlgorithmException e) {
          System.out.println("Unable to calculate SHA1 hash for SCREEReport.HashOfFullPath:" + e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
          System.out.println("Unable to calculate SHA1 hash for SCREEReport.HashOfFullPath:" + e.getLocalizedMessage());
        }
      }
      return statements;
    }

  }

}
