package com.elnovio.pl.system.database;

import com.elnovio.pl.domain.archiving.upgrade.SchemaCache;
import com.elnovio.pl.domain.upgrader.impl.SystemParameterImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;

import entity.RootInfo;
import entity.SystemParameter;

import gw.api.archiving.ArchivingLogger;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.pl.exception.GWLifecycleException;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;

import typekey.ArchiveSourceStatus;

import static typekey.ArchiveSourceStatus.TC_AVAILABLE;
import static typekey.ArchiveSourceStatus.TC_FAILURE;
import static typekey.ArchiveSourceStatus.TC_NOTENABLED;
import static typekey.ArchiveSourceStatus.TC_NOTSTARTED;
import static typekey.ArchiveSourceStatus.TC_QUEUE;

/**
 * Holds one global archiving status. start moves it from NOTSTARTED to AVAILABLE and stop puts it
 * back to NOTSTARTED. Store and retrieve status come from the plugin only while the global status
 * is AVAILABLE.
 */
public final class ArchiveOverlord implements Startable {

  /**
   * Synchronized so concurrent calls create only one instance. Every call registers that same
   * instance again.
   */
  public static synchronized void init() {
    if (_instance == null) {
      _instance = new ArchiveOverlord();
    }
    PLDependencies.setArchiveOverlord(_instance);
  }

  public boolean isArchivingEnabled()
  {
    return PLDependencies.getDomainGraphSupport() != null
            && PLConfigParameters.ArchiveEnabled.getValue();
  }

  /**
   * Whether the global archiving status is available.
   *
   * @return true if the global archiving status is available.
   */
  public boolean isArchivingAvailable()
  {
    return TC_AVAILABLE.get().equals(_globalStatus);
  }

  /**
   * Returns true if archiving is available AND the store operation is available.
   */
  public boolean isStoreAvailable()
  {
    ArchiveSourceStatus rtn = getStoreStatus();
    return TC_AVAILABLE.get().equals(rtn);
  }

  /**
   * Unlike isStoreAvailable, a QUEUE status also counts as usable here.
   */
  public boolean isStoreQueueAvailable()
  {
    ArchiveSourceStatus rtn = getStoreStatus();
    if (TC_AVAILABLE.get().equals(rtn)) {
      return true;
    }
    if (TC_QUEUE.get().equals(rtn)) {
      return true;
    }
    return false;
  }

  /**
   * Never returns null. The global status wins unless it is AVAILABLE; then the plugin's store
   * status is used, and null from the plugin becomes FAILURE.
   */
  public ArchiveSourceStatus getStoreStatus()
  {
    ArchiveSourceStatus rtn = _globalStatus;
    if (TC_AVAILABLE.get().equals(rtn)) {
      rtn = Plugins.get(IArchiveSource.class).getStatus().getStoreStatus();
    }
    return rtn == null ? TC_FAILURE.get() : rtn;
  }

  public boolean isRetrieveAvailable()
  {
    ArchiveSourceStatus rtn = getRetrieveStatus();
    return TC_AVAILABLE.get().equals(rtn);
  }

  public ArchiveSourceStatus getRetrieveStatus()
  {
    ArchiveSourceStatus rtn = _globalStatus;
    if (TC_AVAILABLE.get().equals(rtn)) {
      rtn = Plugins.get(IArchiveSource.class).getStatus().getRetrieveStatus();
    }
    return rtn == null ? TC_FAILURE.get() : rtn;
  }                 

  public void prepareForArchive(RootInfo rootInfo){
    Plugins.get(IArchiveSource.class).prepareForArchive(rootInfo);
  }

  /**
   * NOTENABLED is kept as it is. Any other status is forced to AVAILABLE, and the plugin is then
   * refreshed.
   */
  void resetDisabledForTests()
  {
    if (!TC_NOTENABLED.get().equals(_globalStatus)) {
      _globalStatus = TC_AVAILABLE.get();
    }
    if (TC_AVAILABLE.get().equals(_globalStatus)) {
      Plugins.get(IArchiveSource.class).refresh();
    }
  }

  public void start() throws Exception
  {
    // The database must be running, because validateState may read the stored ArchiveEnabled
    // system parameter.
    assert DatabaseDependencies.getDatabase().isStarted();

    // Validated before the schema cache starts, so a configuration error aborts startup with the
    // cache still stopped.
    validateState();
    _schemaCache.start();

    // Only NOTSTARTED is promoted, and any other status is left unchanged.
    if (TC_NOTSTARTED.get().equals(_globalStatus)) {
      _globalStatus = TC_AVAILABLE.get();
    }
  }   

  public void stop() throws Exception
  {
    // Status is reset first, so availability checks report false from here on.
    _globalStatus = TC_NOTSTARTED.get();
    _schemaCache.stop();
  }

  public SchemaCache getSchemaCache() {
    return _schemaCache;
  }

  /**
   * This method is called from {@code start}.
   * <ul>
   * <li>If archiving is enabled, the plugin, the work queue and domain graph support must be defined. If not, an
   *     Exception is thrown.</li>
   * <li>If archiving is disabled, the stored ArchiveEnabled system parameter is checked to be sure it is not
   *     still true.</li>
   * </ul>
   */ 
  private void validateState()
    throws GWLifecycleException
  {
    if (isArchivingEnabled()) {
      // isArchivingEnabled already required domain graph support to be non-null, and
      // verifyWorkQueueIsDefined dereferences it.
      verifyPluginIsDefined();
      verifyWorkQueueIsDefined();
      verifyDomainGraphSupport();
    }
    else {
      ArchivingLogger.info(DisplayKey.get("Java.Archive.Status.NotEnabled"));
      validateWhenArchivingEnabledIsFalse();
    }
  }

  /**
   * Verify that the plugin is enabled. If this check fails before startup, this is a configuration
   * error.
   */
  public void verifyPluginIsDefined()
  {
    if (!Plugins.isEnabled(IArchiveSource.class)) {
      throw new IllegalStateException(
        "The ArchiveEnabled parameter is true but archiving cannot be used because the IArchiveSource plugin is not " +
        "defined.");
    }
  }

  /**
   * Verify that the work queue is defined. If this check fails before startup, this is a configuration error.
   */
  public void verifyWorkQueueIsDefined()
  {
    if (PLDependencies.getDistributedWorkerManager().getWorkQueue(PLDependencies.getDomainGraphSupport().getBatchProcessType().getCode()) == null) {
      throw new IllegalStateException(
        "The ArchiveEnabled parameter is true but the archive work queue is not configured.");
    }
  }

  /**
   * Verify that domain graph support is enabled.
   * If this check fails before startup, this is a configuration error.
   */
  private void verifyDomainGraphSupport()
  {
    if (PLDependencies.getDomainGraphSupport() == null) {
      throw new IllegalStateException("Archiving cannot be used because domain graph support is not enabled for this " +
        "application");
    }
  }

  /**
   * Throws a GWLifecycleException if the stored ArchiveEnabled system parameter is still true although archiving
   * is not enabled.
   */
  public void validateWhenArchivingEnabledIsFalse()
    throws GWLifecycleException
  {
    SystemParameter parameter = SystemParameterImpl.get("ArchiveEnabled");
    // Archiving is configured off while the stored parameter still reads "true", so startup is
    // refused.
    if (parameter.getValue().equals(Boolean.TRUE.toString())) {
      throw new GWLifecycleException(DisplayKey.get("Java.Archive.Status.NoLongerEnabled"));
    }
  }

  private static ArchiveOverlord _instance;

  private ArchiveSourceStatus _globalStatus = TC_NOTSTARTED.get();

  private final SchemaCache _schemaCache;

  private ArchiveOverlord() {
    _schemaCache = new SchemaCache();

  }
}
