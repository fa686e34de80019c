package gw.plugin.upgrade;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.List;

/**
 * Upgrade hooks: preUpgrade and postUpgrade bracket the upgrade, archived document changes are
 * split into before and after lists, and edge foreign keys are listed for conversion into join
 * tables.
 */
@PublishInGosu
public interface IDatabaseUpgrade extends InternalPlugin
{
  /**
   * Returns the EdgeForeignKey properties which need to be upgraded into edge join tables.
   *
   * @return the entities and properties that need to be upgraded.
   */
  @Scriptable
  Iterable<? extends EdgeForeignKeyUpgradeInfo> getEdgeForeignKeyUpgrades();


  /**
   * Called before the upgrade.
   * 
   * @param upgrade information from the upgrade process
   */
  @Scriptable
  void preUpgrade( IUpgradeContext upgrade );

  /**
   * Called after the upgrade.
   *
   * @param upgrade information from the upgrade process.
   */
  @Scriptable
  void postUpgrade( IUpgradeContext upgrade );

  /**
   * Returns the archived document changes to apply before the upgrade.
   */
  @Scriptable
  List<ArchivedDocumentUpgradeVersionTrigger> getBeforeUpgradeArchivedDocumentChanges();

  /**
   * Returns the archived document changes to apply after the upgrade.
   */
  @Scriptable
  List<ArchivedDocumentUpgradeVersionTrigger> getAfterUpgradeArchivedDocumentChanges();
}
