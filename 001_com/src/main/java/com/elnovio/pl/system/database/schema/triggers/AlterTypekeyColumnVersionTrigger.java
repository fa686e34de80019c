/*
 * Generates a single UPDATE that rewrites a typekey column from the id of an old type code to the
 * id of a new one. Both ids are looked up by subquery in the typelist table, and the trigger
 * produces no DDL.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.instrumentation.WrappedSQLStatement;
import com.elnovio.pl.system.database.schema.Upgrader;
import typekey.SQLStatementType;

/**
 * Upgrades data in a typekey column from an old code to a new one.
 */
public class AlterTypekeyColumnVersionTrigger extends AbstractDMLVersionTrigger {
  private final String _appCode;
  private final String _tableName;
  private final String _typekeyColumn;
  // name of the typekey table
  private final String _typekeyType;
  private final String _oldCode;
  private final String _newCode;

  public AlterTypekeyColumnVersionTrigger(int schemaMajorVersion, int platformDataModelSchemaVersion,
                                          int dataModelSchemaVersion, String appCode, String tableName,
                                          String typekeyColumn, String typekeyType, String oldCode, String newCode) {
    super(schemaMajorVersion, platformDataModelSchemaVersion, dataModelSchemaVersion);
    _appCode = appCode;
    _tableName = tableName;
    _typekeyColumn = typekeyColumn;
    _typekeyType = typekeyType;
    _oldCode = oldCode;
    _newCode = newCode;
  }

  @Override
  protected WrappedSQLStatement[] getDMLStatements(Upgrader upgrader) {
    // The statement's table label carries the app-code prefix, matching the table the UPDATE
    // targets, while the description text uses the bare table name.
    return new WrappedSQLStatement[]{new WrappedSQLStatement(createUpdateSQL(),
    "Updates " + _tableName + "." + _typekeyColumn + " from " + _oldCode + " to " + _newCode,
    SQLStatementType.TC_ALTERCOLUMN, _appCode + "_" + _tableName)};
  }

  private String createUpdateSQL() {
    // Names are built by prefixing. With app code "ab", table "order" and typekey type "status",
    // the statement updates ab_order and reads ids from abtl_status. If the old code has no row,
    // the WHERE subquery yields NULL and no row matches. If the new code has no row, matched rows
    // are set to NULL. Each subquery must return at most one row.
    return "UPDATE " + _appCode + "_" + _tableName + " " +
    "SET " + _typekeyColumn + " = " +
    " (SELECT id " +
    "  FROM " + _appCode + "tl_" + _typekeyType + "  WHERE TYPECODE = '" + _newCode + "') " +
    "WHERE " + _typekeyColumn + " = " +
    " (SELECT id " +
    "  FROM " + _appCode + "tl_" + _typekeyType + "  WHERE TYPECODE = '" + _oldCode + "')";
  }

  @Override
  public String getDescription() {
    return "Updates " + _tableName + " property of type " + _typekeyType + " from " + _oldCode +
           " to " + _newCode;
  }

}
