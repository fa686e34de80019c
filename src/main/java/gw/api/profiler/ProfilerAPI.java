/*
 * Turns profiling on or off, with its timing, tracing and DBMS counter options, for one kind of
 * entry point: batch processes, work queues, message destinations, web service operations,
 * startable plugins or later web sessions. Each public method except the web session one first
 * derives an entry point name, then passes it with a ProfilerConfig kind to setEnableProfiler.
 * setEnableProfiler loads or creates the matching profiler config entity in a new bundle, and
 * commits only when a setting differs. Web sessions skip the bundle and are set through
 * WebProfiler.
 */
package gw.api.profiler;

import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestinationProfiler;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.workqueue.WorkQueueProfiler;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.StaticInt;

import typekey.BatchProcessType;
import typekey.ProfilerConfig;

public class ProfilerAPI {

  /**
   * Applies the same arguments to the batch process config first and then to the work queue
   * config. Each call commits in its own bundle, so if the work queue update throws, the batch
   * process change stays committed.
   */
  public static void setEnableProfilerForBatchProcessAndWorkQueue(boolean enable, BatchProcessType type, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                                  int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    setEnableProfilerForBatchProcess(enable, type, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
    setEnableProfilerForWorkQueue(enable, type, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }


  public static void setEnableProfilerForBatchProcess(boolean enable, BatchProcessType type, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                      int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The BatchProcessType itself is passed here, while the work queue variant passes
    // type.getCode(). The two configs for one type are therefore stored under different
    // ProfilerConfig kinds and possibly different entry point names.
    String entryPointName = BatchProcessProfiler.getEntryPointName(type);
    setEnableProfiler(enable, ProfilerConfig.TC_BPPROFILERCONFIG, entryPointName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  public static void setEnableProfilerForWorkQueue(boolean enable, BatchProcessType type, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                   int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    String entryPointName = WorkQueueProfiler.getEntryPointName(type.getCode());
    setEnableProfiler(enable, ProfilerConfig.TC_WQPROFILERCONFIG.get(), entryPointName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  public static void setEnableProfilerForMessageDestination(boolean enable, String destinationName, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                            int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    String entryPointName = MessageDestinationProfiler.getEntryPointName(destinationName);
    setEnableProfiler(enable, ProfilerConfig.TC_MDPROFILERCONFIG.get(), entryPointName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Overload keyed by a numeric destination ID instead of a name. Both overloads write to the same
   * TC_MDPROFILERCONFIG kind and differ only in how the entry point name is derived.
   */
  public static void setEnableProfilerForMessageDestination(boolean enable, int destinationID, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                            int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    String entryPointName = MessageDestinationProfiler.getEntryPointName(destinationID);
    setEnableProfiler(enable, ProfilerConfig.TC_MDPROFILERCONFIG.get(), entryPointName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  public static void setEnableProfilerForWebService(boolean enable, String serviceName, String operationName, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                    int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The entry point name combines service and operation, so each operation of a service has its
    // own config.
    String entryPointName = WebServiceProfiler.createCallName(serviceName, operationName);
    setEnableProfiler(enable, ProfilerConfig.TC_WSPROFILERCONFIG.get(),entryPointName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  public static void setEnableProfilerForStartablePlugin(boolean enable, String pluginName, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                         int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The plugin name is used as the entry point name as is, with no conversion.
    setEnableProfiler(enable, ProfilerConfig.TC_SPPROFILERCONFIG.get(), pluginName, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * The name parameter comes first here, unlike every other method, so check argument order when
   * calling. The setting goes to WebProfiler instead of a committed ProfilerConfig entity.
   */
  public static void setEnableProfilerForSubsequentWebSessions(String name, boolean enable, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                                               int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    WebProfiler.setDefaultProfiler(name, enable, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Shared worker for all entity-backed entry points. It finds or creates the config for the kind
   * and entry point name, then writes all seven settings together only if at least one differs.
   */
  private static void setEnableProfiler(boolean enable, ProfilerConfig type, String entryPointName, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing,
                                        int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // A fresh bundle per call keeps each update's commit independent of any other open bundle.
    Bundle bundle = new EntityBundleImpl();
    entity.ProfilerConfig profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(type, entryPointName);
    // The reference returned by add is kept, and every read and write below goes through it, so
    // the setters act on the instance the commit at the end persists.
    profilerConfig = bundle.add(profilerConfig);

    // Example: the stored config has the profiler enabled and the caller passes enable=false with
    // all other values equal. The condition is true, all seven setters run, and one commit
    // follows. With every value equal, nothing is written or committed.
    if (enable != profilerConfig.isProfilerEnabled() || hiResTime != profilerConfig.isHiResClock() || enableStackTracing != profilerConfig.isStackTraceTracking() || enableQueryOptimizerTracing != profilerConfig.isQueryOptimizerTracing() || enableExtendedQueryTracing != profilerConfig.isExtendedQueryTracing()
        || dbmsCounterThresholdMs != profilerConfig.getDbmsCounterThresholdMs() || diffDbmsCounters != profilerConfig.isDiffDbmsCounters()) {
      profilerConfig.setProfilerEnabled(enable);
      profilerConfig.setHiResClock(hiResTime);
      profilerConfig.setStackTraceTracking(enableStackTracing);
      profilerConfig.setQueryOptimizerTracing(enableQueryOptimizerTracing);
      profilerConfig.setExtendedQueryTracing(enableExtendedQueryTracing);
      // The int threshold passes through StaticInt.get before being set, unlike the plain boolean
      // setters around it.
      profilerConfig.setDbmsCounterThresholdMs(StaticInt.get(dbmsCounterThresholdMs));
      profilerConfig.setDiffDbmsCounters(diffDbmsCounters);
      bundle.commit();
    }
  }

}
