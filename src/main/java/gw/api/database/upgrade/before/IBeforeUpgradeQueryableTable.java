package gw.api.database.upgrade.before;

import gw.lang.PublishInGosu;

/**
 * A table (or query) taking part in a before-upgrade query, update or delete: conditions and
 * joins can be placed on it, and its columns referred to.
 */
@PublishInGosu
public interface IBeforeUpgradeQueryableTable extends IBeforeUpgradeJoinableRestriction {

  IBeforeUpgradeColumnRef getColumnRef(String columnName);

  IBeforeUpgradeColumnRef getColumnRef(IBeforeUpgradeReadOnlyColumn column);
}
