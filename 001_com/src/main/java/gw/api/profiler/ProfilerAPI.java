package gw.api.profiler;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.batchprocessing.BatchProcessProfiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageDestinationProfiler;
import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.webservices.SoapProfiler;
import com.elnovio.pl.system.workqueue.WorkQueueProfiler;
import com.elnovio.pl.web.internaltools.profiler.WebProfiler;

/**
 * The ProfilerAPI methods need to be able to distinguish between the various entities configured via the
 * PCF. The entities of interest are: Batch processes, work queues, message destinations, web services and
 * startable plugins.
 * <p/>
 * For Batch process and work queue profilers there are separate methods for the batch process profiler and the work queue
 * profiler respectively. If you wish to consolidate control of a batch process profiler and work queue profiler under
 * the same method, use the method
 * {@link gw.api.profiler.ProfilerAPI#setEnableProfilerForBatchProcessAndWorkQueue(boolean, com.elnovio.pl.system.typelist.tl.BatchProcessType, boolean, boolean, boolean, boolean, int, boolean)}
 * For message destination profilers, there are 2 options. Either toggle a profiler for a message destination by name, using
 * {@link gw.api.profiler.ProfilerAPI#setEnableProfilerForMessageDestination(boolean, String, boolean, boolean, boolean, boolean, int, boolean)}
 * or by the numeric ID, using
 * {@link gw.api.profiler.ProfilerAPI#setEnableProfilerForMessageDestination(boolean, int, boolean, boolean, boolean, boolean, int, boolean)}
 * <p/>
 * There is also a single method for web service and startable plugin profilers.
 * <p/>
 *
 * The ProfilerAPI methods configure the profiler and not the profiling operation itself. Refer to the {@link gw.api.profiler.Profiler} class
 * for the profiler operation methods.
 *
 * This class contains only static methods.
 */
public class ProfilerAPI {

  /**
   * Toggles both a batch process and a work queue profiler for the given batch process type based on the supplied parameters.
   *
   * @param enable whether or not to enable the Batch Process and Work Queue profilers for the given entity
   * @param type type of batch process. Usually one of {@link com.elnovio.pl.system.typelist.tl.BatchProcessType} values
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for SQL and jaxb operations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForBatchProcessAndWorkQueue(boolean enable, BatchProcessType type,
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Two separate configs, each saved in its own bundle. If the second call fails, the batch
    // process change is already committed.
    setEnableProfilerForBatchProcess(enable, type, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
    setEnableProfilerForWorkQueue(enable, type, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a batch process profiler for the given batch process type based on the supplied parameters.
   *
   * @param enable whether or not to enable the Batch Process profiler for the given batch process type
   * @param type type of batch process. Usually one of {@link com.elnovio.pl.system.typelist.tl.BatchProcessType} values
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for SQL and jaxb operations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForBatchProcess(boolean enable, BatchProcessType type,
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The same type maps to different configs for batch processes and work queues, because each
    // profiler builds its own entry point name and uses its own subtype.
    String entryPointName = BatchProcessProfiler.getEntryPointName(type);
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_BPPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a work queue profiler for the given work queue type based on the supplied parameters.
   *
   * @param enable whether or not to enable the Work Queue profiler for the work queue type
   * @param type type of work queue. Usually one of {@link com.elnovio.pl.system.typelist.tl.BatchProcessType} values
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for SQL and jaxb operations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForWorkQueue(boolean enable, BatchProcessType type,
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Work queue entry points are keyed by the type's code string, not by the type itself.
    final java.lang.String wQType = type.getCode();
    String entryPointName = WorkQueueProfiler.getEntryPointName(wQType);
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_WQPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a message destination profiler for the given message destination name based on the supplied parameters.
   *
   * @param enable whether or not to enable the profiler for the message destination
   * @param destinationName name of the send destination to be profiled
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForMessageDestination(boolean enable, String destinationName, 
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The config is stored under the returned entry point name, so a later lookup by ID finds it
    // only if the ID overload yields the same name.
    String entryPointName = MessageDestinationProfiler.getEntryPointName(destinationName);
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_MDPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a message destination profiler for the given message destination ID based on the supplied parameters.
   *
   * @param enable whether or not to enable the profiler for the message destination
   * @param destinationID ID of the send destination to be profiled
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForMessageDestination(boolean enable, int destinationID,
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The config is stored under the returned entry point name, so a later lookup by name finds it
    // only if the name overload yields the same name.
    String entryPointName = MessageDestinationProfiler.getEntryPointName(destinationID);
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_MDPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a web service profiler for the given web service service and method based on the supplied parameters.
   *
   * @param enable whether or not to enable the profiler for the web service operation
   * @param serviceName name of the service
   * @param operationName operation method name
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForWebService(boolean enable, String serviceName,
    String operationName, boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Service and operation are combined into one name, so each operation gets its own config.
    String entryPointName = SoapProfiler.createCallName(serviceName, operationName);
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_WSPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a startable plugin profiler for the given plugin based on the supplied parameters.
   * @param enable whether or not to enable the profiler for the startable plugin
   * @param pluginName name of the plugin to be profiled, used as the entry point name
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForStartablePlugin(boolean enable, String pluginName,
    boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // The plugin name is used unchanged as the entry point name.
    String entryPointName = pluginName;
    setEnableProfiler(enable, ProfilerConfigIntSubtype.TC_SPPROFILERCONFIG.get(), entryPointName,
      hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a web profiler for the given name based on the supplied parameters. This new configuration will *not* affect
   * existing profiling sessions.
   * @param name the base name of the profiler config.
   * @param enable whether or not to enable the web profiler for this name.
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  public static void setEnableProfilerForSubsequentWebSessions(String name, boolean enable,
      boolean hiResTime, boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // Web profiling is configured through WebProfiler, not through a ProfilerConfig and bundle as
    // the other entry points are.
    WebProfiler.setDefaultProfiler(name, enable, hiResTime, enableStackTracing, enableQueryOptimizerTracing, enableExtendedQueryTracing, dbmsCounterThresholdMs, diffDbmsCounters);
  }

  /**
   * Toggles a profiler of the given subtype for the given entry point name based on the supplied parameters.
   *
   * @param enable whether or not to enable the profiler
   * @param type profiler config subtype, in this case this would be one of:
   *   <li>{@link com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype}.TC_BPPROFILERCONFIG</li>
   *   <li>{@link com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype}.TC_MDPROFILERCONFIG</li>
   *   <li>{@link com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype}.TC_SPPROFILERCONFIG</li>
   *   <li>{@link com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype}.TC_WQPROFILERCONFIG</li>
   *   <li>{@link com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype}.TC_WSPROFILERCONFIG</li>
   * @param entryPointName name of the entry point being profiled
   * @param hiResTime use hi-resolution timer to capture all event timestamps
   * @param enableStackTracing create callstacks for exception situtations
   * @param enableQueryOptimizerTracing tell Oracle to write QO traces to trace directories
   * @param enableExtendedQueryTracing tell MSSQL to create extended events (query plans, passes) and send file paths in the StubSQL sent for query summaries
   * @param dbmsCounterThresholdMs length of time (in ms) after which slow NIO calls cause DBMS counters to be retrieved and added to the StubSQL entities
   * @param diffDbmsCounters return DBMS counter data as a diff from the first value found in counterData, instead of as raw counter values
   */
  private static void setEnableProfiler(boolean enable,
    ProfilerConfigIntSubtype type, String entryPointName, boolean hiResTime,
    boolean enableStackTracing, boolean enableQueryOptimizerTracing, boolean enableExtendedQueryTracing, int dbmsCounterThresholdMs, boolean diffDbmsCounters) {
    // A new bundle on every call, so each toggle commits on its own and does not affect any other
    // bundle.
    final EntityBundle bundle = new EntityBundleImpl();
    // Assume there will always be values for the following fields.
    ProfilerConfig profilerConfig =
      ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(type, entryPointName);
    // The object returned by add is the one changed by the setters and written by commit, so the
    // reassignment is required. A missing config is created with everything off, so disabling it
    // with false, false, false, false, 0, false finds no change and commits nothing.
    profilerConfig = bundle.add(profilerConfig);

    // Only save if any of the following configuration attributes have been changed.
    if ((enable != profilerConfig.isProfilerEnabled()) ||
        (hiResTime != profilerConfig.isHiResClock()) ||
        (enableStackTracing != profilerConfig.isStackTraceTracking()) ||
        (enableQueryOptimizerTracing != profilerConfig.isQueryOptimizerTracing()) ||
        (enableExtendedQueryTracing != profilerConfig.isExtendedQueryTracing()) ||
        (dbmsCounterThresholdMs != profilerConfig.getDbmsCounterThresholdMs()) ||
        (diffDbmsCounters != profilerConfig.isDiffDbmsCounters())) {

      // Every option is written on each change, so a caller cannot change one option without also
      // passing the current values of the others.
      profilerConfig.setProfilerEnabled(enable);
      profilerConfig.setHiResClock(hiResTime);
      profilerConfig.setStackTraceTracking(enableStackTracing);
      profilerConfig.setQueryOptimizerTracing(enableQueryOptimizerTracing);
      profilerConfig.setExtendedQueryTracing(enableExtendedQueryTracing);
      // The setter is given StaticInt.get of the threshold rather than the raw int.
      profilerConfig.setDbmsCounterThresholdMs(StaticInt.get(dbmsCounterThresholdMs));
      profilerConfig.setDiffDbmsCounters(diffDbmsCounters);

      // The commit happens only inside this branch, so an unchanged configuration leaves the
      // bundle uncommitted.
      bundle.commit();
    }
  }

}
