/*
 * Abstract base for customer database upgrades; its only constructor always passes zero to the
 * archived-document upgrade base.
 */
package gw.api.database.upgrade;

import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgradeCommonBase;

public abstract class CustomerDatabaseUpgrade extends ArchivedDocumentUpgradeCommonBase {
    protected CustomerDatabaseUpgrade() {
        super(0);
    }
}
