/*
 * Singleton startup component that publishes configuration and system-monitor management beans.
 * init creates the single instance and registers it with ServerDependencies, start builds both
 * beans and registers them with the management agent, and stop unregisters them.
 */
package com.elnovio.pl.system.server.config.manager;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.management.ConfigurationMBean;
import com.elnovio.pl.system.management.SystemMonitorMBean;

public class ConfigurationComponent implements Startable
{

  private ConfigurationMBean _configMBean;
  private SystemMonitorMBean _monitorMBean;
  private static ConfigurationComponent _instance;

  private ConfigurationComponent()
  {
  }

  /**
   * Synchronized so concurrent callers share one instance; repeated calls register the same
   * instance again.
   */
  public static synchronized void init()
  {
    if( _instance == null )
    {
      _instance = new ConfigurationComponent();
    }
    ServerDependencies.setConfigurationComponent( _instance );
  }

  /**
   * Null until start has run.
   */
  public SystemMonitorMBean getMonitorMBean()
  {
    return _monitorMBean;
  }

  public void start() throws GWLifecycleException
  {
    _configMBean = new ConfigurationMBean( ServerDependencies.getSystemConfiguration() );
    ServerDependencies.getManagementAgent().registerBean( _configMBean );
    _monitorMBean = new SystemMonitorMBean();
    ServerDependencies.getManagementAgent().registerBean( _monitorMBean );
  }

  /**
   * Expects start to have run first; otherwise both bean fields are still null when passed to
   * unregisterBean.
   */
  public void stop() throws GWLifecycleException
  {
    ServerDependencies.getManagementAgent().unregisterBean( _configMBean );
    ServerDependencies.getManagementAgent().unregisterBean( _monitorMBean );
  }
}
