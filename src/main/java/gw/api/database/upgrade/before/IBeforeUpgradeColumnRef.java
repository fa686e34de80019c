package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A column as one table of a query refers to it, e.g. the column of a joined table.
 */
@PublishInGosu
public interface IBeforeUpgradeColumnRef {

  IBeforeUpgradeQueryableTable getTable();

  IBeforeUpgradeColumn getColumn();

  String getColumnName();
}
