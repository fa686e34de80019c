package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.Database;

/**
 * Changes a typecode value in a typelist table.
 */
public class TypecodeRecoder {

  public static void recodeTypeCode(final Database db, final String tableName, final String oldCode, final String newCode) {
    // Every row whose typecode equals oldCode is changed. Quotes in both codes are doubled first,
    // so a'b becomes a''b.
    db.update("update " + tableName + " set typecode='" + escapeLiteral(newCode) + "' where typecode='" + escapeLiteral(oldCode) + "'");
  }

  /** Doubles single quotes so the value can be used inside a SQL string literal. */
  private static String escapeLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }
}
