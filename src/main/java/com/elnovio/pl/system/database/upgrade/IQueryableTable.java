package com.elnovio.pl.system.database.upgrade;

import gw.api.database.upgrade.before.IBeforeUpgradeQueryableTable;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyColumn;

/**
 * This interface extends IBeforeUpgradeQueryableTable, so that it can be returned in getters instead of using a downcast.
 * This interface is package private to prevent outside usage.
 */
interface IQueryableTable extends IBeforeUpgradeQueryableTable {
  /**
   * Source of the alias text written before this table's columns in generated SQL.
   */
  TableAliasSupplier getTableAliasSupplier();
  
  /**
   * Overrides with a covariant return type, which also hides the internal column reference type from outside callers.
   */
  @Override
  IBeforeUpgradeColumnRefInternal getColumnRef(String column_name);
  
  /**
   * Overrides with a covariant return type, which also hides the internal column reference type from outside callers.
   */
  @Override
  IBeforeUpgradeColumnRefInternal getColumnRef(IBeforeUpgradeReadOnlyColumn column);
  
  /**
   * Exposes the internal table implementation. Only package code can reach it, because this
   * interface is package-private.
   */
  BeforeUpgradeTableInternalImplDoNotUse getTable();
  
}
