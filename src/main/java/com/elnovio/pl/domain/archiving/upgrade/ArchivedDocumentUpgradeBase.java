/*
 * Base for archived document upgrades. It passes the major version to the common base, returns
 * null for edge foreign key upgrades, and leaves the pre- and post-upgrade hooks empty.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import gw.plugin.upgrade.EdgeForeignKeyUpgradeInfo;
import gw.plugin.upgrade.IUpgradeContext;

/**
 * Top-level base class for all Document Archiving Upgrades.
 */
public abstract class ArchivedDocumentUpgradeBase extends ArchivedDocumentUpgradeCommonBase {

  protected ArchivedDocumentUpgradeBase(int majorVersion) {
    super(majorVersion);
  }

  @Override
  public Iterable<? extends EdgeForeignKeyUpgradeInfo> getEdgeForeignKeyUpgrades() {
    return null;
  }

  @Override
  public void preUpgrade(IUpgradeContext context) {
    // subtypes override
  }

  @Override
  public void postUpgrade(IUpgradeContext context) {
    // subtypes override
  }
}
