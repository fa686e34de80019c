package com.elnovio.pl.integration.inbound;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elnovio.integration.cm.ConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.integration.inbound.Factory;
import gw.api.integration.inbound.WorkAgent;
import gw.api.integration.inbound.work.Handler;
import gw.api.plugin.StartablePluginBase;
import gw.api.system.PLConfigParameters;
import gw.plugin.InitializablePlugin;
import gw.plugin.integration.inbound.InboundIntegrationPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base plugin implementation for inbound integration plugins
 */
public abstract class AbstractIntegrationPlugin extends StartablePluginBase implements InboundIntegrationPlugin, InitializablePlugin {
    /**
     * The parameter key that names the integration service. The message in setName quotes this
     * same text, so change both together.
     */
    private static final String INTEGRATION_SERVICE = "integrationservice";
    /**
     * No agent has been specified so indicate this in the work agent name. This will help
     * to indicate and diagnose the problem.
     */
    protected String _name = "unnamed";
    /**
     * These properties are passed to the work agent
     */
    protected Map<String, Object> _p = new HashMap<String, Object>();
    /**
     * The agent processing the work
     */
    protected WorkAgent wa;
    /**
     * The handler for this plugin
     */
    protected Handler _h;

    /**
     * This guards prepare and init so that each start cycle runs them only once. A failed prepare
     * and teardown both reset it to false, so the next start prepares again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * container managed constructor
     */
    public AbstractIntegrationPlugin() {
        _name = "unnamed";
    }

    /**
     * Retrieve the handler for this plugin
     *
     * @return handler
     */
    protected Handler getHandler() {
        return _h;
    }

    /**
     * Formats a map of properties
     *
     * @param map properties
     * @return properties in an easily readable form
     */
    protected static String printProps(Map map) {
        // An empty map gives "{}". Otherwise the output reads like {a=1, b=2}. The loop ends only
        // through the return after the last entry.
        Iterator<Map.Entry> i = map.entrySet().iterator();
        if (!i.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (; ; ) {
            Map.Entry e = i.next();
            Object key = e.getKey();
            Object value = e.getValue();
            sb.append(key);
            sb.append('=');
            sb.append(value);
            if (!i.hasNext())
                return sb.append('}').toString();
            sb.append(',').append(' ');
        }
    }

    /**
     * Properties passed to the work agent.
     */
    public Map<String, Object> getProps() {
        return _p;
    }

    /**
     * Initialize the implementation of this plugin after the {@link #prepare()} method has set up the
     * plugin to run.
     */
    public abstract void init();

    private void prepare() {
        PLLoggerCategory.INTEGRATION.info("Initializing integration plugin {}", _name);
        try {

            // The work agent is looked up and set up with the merged props before the handler is
            // looked up. Either lookup returning null aborts the start.
            wa = PLDependencies.getInboundIntegrationService().getWorkAgentService(_name);
            PLLoggerCategory.INTEGRATION.debug("{} agent: {}", _name, wa);
            if (null == wa) {
                throw new IllegalStateException("Unable to find Integration service " + _name);
            }
            wa.setup(getProps());
            _h = PLDependencies.getInboundIntegrationService().getHandler(_name);
            PLLoggerCategory.INTEGRATION.debug("{} handler: {}", _name, _h);
            if (null == _h) {
                throw new IllegalStateException("Unable to find plugin handler for integration: " + _name);
            }

        } catch (Exception e) {               //ConfigurationException is a RuntimeException

            // start set the flag to true before calling prepare, so it is cleared here to let a
            // later start retry.
            initialized.set(false);        //this plugin is not initialized
            ConfigurationException ce = new ConfigurationException("Initialization failed", e);
            PLLoggerCategory.INTEGRATION.error("ConfigurationException", ce);
            throw ce;
        }
    }

    /**
     * Pass on setup to the work agent
     *
     * @param props for work agent
     */
    @Override
    public void setup(Map<String, Object> props) {
        PLLoggerCategory.INTEGRATION.info("{} setup({})", wa, props);
        wa.setup(props);
    }

    /**
     * Pass on teardown to the work agent
     */
    @Override
    public void teardown() {
        PLLoggerCategory.INTEGRATION.debug("{} teardown()", wa);
        if (null != wa) {
            wa.teardown();
            // Clearing wa makes checkWA fail until the next start prepares a new agent.
            wa = null;
            initialized.set(false);  //we do not have active work agent
        }
    }

    /**
     * Pass on start to the work agent, preparing the work agent and handler on first start.
     * <p/>
     * If the execution environment is managed by the application server the whole start process is executed
     * in managed context.
     */
    @Override
    public void start() {
        InboundIntegrationService iiS = Objects.requireNonNull(
                PLDependencies.getInboundIntegrationService(),
                "Inbound Integration Service not initialized");
        boolean isManaged = iiS.isManagedExecEnv();

        Runnable startup = () -> {            //create the work agent and load the handler if not yet initialized
            // Only the caller that flips the flag from false to true runs prepare and init.
            if (initialized.compareAndSet(false, true)) { //compare to false and if equal store true
                try {
                    prepare();
                    init();
                } catch (RuntimeException e) {
                    initialized.set(false);        //this plugin is not initialized
                    throw e;
                }
            }
            PLLoggerCategory.INTEGRATION.debug("{} start()", wa);
            checkWA();
            // prepare replaces _h with the service's handler, so a handler given through
            // setHandler before the first start does not survive it.
            wa.setHandler(_h);
            wa.start();
        };

        if (isManaged) {
            Future<?> progress = iiS.executeInManagedCtx(startup);
            try {                               //blocking & throws execution exceptions
                // This blocks until startup finishes in the managed context. Failures inside it
                // come back wrapped in ExecutionException.
                progress.get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and start returns normally, whether or not
                // startup finished.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                PLLoggerCategory.INTEGRATION.error("Could not start plugin", cause);
                // The cause is unwrapped, so the IllegalStateException carries the original
                // startup failure.
                throw new IllegalStateException(cause);
            }
        } else {
            startup.run();
        }
    }

    /**
     * Issue stop to the agent, then tear it down.
     */
    @Override
    public void stop() {
        PLLoggerCategory.INTEGRATION.debug("{} stop()", wa);
        if (null != wa) {
            wa.stop();
        }
        // teardown also clears wa and the initialized flag, so a later start prepares again.
        teardown();
    }

    @Override
    public Factory factory() {
        checkWA();
        return wa.factory();
    }

    private void checkWA() {
        if (wa == null) {
            throw new IllegalStateException("Work Agent not initialized");
        }
    }

    /**
     * @return whether the work agent is transactional
     */
    @Override
    public boolean transactional() {
        checkWA();
        return wa.transactional();
    }

    /**
     * @return number of milliseconds to wait
     */
    private Integer getWaitTimeout() {
        // The parameter is read in seconds. For example, 30 becomes 30000 ms.
        return PLConfigParameters.PluginStartupTimeout.getValue().intValue() * 1000;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void setParameters(Map parameters) {
        Map<String, Object> props = getProps();
        for (Map.Entry<Object, Object> e : (Set<Map.Entry<Object, Object>>) parameters.entrySet()) {
            // Keys go through String.valueOf, so a null key is stored as "null". Keys that give
            // the same string overwrite each other, and the last one wins.
            props.put(String.valueOf(e.getKey()), e.getValue());
        }
        // The name is read only after all parameters have been merged into the props.
        setName();
    }

    private void setName() {
        String name = getName();
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "The 'integrationservice' parameter not set in integration plugin");
        setName(name);
    }

    private String getName() {
        return String.valueOf(getProps().get(INTEGRATION_SERVICE));
    }

    protected void setName(String name) {
        _name = name;
    }

    @Override
    public void setHandler(Handler handler) {
        _h = handler;
    }

}
