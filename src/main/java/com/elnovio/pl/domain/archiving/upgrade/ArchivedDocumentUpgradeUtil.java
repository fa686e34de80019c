package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.pl.system.server.InitTab;

/**
 * Contains utilities used by document upgrades.
 */
final class ArchivedDocumentUpgradeUtil {
    /**
     * This is a static holder only and is never instantiated.
     */
    private ArchivedDocumentUpgradeUtil() {

    }

    /**
     * Whether or not upgrades should fail gracefully. Set to true if not running in tests.
     */
    public static boolean GracefulFailure = !InitTab.isRunningTests();
}
