package gw.api.database.upgrade;

import com.elnovio.pl.system.database.schema.VersionTriggerContext;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

import gw.lang.PublishInGosu;

/**
 * Something the database upgrade does (or checks) when upgrading from a version before the one it
 * applies to. Whose version that is (platform, application or customer) and its major version
 * are those of the upgrades being processed when the action is created; the minor version is
 * given.
 */
@PublishInGosu
public abstract class VersionAction
{
  private final UpgradeApplicableTo _applicableTo;
  private final int _majorVersion;
  private final int _minorVersion;

  /**
   * Needs the thread's active version trigger context, set by the upgrader before it creates the
   * actions of an upgrade.
   */
  protected VersionAction(int minorVersionWhenTriggerIsApplicable)
  {
    VersionTriggerContext context = VersionTriggerContext.getActiveContext();
    _applicableTo = context.getApplicableTo();
    _majorVersion = context.getMajorVersion();
    _minorVersion = minorVersionWhenTriggerIsApplicable;
  }

  public UpgradeApplicableTo getApplicableTo()
  {
    return _applicableTo;
  }

  public int getApplicableMajorVersion()
  {
    return _majorVersion;
  }

  public int getApplicableMinorVersion()
  {
    return _minorVersion;
  }

  public abstract String getDescription();

  protected abstract void logDebugMessage(String message);
}
