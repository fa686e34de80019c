/*
 * Generates a single UPDATE that rewrites each value of a date-time column into date-only form by
 * round-tripping it through the database's varchar type.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * Updates the specified column in the specified table to change from type DateTime
 * to type DateOnly.  This is done by dropping the time part of each value that has one.
 */
public class ChangeDateTimeColumnToDateOnlyVersionTrigger extends AbstractDMLVersionTrigger {
  private final String _tableName;
  private final String _columnName;

  public ChangeDateTimeColumnToDateOnlyVersionTrigger(int schemaMajorVersion,
                                                      int platformDataModelSchemaVersion,
                                                      int dataModelSchemaVersion,
                                                      String tableName,
                                                      String columnName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    _tableName = tableName;
    _columnName = columnName;
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // The statement is tagged TC_UPDATE and labelled with the bare table name given to the
    // constructor.
    return new WrappedSQLStatement[]{new WrappedSQLStatement(createUpdateSQL(),
    getDescription(),
    SQLStatementType.TC_UPDATE, _tableName)};
  }

  private String createUpdateSQL() {
    // Each value is converted to text with style 102 and cast back to DATETIME. The WHERE clause
    // repeats the same expression, so rows already equal to their converted form are left alone
    // and a rerun updates nothing. NULL values fail the <> test and are skipped. The varchar type
    // name is fetched through DatabaseDependencies for each of its two occurrences.
    return "UPDATE " + _tableName + " " +
    "SET " + _columnName + " = " +
    "CAST(CONVERT(" +  DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName() + ", " + _columnName + ", 102) AS DATETIME) " +
    "WHERE " + _columnName + " <> " + "CAST(CONVERT(" +  DatabaseDependencies.getDatabase().getDBSupport().getDBVarcharName() + ", " + _columnName + ", 102) AS DATETIME)";
  }

  @Override
  public String getDescription() {
    return "Updates " + _columnName + " column on " + _tableName + " table from DateTime type to DateOnly type";
  }
}
