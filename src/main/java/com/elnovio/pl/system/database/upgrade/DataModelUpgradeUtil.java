package com.elnovio.pl.system.database.upgrade;

/**
 * Lets the datamodel upgrade steps tell a before-upgrade table what they did to it, so its cached
 * state matches the database. A table that was never created through the registry is null and is
 * left alone.
 */
public class DataModelUpgradeUtil {

  private DataModelUpgradeUtil() {
  }

  public static void setExists(BeforeUpgradeTableInternalImplDoNotUse table, boolean exists) {
    if (table != null) {
      table.setExists(exists);
    }
  }

  /**
   * Marks a column of a before-upgrade table as existing or not; a null column is left alone.
   */
  public static void setExists(BeforeUpgradeColumnImpl column, boolean exists) {
    if (column != null) {
      column.setExists(exists);
    }
  }

  public static void setPKExists(BeforeUpgradeTableInternalImplDoNotUse table, boolean primaryKeyExists) {
    if (table != null) {
      table.setPrimaryKeyExists(primaryKeyExists);
    }
  }
}
