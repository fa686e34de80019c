/*
 * Singleton startup component that publishes the system configuration and a system monitor as
 * management beans. init creates the instance once and hands it to ServerDependencies. start
 * builds both MBeans from objects that ServerDependencies must already provide and registers them
 * with the management agent. stop unregisters them and clears the fields.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.management.ConfigurationMBean;
import com.elnovio.pl.system.management.ManagementAgent;
import com.elnovio.pl.system.management.SystemMonitorMBean;

import gw.pl.exception.GWLifecycleException;

public class ConfigurationComponent implements Startable {
    private ConfigurationMBean _configMBean;
    private SystemMonitorMBean _monitorMBean;

    private static ConfigurationComponent _instance;

    private ConfigurationComponent() {
    }

    /**
     * Create the singleton instance.
     */
    static public synchronized void init() {
        if (_instance == null) {
            _instance = new ConfigurationComponent();
        }
        // Runs on every init call, not only the first, so the same instance is registered again
        // each time.
        ServerDependencies.setConfigurationComponent(_instance);
    }

    /**
     * @return the (singleton) instance.
     */
    public static synchronized ConfigurationComponent getInstance() {
        // Null until init has been called.
        return _instance;
    }

    /**
     * @return the MBean used to monitor system health.
     */
    public SystemMonitorMBean getMonitorMBean() {
        // Null before start and after stop.
        return _monitorMBean;
    }

    @Override
    public void start() throws GWLifecycleException {
        // ServerDependencies must already hold the system configuration and the management agent
        // when start runs.
        _configMBean = new ConfigurationMBean(ServerDependencies.getSystemConfiguration());
        ManagementAgent managementAgent = ServerDependencies.getManagementAgent();
        managementAgent.registerBean(_configMBean);

        _monitorMBean = new SystemMonitorMBean(managementAgent);
        managementAgent.registerBean(_monitorMBean);
    }

    @Override
    public void stop() throws GWLifecycleException {
        // The agent is fetched again, so stop relies on ServerDependencies still holding it.
        ServerDependencies.getManagementAgent().unregisterBean(_configMBean);
        _configMBean = null;
        ServerDependencies.getManagementAgent().unregisterBean(_monitorMBean);
        _monitorMBean = null;
    }
}
