package gw.api.database.upgrade.after;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.upgrade.VersionAction;
import gw.lang.PublishInGosu;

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

    public abstract void execute();
}
