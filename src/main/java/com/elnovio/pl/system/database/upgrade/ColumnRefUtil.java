/*
 * Checks that a column reference belongs to the query's own table or to one of its joined tables,
 * and throws IllegalArgumentException otherwise.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.api.database.upgrade.before.IBeforeUpgradeColumnRef;

import java.util.List;

final class ColumnRefUtil {
  private ColumnRefUtil() {
  }

  public static void verifyColumnRef(
      IBeforeUpgradeColumnRef column, final IQueryableTable thisTable, final List<BeforeUpgradeSelectBuilder.JoinInfo> joins) {

    // Throws ClassCastException when the reference does not implement the internal interface.
    IBeforeUpgradeColumnRefInternal columnRefInternal = (IBeforeUpgradeColumnRefInternal) column;

    // Checks the identity instead of equality.
    boolean valid = columnRefInternal.getTable() == thisTable;

    // A null join list is treated as no joins.
    if (!valid && joins != null) {

      for (BeforeUpgradeSelectBuilder.JoinInfo join : joins) {
        if (columnRefInternal.getTable() == join._query) {
          valid = true;
          break;
        }
      }

    }

    if (!valid) {
      throw new IllegalArgumentException("Column \"" + columnRefInternal.getColumnName() + "\" is not on this table or any of the joined table(s).");
    }
  }
}
