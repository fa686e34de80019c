package gw.plugin.management;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.integration.plugins.internal.MultiplePlugin;

import gw.lang.PublishInGosu;

/**
 * More than one implementation may be registered, as MultiplePlugin marks. Beans added with
 * registerBean are removed with unregisterBean, or as a group with unregisterBeanByNamePrefix,
 * which matches the start of each bean's name attribute.
 */
@MultiplePlugin
@PublishInGosu
public interface ManagementPlugin extends InternalPlugin {

  /**
   * Connects to and starts the agent
   */
  public void start();

  /**
   * Uninstalls everything that the agent started up
   */
  public void stop();

  /** 
   * Registers a MBean through the MBean agent
   */
  public void registerBean(GWMBean bean);

  /** 
   * Previously registered MBean is now unregistered
   */
  public void unregisterBean(GWMBean bean);

  /**
   * Unregister each MBean where the name attribute starts with the provided string
   * This is a convenience that allows you to unregister a collection of MBeans without keepign a list of them
   * yourself, which makes it easier to write clean up code. An example might be if you are
   * going to register a a MBean for each item in a collection then you can start by unregisterBeanByName
   * with a common prefix. 
   *
   * @param namePrefix the prefix of the names of the MBeans to unregister
   */
  public void unregisterBeanByNamePrefix(String namePrefix);

  /**
   * Sends a notification
   */
  public void sendNotification(Notification n);
  
  /**
   * Sets the handler that is used to extract authorization roles from the request context
   */
  public void setAuthorizationCallbackHandler(ManagementAuthorizationCallbackHandler h);
}
