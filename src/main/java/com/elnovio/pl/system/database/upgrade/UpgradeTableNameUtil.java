package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Collections;
import java.util.Set;

/**
 * A simple utility for determining whether or not a table name begins with a recognized prefix, and then adding the
 * table prefix if it does not.
 */
public class UpgradeTableNameUtil {

  /**
   * The prefix set is built on first use, so SchemaConstants is read only when a lookup happens.
   * Matching ignores case, and the set is read-only once built.
   */
  private static final LocklessLazyVar<Set<String>> TABLE_PREFIXES = new LocklessLazyVar<Set<String>>() {
    @Override
    protected Set<String> init() {
      Set<String> tablePrefixes = new CaseInsensitiveSet();
      SchemaConstants schemaConstants = SchemaConstants.getConstants();
      tablePrefixes.add(schemaConstants.getTablePrefix());
      tablePrefixes.add(schemaConstants.getExtensionTablePrefix());
      tablePrefixes.add(schemaConstants.getTypeListTablePrefix());

      return Collections.unmodifiableSet(tablePrefixes);
    }
  };

  /**
   * @return If tableName begins with a PL-recognized prefix, return tableName. Otherwise, return tableName preceded
   *         by the table prefix and an "_".
   */
  public static String getTableNameWithPrefix(String tableName) {
    // Only the text before the first '_' is tested, so "a_b_c" is checked as "a". A null name
    // throws. With table prefix "X", "Claim" becomes "X_Claim" and "x_Claim" is returned
    // unchanged.
    int index = tableName.indexOf('_');
    String prefix = index == -1 ? "" : tableName.substring(0, index);
    if (!TABLE_PREFIXES.get().contains(prefix)) {
      tableName = SchemaConstants.getConstants().getTablePrefixWith_() + tableName;
    }
    return tableName;
  }

  /**
   * @return True if tableName begins with a PL-recognized prefix.
   */
  public static boolean isTableHandled(String tableName) {
    // This uses the same prefix rule as getTableNameWithPrefix, so it is true exactly when that
    // method would return the name unchanged.
    int index = tableName.indexOf('_');
    String prefix = index == -1 ? "" : tableName.substring(0, index);
    return (TABLE_PREFIXES.get().contains(prefix));
  }
}
