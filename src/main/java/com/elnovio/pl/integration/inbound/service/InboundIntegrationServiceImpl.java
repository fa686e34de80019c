/*
 * Manages inbound integration thread pools and work agents: on start it registers every configured
 * pool and adapter with a configuration admin service, then resolves and caches the live instances
 * by name. The descriptor maps fill while configuring, the instance maps fill from them, and a
 * one-shot latch opens when start finishes, even if configuring failed. Public getters first wait
 * on that latch, then use the cache and fall back to a fresh lookup. Stop shuts down and deletes
 * everything, then reset empties all state so start can run again.
 */
package com.elnovio.pl.integration.inbound.service;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.execution.ThreadPool;
import com.elnovio.integration.cm.ConfigAdmin;
import com.elnovio.integration.inbound.files.FileAdapter;
import com.elnovio.integration.inbound.jms.JMSAdapter;
import com.elnovio.integration.inbound.util.OSGiUtils;
import com.elnovio.pl.integration.inbound.InboundIntegrationService;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.inbound.config.assembler.CustomIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.FileIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.InboundIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.JMSIntegrationAssembly;
import com.elnovio.pl.system.integration.inbound.config.assembler.ThreadPoolAssembly;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.ServiceDescriptor;

import gw.api.integration.inbound.WorkAgent;
import gw.api.system.PLConfigParameters;
import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;
import gw.plugin.Plugins;
import gw.plugin.integration.inbound.InboundIntegrationHandlerPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class InboundIntegrationServiceImpl implements InboundIntegrationService {

    /**
     * Set in start and read by the configure methods, so start must run before any of them.
     */
    private InboundIntegrationAssembly config = null;

    /**
     * Thread pool name from config mapped to the descriptor holding the pid returned by the config
     * admin.
     */
    private Map<String, ServiceDescriptor> TP2PID = new ConcurrentHashMap<>();
    /**
     * Work agent name mapped to its descriptor; file, JMS and custom adapters share this map, so
     * their names must be unique across all three kinds.
     */
    private Map<String, ServiceDescriptor> CMP2PID = new ConcurrentHashMap<>();
    /**
     * Adapter name mapped to its handler plugin name; only file and JMS adapters get an entry
     * here.
     */
    private Map<String, String> CMP2HNDL = new ConcurrentHashMap<>();
    /**
     * Guard flags so preparetp and preparecmps do their work once per start; reset clears them.
     */
    private AtomicBoolean _preparetp = new AtomicBoolean(false);
    private AtomicBoolean _preparecmp = new AtomicBoolean(false);
 
    /**
     * Caches of live instances resolved from the descriptor maps; getters check these before a
     * slower lookup.
     */
    private Map<String, ThreadPool> TPNAME2INST = new ConcurrentHashMap<>();
    private Map<String, WorkAgent> CMPNAME2INST = new ConcurrentHashMap<>();
    /**
     * Pools whose class name contains "J2EE", added by preparetp; a plain list, unlike the
     * concurrent maps.
     */
    private List<ThreadPool> managedThreadPools = new ArrayList<>();
    /**
     * Opened once by initdone at the end of doStart; reset replaces it, so each start has its own
     * latch.
     */
    private CountDownLatch _serviceReadyLatch = new CountDownLatch(1);

    static final String WORK_AGENT_SERVICE_NOT_CONFIGURED = "Work Agent Service not configured";
    static final String THREAD_POOL_NOT_CONFIGURED = "Thread Pool not configured";

    /**
     * Registers a new instance as the inbound integration runtime manager; start is not called
     * here.
     */
    public static void init() {
        PLDependencies.setInboundIntegrationRuntimeManager(new InboundIntegrationServiceImpl());
    }

    /**
     * Throws at once when the runlevel is earlier than NODAEMONS, otherwise blocks up to one
     * minute for doStart to finish, ignoring interrupts, and throws if it has not.
     */
    private void waitForServiceReady() {
        if (InitTab.getInstance().getRunLevelNoLock().isEarlier(Runlevel.NODAEMONS)) {
            throw new IllegalStateException(
                    "Work Agents are only available at runlevel DAEMONS");
        }

        boolean ready = Uninterruptibles.awaitUninterruptibly(
                _serviceReadyLatch, 1, TimeUnit.MINUTES);

        if (!ready) {
            throw new RuntimeException(
                    "Inbound integration service not available");
        }
    }

    @Override
    public void start() throws Exception {

        // Config must be loaded before doStart, since every configure step iterates over it.
        config = PLDependencies.getIntegrationConfig().getConfig();
        doStart();

    }

    @Override
    public void stop() throws Exception {

        doStop();
        // Reset runs after doStop because doStop still needs the descriptor maps to find the pids
        // to delete.
        reset();
    }

    private void doStart() {

        try {
            ConfigAdmin cm = getCM();
            // Pools are configured and resolved before adapters, and work agents are resolved only
            // if at least one pool and one adapter registered.
            configureThreadPools(cm);
            preparetp();
            configureFileAdapters(cm);
            configureJMSAdapters(cm);
            configureCustomAdapters(cm);

            if (hasConfiguredServices() && hasConfiguredThreadPool()) {
                preparecmps();
            }
        } catch (Exception e) {
            // Any failure ends configuring at that step, leaving later adapters unregistered; the
            // finally block still opens the latch so waiting callers are released.
            LoggerCategory.INTEGRATION.error("Inbound integration configuration error", e);
            return;
        } finally {
            initdone();
        }

    }

    private void doStop() {

        // Work agents are handled before thread pools.
        for (Map.Entry<String, WorkAgent> entry : CMPNAME2INST.entrySet()) {

            // Stop and teardown sit in separate try blocks so teardown still runs when stop
            // throws; the config entry is deleted only if teardown succeeds.
            try {
                WorkAgent wa = entry.getValue();
                if (wa != null) {
                    wa.stop();
                }
            } catch (Throwable t) {
                LoggerCategory.INTEGRATION.error("Error shutting down Work Agent: {}", entry.getKey(), t);
            }

            try {
                WorkAgent wa = entry.getValue();
                if (wa != null) {
                    wa.teardown();
                    // The descriptor is always present here, because preparecmps only caches names
                    // taken from CMP2PID.
                    deleteConfig(CMP2PID.get(entry.getKey()));
                    LoggerCategory.INTEGRATION.info("Deactivated work agent: {}", entry.getKey());
                }
            } catch (Throwable t) {
                LoggerCategory.INTEGRATION.error("Error tearing down down Work Agent: {}", entry.getKey(), t);
            }

        }


        for (Map.Entry<String, ThreadPool> entry : TPNAME2INST.entrySet()) {
            try {
                ThreadPool tp = entry.getValue();
                if (tp != null) {
                    tp.shutdown();
                    deleteConfig(TP2PID.get(entry.getKey()));
                    LoggerCategory.INTEGRATION.info("Deactivated thread pool: {}", entry.getKey());
                }
            } catch (Throwable t) {
                // A NullPointerException during shutdown is silently ignored
                if (!(t instanceof NullPointerException)) {
                    LoggerCategory.INTEGRATION.error("Error shutting down threadpool: {} ", entry.getKey(), t);
                }
            }

        }

    }

    /**
     * Throws if sd is null; callers pass descriptors looked up by names that came from the same
     * maps.
     */
    private void deleteConfig(ServiceDescriptor sd) {
        ConfigAdmin cm = getCM();
        cm.delete(sd.getServiceId());
    }

    private void reset() {
        TP2PID.clear();
        CMP2PID.clear();
        CMP2HNDL.clear();
        _preparetp.set(false);
        _preparecmp.set(false);
        TPNAME2INST.clear();
        CMPNAME2INST.clear();
        managedThreadPools.clear();
        // A fresh latch makes getters block again until the next start completes.
        _serviceReadyLatch = new CountDownLatch(1);
    }

    /**
     * For each registered pool, resolves the instance, calls init, and caches it under the
     * configured name, not the name the pool reports. A pool that cannot be found or initialized
     * is logged and left out of the cache, so later getThreadPool calls retry the lookup.
     */
    private synchronized void preparetp() {

        if (_preparetp.compareAndSet(false, true)) {
            for (Map.Entry<String, ServiceDescriptor> tp : TP2PID.entrySet()) {
                String name = tp.getKey();
                String pid = tp.getValue().getServiceId();
                ThreadPool tpi = null;
                try {
                    tpi = lookupThreadPool(name);
                } catch (Exception e) {
                    LoggerCategory.INTEGRATION.error("Thread pool unavailable: " + name, e);
                }
                if (tpi != null) {
                    try {
                        tpi.init();
                        String tpname = tpi.name();
                        if (!name.equals(tpname)) {
                            LoggerCategory.INTEGRATION.warn("Thread pool name mismatch {} {} {}", name, tpname, pid);
                        }
                        TPNAME2INST.put(name, tpi);
                        if (tpi.getClass().getName().contains("J2EE")) {
                            managedThreadPools.add(tpi);
                        }
                    }catch (Exception e) {
                        LoggerCategory.INTEGRATION.error("Error initializing thread pool: " + name, e);
                    }
                }
            }
        }
    }

    /**
     * True only after preparetp has cached at least one pool whose class name contains "J2EE".
     */
    @Override
    public boolean isManagedExecEnv() {
        return !managedThreadPools.isEmpty();
    }

    @Override
    public Future<?> executeInManagedCtx(Runnable runnable) {
        if (!isManagedExecEnv()) {
            throw new IllegalStateException("Unable to find managed threadpool");
        }

        // Always uses the first managed pool, cast to ScheduledExecutorService, and returns the
        // Future from submit.
        ScheduledExecutorService es = (ScheduledExecutorService)managedThreadPools.iterator().next();
        return es.submit(runnable);
    }

    /**
     * Unlike lookupThreadPool, lookupComponent throws InboundServiceUnavailableException for a
     * missing agent. It is not caught here, so one unavailable agent ends the loop and reaches
     * doStart's catch.
     */
    private synchronized void preparecmps() {
        LoggerCategory.INTEGRATION_WORKAGENT.info("Configuring Work Agents");
        if (_preparecmp.compareAndSet(false, true)) {
            for (Map.Entry<String, ServiceDescriptor> cmp: CMP2PID.entrySet()) {
                String name = cmp.getKey();
                String pid = cmp.getValue().getServiceId();
                WorkAgent wa = lookupComponent(name);
                if (wa != null) {
                    CMPNAME2INST.put(name, wa);
                    LoggerCategory.INTEGRATION.info("Component: " + name + " -> " + pid);
                }
            }
        }
        LoggerCategory.INTEGRATION_WORKAGENT.info("Work Agent(s) Configured");
    }


    private void initdone() {
        _serviceReadyLatch.countDown();
    }

    /**
     * Looked up anew on each call, so deleteConfig and the lookups reach whatever config admin
     * service is registered at that moment; none found means IllegalStateException.
     */
    private ConfigAdmin getCM() {
        OSGiUtils ou = PLDependencies.getServiceManager().getService(OSGiUtils.class).get();
        ConfigAdmin cm = (ConfigAdmin)ou.lookupService(ConfigAdmin.class.getName());
        if (cm == null) throw new IllegalStateException("Unable to find Config Admin service");
        return cm;
    }

    private InboundIntegrationHandlerPlugin getHandlerPlugin(String pname) {
        return InboundIntegrationHandlerPlugin.class.cast(Plugins.get(pname));
    }

    /**
     * Registers one pool under the ThreadPool factory name. A failure is logged and yields null,
     * so only that entry is skipped.
     */
    private String configureThreadPool(ConfigAdmin cm, Map<String, Object> props) {
        String pid = null;
        try {
            pid = cm.configure(ThreadPool.class.getCanonicalName(), props);
            if (pid != null) {
                LoggerCategory.INTEGRATION.info("Configured {}", pid);
            }
        } catch (Exception e) {
            LoggerCategory.INTEGRATION.warn("Configuring integration service thread pool failed " + props, e);
        }
        return pid;
    }

    /**
     * Every adapter kind registers under the WorkAgent factory name; tgt appears only in the
     * warning text.
     */
    private String configureService(ConfigAdmin cm, String tgt, Map<String, Object> props) {
        String pid = null;
        try {
            pid = cm.configure(WorkAgent.class.getCanonicalName(), props);
            if (pid != null) {
                LoggerCategory.INTEGRATION.info("Configured {}", pid);
            }
        } catch (Exception e) {
            LoggerCategory.INTEGRATION.warn("Configuring integration service failed " + tgt + " " + props, e);
        }
        return pid;
    }

    /**
     * The first pool with a given name wins and later duplicates are skipped with a warning; a
     * pool whose registration returns null is not recorded.
     */
    private void configureThreadPools(ConfigAdmin cm) {
        LoggerCategory.INTEGRATION.info("Configuring integration thread pools");

        for (ThreadPoolAssembly tp: config.get_threadpools()) {

            Set<String> tps = TP2PID.keySet();
            String tpName = tp.get_name();

            if (tps.contains(tpName)) {
                LoggerCategory.INTEGRATION.warn("Duplicate thread pool detected, check integration config for duplicates names! {}", tpName);
                continue;
            }

            String pid = configureThreadPool(cm, tp.get_properties());
            if (pid != null) {
                addConfiguredThreadPool(tp.get_name(), pid, tp.get_properties());
            }
        }
    }

    private boolean hasConfiguredServices() {
        if (CMP2PID.values().size() > 0) return true;
        LoggerCategory.INTEGRATION.info("There are no inbound integrations configured for the existing environment");
        return false;
    }

    private boolean hasConfiguredThreadPool() {
        if (TP2PID.values().size() > 0) return true;
        LoggerCategory.INTEGRATION.warn("There are no thread pools configured for the existing environment");
        return false;
    }

    /**
     * Runs before the JMS and custom steps, so a file adapter keeps its name if a later adapter
     * repeats it.
     */
    private void configureFileAdapters(ConfigAdmin cm) {
        LoggerCategory.INTEGRATION_FILE.info("Configuring inbound file integrations");
        for (FileIntegrationAssembly f: config.get_fileadapters()) {

            Set<String> cmps = CMP2PID.keySet();
            String name = f.get_name();
            if (cmps.contains(name)) {
                LoggerCategory.INTEGRATION_FILE.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
                continue;
            }

            String pid = configureService(cm, FileAdapter.class.getSimpleName(), f.get_properties());
            if (pid != null) {
                addConfiguredService(name, f.get_pluginhandler(), pid, f.get_properties());
            }
        }
    }

    private void configureJMSAdapters(ConfigAdmin cm) {
        LoggerCategory.INTEGRATION_JMS.info("Configuring inbound JMS integrations");
        for (JMSIntegrationAssembly j: config.get_jmsadapters()) {
            String name = j.get_name();
            Set<String> cmps = CMP2PID.keySet();

            if (cmps.contains(name)) {
                LoggerCategory.INTEGRATION_JMS.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
                continue;
            }

            String pid = configureService(cm, JMSAdapter.class.getSimpleName(), j.get_properties());
            if (pid != null) {
                addConfiguredService(name, j.get_pluginhandler(), pid, j.get_properties());
            }
        }
    }

    private void configureCustomAdapters(ConfigAdmin cm) {
        LoggerCategory.INTEGRATION.info("Configuring inbound custom integrations");
        for (CustomIntegrationAssembly c: config.get_customadapters()) {
            Set<String> cmps = CMP2PID.keySet();
            String name = c.get_name();
            if (cmps.contains(name)) {
                LoggerCategory.INTEGRATION.warn("Duplicate integration detected, check integration config for duplicates names! {}", name);
                continue;
            }

            String pid = configureService(cm, c.getworkagent(), c.get_properties());
            if (pid != null) {
                // Custom adapters use the overload without a handler, so getHandler finds no
                // handler name for them.
                addConfiguredService(name, pid, c.get_properties());
            }
        }
    }

    private void addConfiguredThreadPool(String name, final String pid, final Map<String, Object> props) {
        TP2PID.put(name, new ServiceDescriptor(pid, convert(props)));
    }

    /**
     * Multiplies the configured startup timeout by 1000; a value of 30 becomes 30000, passed as
     * the wait for getConfiguredService.
     */
    private Integer getWaitTimeout() {
        return PLConfigParameters.PluginStartupTimeout.getValue().intValue() * 1000;
    }

    private void addConfiguredService(String name, String handler, final String pid, final Map<String, Object> props) {
        CMP2PID.put(name, new ServiceDescriptor(pid, convert(props)));
        CMP2HNDL.put(name, handler);
    }

    private void addConfiguredService(String name, final String pid, final Map<String, Object> props) {
        CMP2PID.put(name, new ServiceDescriptor(pid, convert(props)));
    }

    /**
     * Copies values as strings with String.valueOf: Integer 5 becomes "5" and a null value becomes
     * "null".
     */
    private Map<String, String> convert(Map<String, Object> props) {
        Map<String, String> _p = new HashMap<>();
        for (Map.Entry<String, Object> p: props.entrySet()) {
            _p.put(p.getKey(), String.valueOf(p.getValue()));
        }
        return _p;
    }

    /**
     * Cached agents exist only if preparecmps ran; otherwise every call does a full lookup through
     * the config admin.
     */
    @Override
    public WorkAgent getWorkAgentService(String workAgentName) {
        waitForServiceReady();
        WorkAgent wa = CMPNAME2INST.get(workAgentName);
        if (wa != null) return wa;
        return lookupComponent(workAgentName);
    }

    @Override
    public ServiceDescriptor getServiceDescriptor(String componentName) {
        return CMP2PID.get(componentName);
    }

    /**
     * Guava's checkNotNull throws NullPointerException with the given message. Catching it turns a
     * missing descriptor, pid or service into InboundServiceUnavailableException carrying the
     * name.
     */
    private WorkAgent lookupComponent(String workAgentName) {
        try {
            ServiceDescriptor sd = CMP2PID.get(workAgentName);
            Preconditions.checkNotNull(sd, WORK_AGENT_SERVICE_NOT_CONFIGURED);
            String pid = sd.getServiceId();
            Preconditions.checkNotNull(pid, WORK_AGENT_SERVICE_NOT_CONFIGURED);
            WorkAgent wa = (WorkAgent)getCM().getConfiguredService(pid,
                    WorkAgent.class.getCanonicalName(), getWaitTimeout());
            Preconditions.checkNotNull(wa, WORK_AGENT_SERVICE_NOT_CONFIGURED);
            return wa;
        } catch(NullPointerException npe) {
            throw new InboundServiceUnavailableException("Work Agent: " + workAgentName + " unavailable", npe);
        }
    }

    @Override
    public ThreadPool getThreadPool(String threadPoolName) {
        waitForServiceReady();
        ThreadPool tp = TPNAME2INST.get(threadPoolName);
        if (tp != null) return tp;
        return lookupThreadPool(threadPoolName);
    }

    /**
     * A missing descriptor, pid or service reaches the caller as NullPointerException with the
     * "not configured" message; preparetp catches and logs it.
     */
    private ThreadPool lookupThreadPool(String threadPoolName) {

        ServiceDescriptor sd = TP2PID.get(threadPoolName);
        Preconditions.checkNotNull(sd, THREAD_POOL_NOT_CONFIGURED);
        String pid = sd.getServiceId();
        Preconditions.checkNotNull(pid, THREAD_POOL_NOT_CONFIGURED);
        ThreadPool tp = (ThreadPool)getCM().getConfiguredService(pid,
                ThreadPool.class.getCanonicalName(), getWaitTimeout());
        Preconditions.checkNotNull(tp, THREAD_POOL_NOT_CONFIGURED);
        return tp;
    }

    @Override
    public InboundIntegrationHandlerPlugin getHandler(String componentName) {
        waitForServiceReady();
        // Null for unknown names and for custom adapters, which get no handler entry; that null
        // goes on to Plugins.get.
        String ph = CMP2HNDL.get(componentName);
        return getHandlerPlugin(ph);
    }

}
