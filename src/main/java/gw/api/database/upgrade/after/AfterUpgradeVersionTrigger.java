package gw.api.database.upgrade.after;

import com.elnovio.pl.system.database.upgrade.AfterUpgradeTableImpl;
import com.elnovio.pl.system.database.upgrade.UpgradeTableNameUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.VersionAction;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * Changes data after the schema has been upgraded to the new data model, when upgrading from a
 * version before the one it applies to.
 */
@PublishInGosu
public abstract class AfterUpgradeVersionTrigger extends VersionAction
{
    protected AfterUpgradeVersionTrigger(int minorVersionWhenTriggerIsApplicable) {
        super(minorVersionWhenTriggerIsApplicable);
    }

    @Override
    protected final void logDebugMessage(String message) {
        PLLoggerCategory.SERVER_DATABASE_UPGRADE.debug(message);
    }

    /**
     * Returns the table with the database name specified, resolved to its prefixed name first.
     */
    protected final IAfterUpgradeTable<Bean> getTable(String tableName) {
        return AfterUpgradeTableImpl.get(UpgradeTableNameUtil.getTableNameWithPrefix(tableName));
    }

    /**
     * Returns the table of the given entity type, whose rows can be queried and changed.
     */
    protected final IAfterUpgradeTable<Bean> getTable(IEntityType type) {
        return AfterUpgradeTableImpl.get(type);
    }

    public abstract void execute();
}
