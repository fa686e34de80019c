package gw.api.database.upgrade.before;

import com.elnovio.pl.system.database.schema.UpgraderContext;

import gw.lang.PublishInGosu;

/**
 * Checks, before the upgrade changes anything, that the database can be upgraded; each problem
 * found is reported and the upgrade does not start.
 */
@PublishInGosu
public abstract class BeforeUpgradeVersionCheck extends BeforeUpgradeVersionAction
{
    protected BeforeUpgradeVersionCheck(int minorVersionWhenTriggerIsApplicable) {
        super(minorVersionWhenTriggerIsApplicable);
    }

    /**
     * Runs the check, reporting each problem through addVersionCheckProblem.
     */
    public abstract void verifyUpgradability();

    protected final void addVersionCheckProblem(String problem) {
        UpgraderContext.getActiveContext().getVersionCheckProblems().add(problem);
    }
}
