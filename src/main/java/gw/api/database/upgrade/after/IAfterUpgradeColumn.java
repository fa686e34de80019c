package gw.api.database.upgrade.after;

import gw.api.database.upgrade.before.IBeforeUpgradeColumn;
import gw.lang.PublishInGosu;

/**
 * A column of an after-upgrade table. After the schema upgrade a column is handled with the same
 * operations as before it, so this adds none of its own.
 */
@PublishInGosu
public interface IAfterUpgradeColumn
    extends IBeforeUpgradeColumn
{
}
