package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.schema.AbstractVersionCheck;
import com.elnovio.pl.system.database.schema.Upgrader;

/**
 * Representes the verification needed to ensure that a column that
 * is being changed to be non-nullable won't contain any null values,
 * since adding an actual NOT NULL constraint would cause it to fail.
 *
 * It also returns a query that finds the rows to be fixed.
 */
public class NonNullabilityVersionCheck extends AbstractVersionCheck {
  private String _tableName;
  private String _columnName;

  public NonNullabilityVersionCheck(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      String tableName,
      String columnName) {

    super(
        schemaMajorVersion,
        platformDataModelSchemaVersion,
        dataModelSchemaVersion);
    _tableName = tableName;
    _columnName = columnName;
  }

  @Override
  protected void verifyUpgradibilityCore(Upgrader upgrader) {
    Database db = getDatabase();
    StringBuffer problemSB = new StringBuffer();
    String sql;

    // A missing table means there is nothing to check and no problem is reported.
    if (tableExists(_tableName)) {
      sql = "SELECT COUNT(*)  FROM " + _tableName + " WHERE " + _columnName + " IS NULL";
      Integer results = db.selectInteger(sql);
      // The count is unboxed here; the message is built only when at least one row has a null
      // value.
      if (results > 0) {
        // This query is not run here; it is only placed in the message so the rows can be found
        // and fixed.
        sql = "SELECT ID FROM " + _tableName + " WHERE " + _columnName + " IS NULL ";
        problemSB.append("Cannot change ").append(_tableName).append(
            ".").append(_columnName).append(" to be non-nullable because ").append(
            "one or more rows has a null value.").append(
            " The suggestion is to change the docuid value in the violating rows to be non-null.").append(
            " The SQL query to find the rows in question is:").append(
            "\n\t").append(sql).append("\n");
      }
    }

    //Now create the problem record if it has something in it.
    if (problemSB.length() > 0) {
      upgrader.getUpgraderContext().addVersionCheckProblem(problemSB.toString());
    }
  }
}
