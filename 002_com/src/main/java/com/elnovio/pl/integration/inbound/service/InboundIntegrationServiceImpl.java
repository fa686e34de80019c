/*
 * Builds and serves the inbound integration runtime. On start it reads the integration config and
 * asks the Config Admin service to configure each thread pool, then each file, JMS, database and
 * custom work agent. It records the returned service id under the configured name, then resolves
 * and caches live pool and agent instances. The lookup methods getWorkAgentService, getThreadPool
 * and getHandler block on a one-shot latch until start has finished, whether or not it succeeded,
 * then use the caches or resolve an uncached name through Config Admin. Stop stops and tears down
 * each cached agent, then shuts down each cached pool.
 */
package com.elnovio.pl.integration.inbound.service;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.execution.ThreadPool;
import com.elnovio.integration.cm.ConfigAdmin;
import com.elnovio.integration.inbound.db.DatabaseAdapter;
import com.elnovio.integration.inbound.files.FileAdapter;
import com.elnovio.integration.inbound.jms.JMSAdapter;
import com.elnovio.integration.inbound.util.OSGiUtils;
import com.elnovio.pl.integration.inbound.InboundIntegrationService;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.AbstractIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.DbIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.FileIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.JMSIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.ThreadPoolAssembly;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.WorkAgent;
import gw.api.system.PLConfigParameters;
import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;
import gw.plugin.Plugins;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class InboundIntegrationServiceImpl
    implements InboundIntegrationService {

  static final String WORK_AGENT_SERVICE_NOT_CONFIGURED = "Work Agent Service not configured";
  static final String THREAD_POOL_NOT_CONFIGURED = "Thread Pool not configured";
  private InboundIntegrationAssembly config = null;
  /**
   * Thread pool name to descriptor holding the Config Admin id and stringified properties. It is
   * filled by configureThreadPools and read by preparetp and lookupThreadPool.
   */
  private Map<String, ServiceDescriptor> TP2PID = new ConcurrentHashMap<String, ServiceDescriptor>();
  /**
   * Adapter name to descriptor for all four adapter kinds. Its key set is also the shared name
   * namespace used for duplicate checks.
   */
  private Map<String, ServiceDescriptor> CMP2PID = new ConcurrentHashMap<String, ServiceDescriptor>();
  /**
   * Adapter name to handler plugin name. Only file, JMS and database adapters add entries here;
   * custom adapters never do.
   */
  private Map<String, String> CMP2HNDL = new ConcurrentHashMap<String, String>();
  /**
   * Set once preparetp has walked every configured pool, so later calls skip the loop.
   */
  private AtomicBoolean _preparetp = new AtomicBoolean(false);
  /**
   * Set only by initdone, after the agent step has run or been skipped.
   */
  private AtomicBoolean _preparecmp = new AtomicBoolean(false);
  /**
   * Cache of initialised pools keyed by configured name; doStop shuts down exactly these.
   */
  private Map<String, ThreadPool> TPNAME2INST = new ConcurrentHashMap<String, ThreadPool>();
  /**
   * Cache of resolved agents keyed by configured name; doStop stops and tears down exactly these.
   */
  private Map<String, WorkAgent> CMPNAME2INST = new ConcurrentHashMap<String, WorkAgent>();
  /**
   * Counted down once in initdone; every lookup that waits blocks here until then.
   */
  private final CountDownLatch _serviceReadyLatch = new CountDownLatch(1);

  public static void init() {
    // Registers a fresh instance with PLDependencies; start must still be called on it before the
    // lookups return.
    PLDependencies.setInboundIntegrationRuntimeManager(new InboundIntegrationServiceImpl());
  }

  private void waitForServiceReady()  {
    // Calls made while the runlevel is earlier than NODAEMONS fail at once instead of waiting.
    if (Runlevel.getCurrent().isEarlier(Runlevel.NODAEMONS)) {
      throw new IllegalStateException("Work Agents are only available at runlevel DAEMONS");
    }

    // Waits up to one minute and keeps waiting through interrupts. It returns false only on
    // timeout, which happens if start has not finished in time.
    boolean ready = Uninterruptibles.awaitUninterruptibly(_serviceReadyLatch, 1, TimeUnit.MINUTES);
    if (!ready) {
      throw new RuntimeException("Inbound integration service not available");
    }
  }

  @Override
  public void start()
      throws Exception {
    // The config must be loaded before doStart, because every configure step iterates over it.
    config = PLDependencies.getIntegrationConfig().getConfig();
    doStart();
  }

  @Override
  public void stop()
      throws Exception {
    doStop();
  }

  /**
   * The order matters. Thread pools are configured and prepared before any adapter, and names are
   * claimed first by file, then JMS, then database, then custom adapters. Any exception skips the remaining
   * steps, but the finally block always releases waiters.
   */
  private void doStart() {
    try {
      ConfigAdmin cm = getCM();
      configureThreadPools(cm);
      preparetp();
      configureFileAdapters(cm);
      configureJMSAdapters(cm);
      configureDBAdapters(cm);
      configureCustomAdapters(cm);
      // Agents are resolved only when at least one adapter and at least one pool received an id.
      // Otherwise both checks log why and the cache stays empty.
      if (hasConfiguredServices() && hasConfiguredThreadPool()) {
        preparecmps();
      }
    } catch (Exception e) {
      LoggerCategory.INTEGRATION.error("Inbound integration configuration error", e);
    } finally {
      initdone();
    }
  }

  private void doStop() {
    // Each agent gets stop, then teardown, in separate try blocks. A failing stop still lets
    // teardown run, and one failing entry does not stop the rest.
    for (Map.Entry<String, WorkAgent> entry: CMPNAME2INST.entrySet()){
      try {
        WorkAgent wa = entry.getValue();
        if (wa != null) {
          wa.stop();
        }
      } catch (Throwable t){
        LoggerCategory.INTEGRATION.error("Error shutting down Work Agent: {}", entry.getKey(), t);
      }
      try {
        WorkAgent wa = entry.getValue();
        if (wa != null) {
          wa.teardown();
        }
      } catch (Throwable t){
        LoggerCategory.INTEGRATION.error("Error tearing down down Work Agent: {}", entry.getKey(), t);
      }
    }
    // Pools are shut down only after every agent has been stopped. A NullPointerException from
    // shutdown is swallowed without a log line.
    for (Map.Entry<String, ThreadPool> entry: TPNAME2INST.entrySet()) {
      try {
        ThreadPool tp = entry.getValue();
        if(tp != null){
          tp.shutdown();
        }
      }
      catch (Throwable t){
        if (!(t instanceof NullPointerException)) {
          LoggerCategory.INTEGRATION.error("Error shutting down threadpool: {} ", entry.getKey(), t);
        }
      }
    }
  }

  /**
   * Calls init on each configured pool and caches it. A pool whose service cannot be found is
   * logged and skipped. The flag is set only after the whole loop finishes.
   */
  private synchronized void preparetp(){
    // A pool that lookupThreadPool cannot resolve throws NullPointerException, which is caught as
    // Exception and only logged. An exception from init is not caught, so it ends doStart's
    // remaining steps.
    if (!_preparetp.get()) {
      for (Map.Entry<String, ServiceDescriptor> tp: TP2PID.entrySet()) {
          String name = tp.getKey();
          String pid = tp.getValue().getServiceId();
          ThreadPool tpi = null;
          try {
            tpi = lookupThreadPool(name);
          } catch (Exception e) {
            LoggerCategory.INTEGRATION.error("Thread pool unavailable: " + name, e);
          }
          if (tpi != null){
            tpi.init();
            String tpname = tpi.name();
            // A pool that reports a different name is still cached under the configured name. For
            // example, config name "a" with reported name "b" logs a warning and stores the pool
            // under "a".
            if (!(name.equals(tpname))){
              LoggerCategory.INTEGRATION.warn("Thread pool name mismatch {} {} {}", name, tpname, pid);
            }
            TPNAME2INST.put(name, tpi);
          }
      }
      // Set after the loop, so a pool that failed to resolve is not retried by a later call.
      _preparetp.compareAndSet(false, true);
    }
  }

  /**
   * lookupComponent never returns null but throws InboundServiceUnavailableException for an
   * unresolvable agent. That exception is not caught here, so doStart logs it and later agents
   * stay uncached until requested.
   */
  private synchronized void preparecmps(){
    LoggerCategory.INTEGRATION_WORKAGENT.info("Configuring Work Agents");
    if (!_preparecmp.get()) {
      for (Map.Entry<String, ServiceDescriptor> cmp: CMP2PID.entrySet()) {
          String name = cmp.getKey();
          String pid = cmp.getValue().getServiceId();
          WorkAgent wa = lookupComponent(name);
          if (wa != null){
            CMPNAME2INST.put(name, wa);

            LoggerCategory.INTEGRATION.info("Component: " + name + " -> " + pid);
          }
      }
    }
    LoggerCategory.INTEGRATION_WORKAGENT.info("Work Agent(s) Configured");
  }

  private void initdone(){
    // Runs only from doStart's finally block, so waiters are released even when configuration
    // threw.
    _preparecmp.compareAndSet(false, true);
    _serviceReadyLatch.countDown();
  }

  private ConfigAdmin getCM() {
    // Config Admin is resolved anew on every call; nothing caches it.
    OSGiUtils ou = (OSGiUtils) PLDependencies.getServiceManager().getService(OSGiUtils.class).get();
    ConfigAdmin cm = (ConfigAdmin) ou.lookupService(ConfigAdmin.class.getName());
    if (cm == null) {
      // Raised as IllegalStateException, which lookupComponent does not convert.
      throw new IllegalStateException("Unable to find Config Admin service");
    }
    return cm;
  }

  private InboundIntegrationHandlerPlugin getHandlerPlugin(String pname) {
    InboundIntegrationHandlerPlugin pl = InboundIntegrationHandlerPlugin.class.cast(Plugins.get(pname));
    return pl;
  }

  private String configureThreadPool(ConfigAdmin cm, Map<String, Object> props) {
    try {
      // Returns the new id or null. A failure is only logged, so one bad pool does not stop the
      // others.
      String pid = cm.configure(ThreadPool.class.getCanonicalName(), props);
      if (pid != null){
        LoggerCategory.INTEGRATION.info("Configured {}",  pid);
      }
      return pid;
    } catch (Exception e) {
      LoggerCategory.INTEGRATION.warn("Configuring integration service thread pool failed "+props, e);
      return null;
    }
  }

  private String configureService(ConfigAdmin cm, String tgt, Map<String, Object> props) {
    try {
      // Every agent is configured under WorkAgent's canonical name. The tgt value appears only in
      // the failure warning.
      String pid = cm.configure(WorkAgent.class.getCanonicalName(), props);
      if (pid != null) {
        LoggerCategory.INTEGRATION.info("Configured {}", pid);
      }
      return pid;
    } catch (Exception e) {
      LoggerCategory.INTEGRATION.warn("Configuring integration service failed "+tgt+" "+props, e);
      return null;
    }
  }

  private void configureThreadPools(ConfigAdmin cm){
    LoggerCategory.INTEGRATION.info("Configuring integration thread pools");
    for (ThreadPoolAssembly tp: config.get_threadpools()){
      Set<String> tps = TP2PID.keySet();
      String tpName = tp.get_name();
      // The first pool with a given name wins. A pool whose configure returned null claims no
      // name, so a later entry with the same name is still tried.
      if (tps.contains(tpName)){
        LoggerCategory.INTEGRATION.warn("Duplicate thread pool detected, check integration config for duplicates names! {}", tpName);
      } else {
        String pid = configureThreadPool(cm, tp.get_properties());
        if (pid != null) {
          addConfiguredThreadPool(tp.get_name(), pid, tp.get_properties());
        }
      }
    }
  }

  private boolean hasConfiguredServices(){
    // True when at least one adapter of any kind got an id.
    if(CMP2PID.values().size()>0){
      return true;
    }else{
      LoggerCategory.INTEGRATION.info("There are no inbound integrations configured for the existing environment");
      return false;
    }
  }

  private boolean hasConfiguredThreadPool(){
    // True when at least one pool got an id; an empty map also logs a warning.
    if(TP2PID.values().size()>0){
      return true;
    }else{
      LoggerCategory.INTEGRATION.warn("There are no thread pools configured for the existing environment");
      return false;
    }
  }

  private void configureFileAdapters(ConfigAdmin cm){
    LoggerCategory.INTEGRATION_FILE.info("Configuring inbound file integrations");
    for (FileIntegrationAssembly fia: config.get_fileadapters()){
      // Adapter names share one namespace across file, JMS, database and custom adapters. A name
      // already taken by any kind is skipped.
      Set<String> cmps = CMP2PID.keySet();
      String name = fia.get_name();
      if (cmps.contains(name)){
        LoggerCategory.INTEGRATION_FILE.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
      } else {
        // The id is recorded both on the assembly itself and in the shared maps.
        String pid = configureService(cm, FileAdapter.class.getSimpleName(), fia.get_properties());
        if (pid != null) {
          addConfiguredPid(fia, pid);
          addConfiguredService(name,
              fia.get_pluginhandler(),
              pid,
              fia.get_properties());
        }
      }
    }
  }

  private void configureJMSAdapters(ConfigAdmin cm){
    LoggerCategory.INTEGRATION_JMS.info("Configuring inbound JMS integrations");
    for (JMSIntegrationAssembly jia: config.get_jmsadapters()){
      String name =jia.get_name();
      Set<String> cmps = CMP2PID.keySet();
      if (cmps.contains(name)){
        LoggerCategory.INTEGRATION_JMS.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
      } else {
        String pid = configureService(cm, JMSAdapter.class.getSimpleName(), jia.get_properties());
        if (pid != null) {
          addConfiguredPid(jia, pid);
          addConfiguredService(name, jia.get_pluginhandler(), pid, jia.get_properties());
        }
      }
    }
  }

  private void configureDBAdapters(ConfigAdmin cm){
    LoggerCategory.INTEGRATION.info("Configuring inbound DB integrations");
    for (DbIntegrationAssembly dia: config.get_dbadapters()){
      Set<String> cmps = CMP2PID.keySet();
      String name = dia.get_name();
      if (cmps.contains(name)){
        LoggerCategory.INTEGRATION.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
      } else {
        String pid = configureService(cm, DatabaseAdapter.class.getSimpleName(), dia.get_properties());
        if (pid != null) {
          addConfiguredPid(dia, pid);
          addConfiguredService(name,
              dia.get_pluginhandler(),
              pid,
              dia.get_properties());
        }
      }
    }
  }

  private void configureCustomAdapters(ConfigAdmin cm){
    LoggerCategory.INTEGRATION.info("Configuring inbound custom integrations");
    for (CustomIntegrationAssembly cia : config.get_customadapters()){
      Set<String> cmps = CMP2PID.keySet();
      String name = cia.get_name();
      if (cmps.contains(name)){
        LoggerCategory.INTEGRATION.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
      } else {
        // Custom adapters use their own workagent value only for the log message. They record no
        // id on the assembly and register no handler.
        String pid = configureService(cm,cia.getworkagent(), cia.get_properties());
        if (pid != null){
          addConfiguredService(name, pid, cia.get_properties());
        }
      }
    }
  }

  private void addConfiguredThreadPool(String name, String pid, Map<String, Object> props){
    TP2PID.put(name, new ServiceDescriptor(pid, convert(props)));
  }

  private Integer getWaitTimeout(){
    // Multiplies the startup timeout parameter by 1000; a value of 60 gives 60000, the wait passed
    // to getConfiguredService.
    return PLConfigParameters.PluginStartupTimeout.getValue() * 1000;
  }

  private void addConfiguredPid(AbstractIntegrationAssembly assembly, String pid){
    assembly.addconfiguredpid(pid);
  }

  private void addConfiguredService(String name, String handler, String pid, Map<String,Object> props){
    // put replaces any earlier descriptor for the name, but the configure methods check the name
    // first, so this only happens for a new name.
    CMP2PID.put(
        name,
        new ServiceDescriptor(
            pid,
            convert(props)
        ));
    CMP2HNDL.put(name, handler);
  }

  /**
   * Same as the other overload but with no handler entry, so getHandler later finds no plugin name
   * for custom adapters.
   */
  private void addConfiguredService(String name, String pid, Map<String,Object> props){
    CMP2PID.put(
        name,
        new ServiceDescriptor(
            pid,
            convert(props)
        ));
  }

  /**
   * Copies each value into a new map through String.valueOf. For example, {port=8080, dir=null}
   * becomes {port="8080", dir="null"}.
   */
  private Map<String,String> convert(Map<String,Object> props){
    Map<String, String> _p = new HashMap<String, String>();
    for (Map.Entry<String, Object> p: props.entrySet()){
      _p.put(p.getKey(), String.valueOf(p.getValue()));
    }
    return _p;
  }


  @Override
  public WorkAgent getWorkAgentService(String workAgentName) {
    waitForServiceReady();

    // The cache is tried first. A miss is resolved through Config Admin, but the result is not
    // added to the cache, so each miss resolves again.
    WorkAgent wa = CMPNAME2INST.get(workAgentName);
    if (wa != null) {
      return wa;
    } else {
      return lookupComponent(workAgentName);
    }
  }

  @Override
  public ServiceDescriptor getServiceDescriptor(String componentName) {
    // Does not wait on the latch, so before start finishes this may return null even for a
    // configured name.
    return CMP2PID.get(componentName);
  }

  private WorkAgent lookupComponent(String workAgentName) {
    try {
      ServiceDescriptor sd = CMP2PID.get(workAgentName);
      // Each failed check throws NullPointerException. The catch below turns that, or any other
      // NullPointerException from the lookup, into InboundServiceUnavailableException naming the
      // agent.
      Preconditions.checkNotNull(sd, WORK_AGENT_SERVICE_NOT_CONFIGURED);
      String pid = sd.getServiceId();
      Preconditions.checkNotNull(pid,  WORK_AGENT_SERVICE_NOT_CONFIGURED);
      WorkAgent wa = (WorkAgent) getCM().getConfiguredService(pid, WorkAgent.class.getCanonicalName(), getWaitTimeout());
      Preconditions.checkNotNull(wa,  WORK_AGENT_SERVICE_NOT_CONFIGURED);
      return wa;
    } catch (NullPointerException npe){
      throw new InboundServiceUnavailableException("Work Agent: "+workAgentName+" unavailable");
    }
  }

  @Override
  public ThreadPool getThreadPool(String threadPoolName) {
    waitForServiceReady();

    ThreadPool tp = TPNAME2INST.get(threadPoolName);
    if (tp != null){
      return tp;
    } else {
      return lookupThreadPool(threadPoolName);
    }
  }

  private ThreadPool lookupThreadPool(String threadPoolName){
    ServiceDescriptor sd = TP2PID.get(threadPoolName);
    Preconditions.checkNotNull(sd, THREAD_POOL_NOT_CONFIGURED);
    String pid = sd.getServiceId();
    Preconditions.checkNotNull(pid,  THREAD_POOL_NOT_CONFIGURED);
    // Can block up to getWaitTimeout for the service. A missing descriptor, id or service surfaces
    // to the caller as NullPointerException carrying THREAD_POOL_NOT_CONFIGURED, not converted
    // here.
    ThreadPool tp = (ThreadPool) getCM().getConfiguredService(pid, ThreadPool.class.getCanonicalName(), getWaitTimeout());
    Preconditions.checkNotNull(tp,  THREAD_POOL_NOT_CONFIGURED);
    return tp;
  }

  @Override
  public InboundIntegrationHandlerPlugin getHandler(String componentName){
    waitForServiceReady();

    // A custom adapter or unknown name yields a null plugin name here, which is passed on to
    // Plugins.get as is.
    String ph = CMP2HNDL.get(componentName);
    InboundIntegrationHandlerPlugin pl = getHandlerPlugin(ph);
    return pl;
  }
}
