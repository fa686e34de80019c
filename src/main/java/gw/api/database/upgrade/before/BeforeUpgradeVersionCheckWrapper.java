package gw.api.database.upgrade.before;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;
import gw.lang.PublishInGosu;

/**
 * A version check on its own, as a trigger (and data model change of the database only) that does
 * nothing but have the check run.
 */
@PublishInGosu
public class BeforeUpgradeVersionCheckWrapper extends BeforeUpgradeVersionTrigger
    implements IDatamodelChange<BeforeUpgradeVersionTrigger>
{
    private final BeforeUpgradeVersionCheck _versionCheck;

    public BeforeUpgradeVersionCheckWrapper(BeforeUpgradeVersionCheck versionCheck) {
        super(versionCheck.getApplicableMinorVersion());
        _versionCheck = versionCheck;
    }

    @Override
    public void execute() {
        // the check is all there is to do
    }

    @Override
    public boolean hasVersionCheck() {
        return true;
    }

    @Override
    public BeforeUpgradeVersionCheck createVersionCheck() {
        return _versionCheck;
    }

    @Override
    public String getDescription() {
        return _versionCheck.getDescription();
    }

    @Override
    public BeforeUpgradeVersionTrigger getDatabaseUpgradeVersionTrigger() {
        return this;
    }

    @Override
    public ArchivedDocumentUpgradeVersionTrigger getArchivedDocumentUpgradeVersionTrigger() {
        return null;
    }
}
