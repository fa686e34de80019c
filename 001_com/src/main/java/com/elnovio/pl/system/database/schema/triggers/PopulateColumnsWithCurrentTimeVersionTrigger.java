package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.dependency.PLDependencies;
import typekey.SQLStatementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A version trigger that populates columns with the current time when those columns are not yet in the database.
 */
public class PopulateColumnsWithCurrentTimeVersionTrigger extends AbstractDMLVersionTrigger {
  /**
   * The table to update.
   */
  private String _tableName;
  /**
   * The columns to update.
   */
  private List _columnNames;

  /**
   * Constructs a new PopulateColumnsWithCurrentTimeVersionTrigger.
   * @param schemaMajorVersion the product major version
   * @param platformDataModelSchemaVersion             the core schema version
   * @param dataModelSchemaVersion         the version applied to the schema
   * @param tableName                the table to update
   * @param columnNames              the columns to update
   */
  public PopulateColumnsWithCurrentTimeVersionTrigger(int schemaMajorVersion,
                                                      int platformDataModelSchemaVersion,
                                                      int dataModelSchemaVersion,
                                                      String tableName,
                                                      List columnNames) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _tableName = tableName;
    _columnNames = columnNames;
  }

  /**
   * Gets a human-readable description for this trigger.
   *
   * @return the human-readable description
   */
  public String getDescription() {
    return "Populate " + _tableName + "." + _columnNames.toString() + " with current timestamp";
  }

  // --- Protecteds
  /**
   * Should return an array of the SQL statements that should be issued when this version trigger is to be fired.
   *
   * @param upgrader the upgrader that used the SQL statements
   * @return the array of SQL statements
   */
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // Only the listed columns that the catalog does not report are updated. Columns that are
    // already present keep their data.
    List updateColumns = new ArrayList();
    for (int index = 0; index < _columnNames.size(); index++) {
      String columnName = (String) _columnNames.get(index);
      if (!getDBCatalogSupport().columnExists(_tableName, columnName, false)) {
        updateColumns.add(columnName);
      }
    }

    // When every listed column already exists, nothing is issued, including when the list is
    // empty.
    if (updateColumns.size() == 0) {
      return new WrappedSQLStatement[0];
    } else {
      StringBuffer sql = new StringBuffer();
      sql.append("UPDATE ").append(_tableName).append(" SET ");
      // All missing columns are set in one UPDATE without a WHERE clause, so every row is touched.
      // Example: columns [A, B] where only B is missing give "UPDATE T SET B = <datetime
      // literal>".
      for (int index = 0; index < updateColumns.size(); index++) {
        if (index > 0) {
          sql.append(", ");
        }
        // The system clock is read once per column, so two columns in the same statement may
        // receive slightly different timestamps.
        sql.append(updateColumns.get(index)).append(" = ").append(PLDataTypes.datetime().asPersistentDataType().toSqlLiteral(PLDependencies.getSystemClock().getDateTime()) );
      }
      WrappedSQLStatement[] sqls = new WrappedSQLStatement[1];
      sqls[0] = new WrappedSQLStatement(sql.toString(),
                                        getDescription(),
                                        SQLStatementType.TC_UPDATE, _tableName);
  
      return sqls;
    }
  }
}
