package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * Sets values in a column to null. After this runs, the column and all its values can be safely
 * dropped.
 */
public class SetColumnToNullVersionTrigger extends AbstractDMLVersionTrigger {
  private String _tableName;
  private String _columnName;

  /**
   * Constructor.
   *
   * @param schemaMajorVersion the major version ID from the platform XML file
   * @param platformDataModelSchemaVersion the version ID from the platform XML schema file
   * @param dataModelSchemaVersion the version ID of the whole data model from the final schema
   *     upgrade XML file for the entire data model
   * @param tableName name of the table
   * @param columnName name of the column that should be set to NULL
   */
  public SetColumnToNullVersionTrigger(
      int schemaMajorVersion,
      int platformDataModelSchemaVersion,
      int dataModelSchemaVersion,
      String tableName,
      String columnName) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);

    _tableName = tableName;
    _columnName = columnName;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return "Update " + _tableName + "." + _columnName + " to null";
  }

  /** Returns the DML statements that will execute this trigger. */
  @Override
  protected WrappedSQLStatement[] getDMLStatements(final Upgrader upgrader) {
    // Returns no statements when the column is already gone, so the trigger does nothing instead
    // of failing after the column has been dropped.
    if (!columnExists(_tableName, _columnName)) {
      return new WrappedSQLStatement[0];
    }

    // There is no WHERE clause, so every row of the table is updated in one statement.
    return new WrappedSQLStatement[] {
      new WrappedSQLStatement(
          "UPDATE " + _tableName + " SET " + _columnName + " = NULL",
          getDescription(),
          SQLStatementType.TC_UPDATE,
          _tableName)
    };
  }
}
