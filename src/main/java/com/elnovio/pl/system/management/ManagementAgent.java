/*
 * Keeps a registry of management beans by name, mirrors it to every enabled management plugin, and
 * forwards notifications to those plugins. init creates the agent and hands it to
 * ServerDependencies. Before start there are no plugins, so beans are only recorded. start loads
 * and starts the plugins and registers the recorded beans with them; stop stops the plugins and
 * forgets every bean. All public methods synchronize on the agent, so registry changes and plugin
 * calls do not interleave.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationSender;

import gw.pl.exception.GWLifecycleException;
import gw.plugin.management.GWMBean;
import gw.plugin.management.ManagementPlugin;
import gw.plugin.management.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManagementAgent
  implements Startable, JMXNotificationSender, ImInUrData
{
  private ManagementPlugin[]                _plugins        = new ManagementPlugin[0];
  private Map<String, GWMBean>              _beans          = new HashMap<String, GWMBean>();
  private ManagementAuthorizationCallbackHandlerImpl _callbackHandler = new ManagementAuthorizationCallbackHandlerImpl();

  private ManagementAgent()
  {
  }

  public static void init()
  {
    ManagementAgent agent = new ManagementAgent();
    ServerDependencies.setManagementAgent(agent);
  }

  public synchronized void registerBean(GWMBean bean)
  {
    final String beanName = bean.getBeanName();
    final Object currentMBean = _beans.get(beanName);

    // the same instance is already registered
    if (currentMBean == bean) {
      return;
    }

    for (ManagementPlugin plugin : _plugins) {
      plugin.registerBean(bean);
    }
    _beans.put(beanName, bean);
  }

  public synchronized void unregisterBean(GWMBean bean)
  {
    // The check is by name only, so any bean carrying a registered name removes that entry.
    if (!_beans.containsKey(bean.getBeanName())) {
      return;
    }

    for (ManagementPlugin plugin : _plugins) {
      plugin.unregisterBean(bean);
    }
    _beans.remove(bean.getBeanName());
  }

  public synchronized void unregisterBeanByNamePrefix(String beanNamePrefix)
  {
    for(ManagementPlugin plugin: _plugins) {
      plugin.unregisterBeanByNamePrefix(beanNamePrefix);
    }
    // The iterator's remove lets entries be dropped while iterating; an empty prefix matches every
    // name.
    for (Iterator<Map.Entry<String, GWMBean>> itr = _beans.entrySet().iterator(); itr.hasNext();) {
      Map.Entry<String, GWMBean> entry = itr.next();
      if (entry.getKey().startsWith(beanNamePrefix)) {
        itr.remove();
      }
    }
  }

  public synchronized GWMBean getBeanByName(String beanName)
  {
    return _beans.get(beanName);
  }

  public synchronized List<GWMBean> getAllBeans()
  {
    // Returns a copy, so callers can iterate it without holding the lock.
    return new ArrayList<GWMBean>(_beans.values());
  }

  @Override
  public synchronized void sendNotification(Notification notification)
  {
    // Before start, or after stop, the plugin array is empty and the notification goes nowhere.
    for(ManagementPlugin plugin : _plugins) {
      plugin.sendNotification(notification);
    }
  }

  @Override
  public synchronized void start()
    throws GWLifecycleException
  {
    this.startManagementPlugins();
    // Beans recorded before start reached no plugin, so they are registered with the plugins now.
    for (GWMBean bean : _beans.values()) {
      for (ManagementPlugin plugin : _plugins) {
        plugin.registerBean(bean);
      }
    }
  }

  @Override
  public synchronized void stop()
    throws GWLifecycleException
  {
    this.stopManagementPlugins();
    // The map is emptied here, so beans must be registered again after a restart.
    this._beans.clear();
  }

  private void startManagementPlugins()
  {
    List<ManagementPlugin> plugins = new ArrayList<ManagementPlugin>();
    for (PluginDef def: PLDependencies.getPluginConfig().getPlugins(ManagementPlugin.class)) {
      if (def.isEnabled()) {
        ManagementPlugin managementPlugin = (ManagementPlugin) def.getInternalPlugin();
        // The callback handler is set before the plugin starts.
        managementPlugin.setAuthorizationCallbackHandler(_callbackHandler);
        managementPlugin.start();
        plugins.add(managementPlugin);
      }
    }
    _plugins = plugins.toArray(new ManagementPlugin[plugins.size()]);
  }

  private void stopManagementPlugins() throws GWLifecycleException
  {
    for (ManagementPlugin plugin: _plugins) {
      // Each plugin is stopped in its own try, so one failure is logged and the rest still stop.
      try {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping management plugin " + plugin.getClass());
        plugin.stop();
        PLLoggerCategory.SERVER_RUNLEVEL.info("Stopped management plugin " + plugin.getClass());
      }
      catch (Exception e) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Exception stopping management plugin " + plugin.getClass(), e);
      }
    }
    _plugins = new ManagementPlugin[0];
  }

}
