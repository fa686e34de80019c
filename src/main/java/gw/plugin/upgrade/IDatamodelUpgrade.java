package gw.plugin.upgrade;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.List;

/**
 * The datamodel changes of one major version, run by the upgrader before and after it upgrades the
 * database schema.
 */
public interface IDatamodelUpgrade extends InternalPlugin
{
  public int getMajorVersion();

  public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges();

  public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges();
}
