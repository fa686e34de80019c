package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

/**
 * Which upgrades are being processed on this thread: whose (platform, application or customer)
 * and at which major version. Version actions created meanwhile take these as their own.
 */
public final class VersionTriggerContext {

  private static final ThreadLocal<VersionTriggerContext> _context = new ThreadLocal<VersionTriggerContext>();

  private UpgradeApplicableTo _applicableTo;
  private int _majorVersion;

  private VersionTriggerContext() {
  }

  /**
   * Creates a new active context for the current thread.
   */
  public static VersionTriggerContext createNewActiveContext() {
    VersionTriggerContext context = new VersionTriggerContext();
    _context.set(context);
    return context;
  }

  /**
   * The current thread's context, or null if none was created.
   */
  public static VersionTriggerContext getActiveContext() {
    return _context.get();
  }

  public static void clearActiveContext() {
    _context.remove();
  }

  /**
   * Null until the first upgrades are processed.
   */
  public UpgradeApplicableTo getApplicableTo() {
    return _applicableTo;
  }

  public void setApplicableTo(UpgradeApplicableTo applicableTo) {
    _applicableTo = applicableTo;
  }

  public int getMajorVersion() {
    return _majorVersion;
  }

  public void setMajorVersion(int majorVersion) {
    _majorVersion = majorVersion;
  }
}
