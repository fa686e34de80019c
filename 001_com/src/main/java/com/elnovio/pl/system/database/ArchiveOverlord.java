/*
 * Holds one process-wide archive status and a SchemaCache, and answers whether archiving is
 * enabled, whether the archive source is usable, and whether this member may write to or read from
 * it. The status starts as NOTSTARTED. start validates the configuration, starts the cache and
 * promotes NOTSTARTED to AVAILABLE. disable can set any other status, and stop resets it to
 * NOTSTARTED. Store and retrieve checks ask the IArchiveSource plugin only while the global status
 * is AVAILABLE; otherwise they report the global status itself.
 */
package com.elnovio.pl.system.database;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.domain.archive.tl.ArchiveSourceStatus;
import com.elnovio.pl.domain.archiving.upgrade.SchemaCache;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.upgrader.SystemParameter;
import com.elnovio.pl.system.upgrader.impl.SystemParameterImpl;

import gw.api.system.PLConfigParameters;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;

/**
 * Manages the archive status and schema cache
 */
public final class ArchiveOverlord implements Startable {

  private static ArchiveOverlord _instance;

  /**
   * Synchronized so that concurrent calls create at most one instance; later calls register the
   * same instance with PLDependencies again.
   */
  public static synchronized void init() {
    if (_instance == null) {
      _instance = new ArchiveOverlord();
    }
    PLDependencies.setArchiveOverlord(_instance);
  }

  /**
   * Written by disable, start, stop and the test reset; every availability query starts from this
   * value.
   */
  private ArchiveSourceStatus _globalStatus;
  private final SchemaCache _schemaCache;

  private ArchiveOverlord() {
    _globalStatus = ArchiveSourceStatus.TC_NOTSTARTED.get();
    _schemaCache = new SchemaCache();
  }

  public void disable(ArchiveSourceStatus message) {
    _globalStatus = message;
    PLLoggerCategory.CONFIG.warn("Disabling Archive: " + message);
  }

  /**
   * Return true if archiving is enabled.  Archiving is enabled, if domain graph support
   * is available and the system parameter, {@link PLConfigParameters#ArchiveEnabled} is true.
   */
  public boolean isArchivingEnabled() {
    // Ignores _globalStatus, so archiving can count as enabled while the source is disabled or not
    // yet started.
    return PLDependencies.getDomainGraphSupport() != null && PLConfigParameters.ArchiveEnabled.getValue();
  }

  /**
   * @return true if the archive source is available
   */
  public boolean isArchivingAvailable() {
    // Checks only the global status, unlike isStoreAvailable, which also asks the plugin.
    return ArchiveSourceStatus.TC_AVAILABLE.get().equals(_globalStatus);
  }

  /**
   * @return true if this cluster member may write to the archive store
   */
  public boolean isStoreAvailable() {
    ArchiveSourceStatus rtn = getStoreStatus();
    return ArchiveSourceStatus.TC_AVAILABLE.get().equals(rtn);
  }

  /**
   * True when the store status is AVAILABLE or QUEUE; any other status, including the FAILURE that
   * replaces null, gives false.
   */
  public boolean isStoreQueueAvailable() {
    ArchiveSourceStatus rtn = getStoreStatus();
    if (ArchiveSourceStatus.TC_AVAILABLE.get().equals(rtn)) {
      return true;
    } else if (ArchiveSourceStatus.TC_QUEUE.get().equals(rtn)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return a status that indicates how this cluster member may write to the archive store
   */
  public ArchiveSourceStatus getStoreStatus() {
    ArchiveSourceStatus rtn = _globalStatus;
    if (ArchiveSourceStatus.TC_AVAILABLE.get().equals(rtn)) {
      rtn = Plugins.get(IArchiveSource.class).getStatus().getStoreStatus();
    }
    // A null becomes FAILURE. Example: with a global AVAILABLE and a plugin store status of null,
    // the result is FAILURE; a global NOTENABLED is returned as it is, without calling the plugin.
    return rtn == null ? ArchiveSourceStatus.TC_FAILURE.get() : rtn;
  }

  /**
   * @return true if this cluster member may read from the archive store
   */
  public boolean isRetrieveAvailable() {
    ArchiveSourceStatus rtn = getRetrieveStatus();
    return ArchiveSourceStatus.TC_AVAILABLE.get().equals(rtn);
  }

  public ArchiveSourceStatus getRetrieveStatus() {
    ArchiveSourceStatus rtn = _globalStatus;
    if (ArchiveSourceStatus.TC_AVAILABLE.get().equals(rtn)) {
      // Same rule as getStoreStatus, but it uses the plugin's retrieve status.
      rtn = Plugins.get(IArchiveSource.class).getStatus().getRetrieveStatus();
    }
    return rtn == null ? ArchiveSourceStatus.TC_FAILURE.get() : rtn;
  }


  public void prepareForArchive(RootInfo rootInfo) {
    Plugins.get(IArchiveSource.class).prepareForArchive(rootInfo);
  }

  /**
   * Only used for testing
   */
  void resetDisabledForTests() {
    // Any status other than NOTENABLED, including NOTCONFIG or NOTSTARTED, is reset to AVAILABLE,
    // and only then is the plugin refreshed.
    if (!ArchiveSourceStatus.TC_NOTENABLED.get().equals(_globalStatus)) {
      _globalStatus = ArchiveSourceStatus.TC_AVAILABLE.get();
    }
    if (ArchiveSourceStatus.TC_AVAILABLE.get().equals(_globalStatus)) {
      Plugins.get(IArchiveSource.class).refresh();
    }
  }

  public void start() throws Exception {
    // The database must already be started; this is checked only when assertions are enabled.
    assert DatabaseDependencies.getDatabase().isStarted();
    // Validation runs before the cache starts, so a validation exception leaves the cache
    // unstarted. A missing plugin also leaves the status at NOTCONFIG.
    validateState();
    _schemaCache.start();

    // Only NOTSTARTED is promoted. A status set by disable during validation, such as NOTENABLED,
    // is kept, so store and retrieve checks stay off.
    if (ArchiveSourceStatus.TC_NOTSTARTED.get().equals(_globalStatus)) {
      _globalStatus = ArchiveSourceStatus.TC_AVAILABLE.get();
    }
  }

  public void stop() throws Exception {
    // Resetting to NOTSTARTED lets a later start promote the status to AVAILABLE again, as long as
    // validation passes.
    _globalStatus = ArchiveSourceStatus.TC_NOTSTARTED.get();
    _schemaCache.stop();
  }

  public SchemaCache getSchemaCache() {
    return _schemaCache;
  }

  private void validateState() throws GWLifecycleException {
    if (isArchivingEnabled()) {
      verifyPluginIsDefined();
      verifyWorkQueueIsDefined();
      verifyDomainGraphSupport();
    } else {
      // The status becomes NOTENABLED before the raw parameter is checked, so it stays set even if
      // the next call throws.
      disable(ArchiveSourceStatus.TC_NOTENABLED.get());
      validateWhenArchivingEnabledIsFalse();
    }
  }

  public void verifyPluginIsDefined() {
    // The status is marked NOTCONFIG before throwing, so it still shows the failure after start
    // aborts.
    if (!Plugins.isEnabled(IArchiveSource.class)) {
      disable(ArchiveSourceStatus.TC_NOTCONFIG.get());
      throw new IllegalStateException("The ArchiveEnabled parameter is true but archiving cannot be used because the IArchiveSource plugin is not defined.");
    }
  }

  public void verifyWorkQueueIsDefined() {
    // The work queue is looked up by the archive batch process type code; no status change is made
    // before throwing.
    if (PLDependencies.getDistributedWorkerManager().getWorkQueue(BatchProcessType.TC_ARCHIVE.get().getCode()) == null) {
      throw new IllegalStateException("The ArchiveEnabled parameter is true but the archive work queue is not configured.");
    }
  }

  private void verifyDomainGraphSupport() {
    if (PLDependencies.getDomainGraphSupport() == null) {
      throw new IllegalStateException("Archiving cannot be used because domain graph support is not enabled for this application");
    }
  }

  /**
   * Validate the ArchiveEnabled system parameter, if archiving isn't enabled but the sys param has a true value, an exception is thrown.
   */
  public void validateWhenArchivingEnabledIsFalse() throws GWLifecycleException {
    SystemParameter parameter = SystemParameterImpl.get("ArchiveEnabled");
    // Reached only when isArchivingEnabled is false. For example, if domain graph support is
    // absent but the stored parameter is "true", startup fails with a localized
    // GWLifecycleException.
    if (parameter.getValue().equals(Boolean.TRUE.toString())) {
      throw new GWLifecycleException(PLDisplayKeys.Java_Database_DBException_ArchivingNoLongerEnabled.localize());
    }
  }
}
