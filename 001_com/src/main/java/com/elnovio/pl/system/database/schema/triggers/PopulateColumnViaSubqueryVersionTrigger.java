package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * A version trigger that populates a column by issuing a subquery.
 */
public class PopulateColumnViaSubqueryVersionTrigger extends AbstractDMLVersionTrigger {
  /**
   * The table to update.
   */
  private String _tableName;
  /**
   * The column to update.
   */
  private String _columnName;
  /**
   * The subquery.
   */
  private String _subquery;

  /**
   * Constructs a new PopulateColumnViaSubqueryVersionTrigger that populates a column by issuing a subquery.
   * @param schemaMajorVersion the product major version
   * @param platformDataModelSchemaVersion           the core schema version
   * @param dataModelSchemaVersion       the version applied to the application schema
   * @param tableName              the table to update
   * @param columnName             the column to update
   * @param subquery               the subquery to use
   */
  public PopulateColumnViaSubqueryVersionTrigger(int schemaMajorVersion,
                                                 int platformDataModelSchemaVersion,
                                                 int dataModelSchemaVersion,
                                                 String tableName,
                                                 String columnName,
                                                 String subquery) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    
    _tableName = tableName;
    _columnName = columnName;
    _subquery = subquery;
  }

  /**
   * Gets a human-readable description for this trigger.
   *
   * @return the human-readable description
   */
  public String getDescription() {
    return "Populate " + _tableName + "." + _columnName + " via subquery - " + _subquery;
  }


  // --- Protecteds
  /**
   * Should return an array of the SQL statements that should be issued when this version trigger is to be fired.
   *
   * @param upgrader the upgrader that used the SQL statements
   * @return the array of SQL statements
   */
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    DBCatalogSupport dbCatalogSupport = getDatabase().getDBCatalogSupport();
    // The UPDATE is issued only when the catalog does not report the column. If the column is
    // already present, no statements are produced.
    if (dbCatalogSupport.columnExists(_tableName, _columnName, false)) {
      return new WrappedSQLStatement[0];
    } else {
      WrappedSQLStatement[] sqls = new WrappedSQLStatement[1];
      // The subquery is appended verbatim after "=", so it must be an expression that yields one
      // value per row. There is no WHERE clause, so every row is updated. Example: table T, column
      // C and subquery "(SELECT 1)" give "UPDATE T SET C = (SELECT 1)".
      sqls[0] = new WrappedSQLStatement("UPDATE " + _tableName + " SET " + _columnName + " = " + _subquery,
                                        getDescription(),
                                        SQLStatementType.TC_UPDATE, _tableName);

      return sqls;
    }
  }
}
