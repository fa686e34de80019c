/*
 * Keeps a registry of management beans keyed by bean name, and passes each registration, removal
 * and notification on to the management plugins that are currently started. Beans registered
 * before start() are only recorded. start() then starts the configured plugin, replays every
 * recorded bean into it and initializes the JMX notification manager with this agent as the
 * sender. stop() stops the plugins and clears both the registry and the notification manager.
 * Every public method is synchronized on the agent, so changes to the registry and to the plugin
 * lifecycle cannot overlap.
 */
package com.elnovio.pl.system.management;

import com.elnovio.GWLifecycleException;
import gw.plugin.management.GWMBean;
import gw.plugin.management.Notification;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationManager;
import com.elnovio.pl.system.management.notification.JMXNotificationSender;

import gw.plugin.management.ManagementPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ManagementAgent implements Startable, JMXNotificationSender, ImInUrData {

  /**
   * This array is empty until start() and again after stop(); while it is empty, register and
   * unregister calls only change _beans.
   */
  private ManagementPlugin[] _plugins;
  /**
   * Beans are keyed by getBeanName(), so registering a second bean under the same name replaces
   * the first one in the map.
   */
  private Map _beans;
  private ManagementAuthorizationCallbackHandlerImpl _callbackHandler;

  /**
   * The constructor is private; instances come only from init(), which installs the agent into
   * ServerDependencies.
   */
  private ManagementAgent() {
    _plugins = new ManagementPlugin[0];
    _beans = new HashMap();
    _callbackHandler = new ManagementAuthorizationCallbackHandlerImpl();
  }

  public static void init() {
    ServerDependencies.setManagementAgent(new ManagementAgent());
  }

  public synchronized void registerBean(GWMBean bean) {
    for (int i = 0; i < _plugins.length; i++) {
      _plugins[i].registerBean(bean);
    }

    _beans.put(bean.getBeanName(), bean);
  }

  public synchronized void unregisterBean(GWMBean bean) {
    for (int i = 0; i < _plugins.length; i++) {
      _plugins[i].unregisterBean(bean);
    }

    _beans.remove(bean.getBeanName());
  }

  /**
   * Prefix matching removes several beans at once; for example, "com.elnovio.pl.system.entity:"
   * matches every EntityMBean. Entries are removed through the iterator while the loop walks the
   * map.
   */
  public synchronized void unregisterBeanByNamePrefix(String prefix) {
    for (int i = 0; i < _plugins.length; i++) {
      _plugins[i].unregisterBeanByNamePrefix(prefix);
    }

    for (Iterator iterator = _beans.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      if (((String) entry.getKey()).startsWith(prefix)) {
        iterator.remove();
      }
    }
  }

  public synchronized GWMBean getBeanByName(String name) {
    return (GWMBean) _beans.get(name);
  }

  public synchronized List getAllBeans() {
    // A copy of the values is returned, so callers can iterate over it without holding the agent's
    // lock.
    return new ArrayList(_beans.values());
  }

  public synchronized void sendNotification(Notification notification) {
    for (int i = 0; i < _plugins.length; i++) {
      _plugins[i].sendNotification(notification);
    }
  }

  public synchronized void start() throws GWLifecycleException {
    // Beans recorded before start() are registered with the plugins once they have started.
    startManagementPlugins();
    for (Iterator iterator = _beans.values().iterator(); iterator.hasNext();) {
      GWMBean bean = (GWMBean) iterator.next();
      for (int i = 0; i < _plugins.length; i++) {
        _plugins[i].registerBean(bean);
      }
    }
     // Runs after the plugins have started and received all recorded beans.
     JMXNotificationManager.initialize(this);
  }

  public synchronized void stop() throws GWLifecycleException {
    stopManagementPlugins();
    // Recorded beans are discarded, so after stop() a bean has to be registered again before a
    // later start() will publish it.
    _beans.clear();
     JMXNotificationManager.clear();
  }

  private void startManagementPlugins() {
    final List plugins = new ArrayList();
    // At most one plugin is started: the ManagementPlugin from the plugin configuration, and only
    // when a configuration exists and that plugin is enabled. The authorization handler is set
    // before the plugin's start() is called.
    if (PLDependencies.getPluginConfig() != null && PLDependencies.getPluginConfig().isPluginEnabled(ManagementPlugin.class)) {
      ManagementPlugin managementPlugin = PLDependencies.getPluginConfig().getPlugin(ManagementPlugin.class);
      managementPlugin.setAuthorizationCallbackHandler(_callbackHandler);
      managementPlugin.start();
      plugins.add(managementPlugin);
    }

    // The resulting array holds either zero plugins or one plugin.
    _plugins = (ManagementPlugin[]) plugins.toArray(new ManagementPlugin[plugins .size()]);
  }

  private void stopManagementPlugins() throws GWLifecycleException {
    for (int i = 0; i < _plugins.length; i++) {
      try {
        PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping management plugin " + _plugins[i].getClass());
        _plugins[i].stop();
        PLLoggerCategory.SERVER_RUNLEVEL.info("Stopped management plugin " + _plugins[i].getClass());
      } catch (Exception e) {
        // The first failure is wrapped in GWLifecycleException and thrown at once, before _plugins
        // is reset to empty.
        throw new GWLifecycleException("Exception stopping management plugin " + _plugins[i].getClass(), e);
      }
    }
    _plugins = new ManagementPlugin[0];
  }

}
