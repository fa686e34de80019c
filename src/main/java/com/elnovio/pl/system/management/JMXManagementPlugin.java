/*
 * Exposes management beans through the JVM's platform MBean server. start() must run first,
 * because it fetches the server that registration and unregistration use. Each bean is wrapped in
 * a RegisteredBean and kept in _registered under its bean name, and that name is also parsed into
 * its ObjectName; registering the same name again replaces the earlier wrapper. The wrapper
 * translates JMX attribute, operation and metadata calls into the bean's own API and converts the
 * exception types in both directions. Notifications go to the wrapper whose bean is their source,
 * and every public method that touches _registered is synchronized on the plugin.
 */
package com.elnovio.pl.system.management;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.management.AttributeInfo;
import gw.plugin.management.GWMBean;
import gw.plugin.management.GWMBeanInfo;
import gw.plugin.management.ManagementAuthorizationCallbackHandler;
import gw.plugin.management.ManagementPlugin;
import gw.plugin.management.Notification;
import gw.plugin.management.NotificationInfo;
import gw.plugin.management.OperationInfo;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The management plugin that puts the agent's beans on the JVM's platform MBean server, where JMX
 * clients (the JDK's own remote agent, an attached console) see them. A bean's name is its JMX
 * object name (for example "com.elnovio.pl.system.scheduler:type=distributed"); each bean is
 * registered as a DynamicMBean that answers from the bean's management plane and sends the agent's
 * notifications whose source is that bean.
 */
public class JMXManagementPlugin implements ManagementPlugin {

  /**
   * Keyed by bean name; an entry is added only after registerMBean succeeds, so a failed
   * registration leaves no entry.
   */
  private final Map<String, RegisteredBean> _registered = new HashMap<String, RegisteredBean>();
  /**
   * Stays null until start() runs; calling registerBean earlier dereferences null and throws
   * NullPointerException, which is not caught as a JMException.
   */
  private MBeanServer _server;

  @Override
  public synchronized void start() {
    _server = ManagementFactory.getPlatformMBeanServer();
  }

  @Override
  public synchronized void stop() {
    // Removing through the iterator empties the map without a ConcurrentModificationException, and
    // an entry is still removed when its unregister fails, since that failure is only logged.
    for (Iterator<RegisteredBean> itr = _registered.values().iterator(); itr.hasNext();) {
      unregister(itr.next());
      itr.remove();
    }
  }

  @Override
  public synchronized void registerBean(GWMBean bean) {
    // A bean registered again under its name replaces the earlier one.
    RegisteredBean earlier = _registered.remove(bean.getBeanName());
    // The old MBean must leave the server before the new one registers, because both use the same
    // ObjectName; otherwise registerMBean would fail with InstanceAlreadyExistsException.
    if (earlier != null) {
      unregister(earlier);
    }
    try {
      // A bean name that is not valid ObjectName syntax, such as "foo" with no colon, throws
      // MalformedObjectNameException, a JMException; it is logged, and the bean stays unregistered
      // after any earlier one was already removed.
      RegisteredBean registered = new RegisteredBean(bean, new ObjectName(bean.getBeanName()));
      _server.registerMBean(registered, registered._objectName);
      _registered.put(bean.getBeanName(), registered);
    } catch (JMException e) {
      PLLoggerCategory.SERVER.warn("Cannot register management bean " + bean.getBeanName(), e);
    }
  }

  @Override
  public synchronized void unregisterBean(GWMBean bean) {
    RegisteredBean registered = _registered.remove(bean.getBeanName());
    if (registered != null) {
      unregister(registered);
    }
  }

  @Override
  public synchronized void unregisterBeanByNamePrefix(String namePrefix) {
    for (Iterator<Map.Entry<String, RegisteredBean>> itr = _registered.entrySet().iterator(); itr.hasNext();) {
      Map.Entry<String, RegisteredBean> entry = itr.next();
      // The match is a plain string prefix, so the prefix "com.x:type=a" also removes
      // "com.x:type=ab".
      if (entry.getKey().startsWith(namePrefix)) {
        unregister(entry.getValue());
        itr.remove();
      }
    }
  }

  /**
   * The notification goes out from the registered bean that is its source; a notification of no
   * registered bean has no MBean to come from and is dropped.
   */
  @Override
  public synchronized void sendNotification(Notification n) {
    for (RegisteredBean registered : _registered.values()) {
      // Matches the source by identity (==), not equals, so only the very bean object that was
      // registered counts.
      if (registered._bean == n.getSource()) {
        // The JMX notification's source becomes the wrapper's ObjectName instead of the bean
        // object; type, sequence number and message are copied across.
        registered.sendNotification(new javax.management.Notification(n.getType(), registered._objectName,
                n.getSequenceNumber(), n.getMessage()));
      }
    }
  }

  /**
   * The platform MBean server has no application user to authorize: access to it is the JVM's JMX
   * agent's (its password and access files).
   */
  @Override
  public void setAuthorizationCallbackHandler(ManagementAuthorizationCallbackHandler h) {
  }

  private void unregister(RegisteredBean registered) {
    try {
      // The isRegistered check turns unregister into a no-op for a name that is already gone, so
      // replacing or stopping does not log an error for it.
      if (_server.isRegistered(registered._objectName)) {
        _server.unregisterMBean(registered._objectName);
      }
    } catch (JMException e) {
      PLLoggerCategory.SERVER.warn("Cannot unregister management bean " + registered._objectName, e);
    }
  }

  /**
   * A bean as JMX sees it: attributes, operations and notifications are the bean's own.
   */
  private static class RegisteredBean extends NotificationBroadcasterSupport implements DynamicMBean {
    private final GWMBean _bean;
    private final ObjectName _objectName;

    RegisteredBean(GWMBean bean, ObjectName objectName) {
      _bean = bean;
      _objectName = objectName;
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
      try {
        // Plugin exceptions are rethrown as the javax.management types of the same name; only the
        // message is kept, and the original exception is not attached as the cause.
        return _bean.getAttribute(attribute);
      } catch (gw.plugin.management.AttributeNotFoundException e) {
        throw new AttributeNotFoundException(e.getMessage());
      }
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException {
      try {
        _bean.setAttribute(new gw.plugin.management.Attribute(attribute.getName(), attribute.getValue()));
      } catch (gw.plugin.management.AttributeNotFoundException e) {
        throw new AttributeNotFoundException(e.getMessage());
      } catch (gw.plugin.management.InvalidAttributeValueException e) {
        throw new InvalidAttributeValueException(e.getMessage());
      }
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
      return toAttributeList(_bean.getAttributes(attributes));
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
      List<gw.plugin.management.Attribute> values = new ArrayList<gw.plugin.management.Attribute>();
      for (Attribute attribute : attributes.asList()) {
        values.add(new gw.plugin.management.Attribute(attribute.getName(), attribute.getValue()));
      }
      return toAttributeList(_bean.setAttributes(values));
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
      try {
        // A null params array from a client reaches the bean as an empty array; the signature is
        // not passed on, so the bean sees only the operation name and the arguments.
        return _bean.executeOperation(actionName, params == null ? new Object[0] : params);
      } catch (RuntimeException e) {
        // Only RuntimeException is wrapped, so the JMX client receives it inside an MBeanException
        // that carries the bean's message.
        throw new MBeanException(e, e.getMessage());
      }
    }

    @Override
    public MBeanInfo getMBeanInfo() {
      GWMBeanInfo info = _bean.getMBeanInfo();
      List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
      for (AttributeInfo attribute : info.getAttributes()) {
        // The is-getter flag is always false, and types are given by class name, for example
        // "java.lang.String".
        attributes.add(new MBeanAttributeInfo(attribute.getName(), attribute.getType().getName(), attribute.getDesc(),
                attribute.isReadable(), attribute.isWritable(), false));
      }
      List<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();
      for (OperationInfo operation : info.getOperations()) {
        List<MBeanParameterInfo> parameters = new ArrayList<MBeanParameterInfo>();
        for (OperationInfo.ParameterInfo parameter : operation.getInputParameters()) {
          parameters.add(new MBeanParameterInfo(parameter.getName(), parameter.getType().getName(), parameter.getDesc()));
        }
        operations.add(new MBeanOperationInfo(operation.getName(), operation.getDesc(),
                parameters.toArray(new MBeanParameterInfo[parameters.size()]), operation.getReturnType().getName(),
                impact(operation)));
      }
      List<MBeanNotificationInfo> notifications = new ArrayList<MBeanNotificationInfo>();
      for (NotificationInfo notification : info.getNotifications()) {
        notifications.add(new MBeanNotificationInfo(notification.getNotificationTypes(), notification.getName(),
                notification.getDescription()));
      }
      // The constructors array is null, which MBeanInfo treats as none; the class name reported is
      // the bean's own class, not RegisteredBean.
      return new MBeanInfo(_bean.getClass().getName(), info.getDescription(),
              attributes.toArray(new MBeanAttributeInfo[attributes.size()]), null,
              operations.toArray(new MBeanOperationInfo[operations.size()]),
              notifications.toArray(new MBeanNotificationInfo[notifications.size()]));
    }

    private static int impact(OperationInfo operation) {
      // Both flags set gives ACTION_INFO, info alone gives INFO, action alone gives ACTION, and
      // neither flag gives UNKNOWN.
      if (operation.isInfo() && operation.isAction()) {
        return MBeanOperationInfo.ACTION_INFO;
      }
      if (operation.isInfo()) {
        return MBeanOperationInfo.INFO;
      }
      return operation.isAction() ? MBeanOperationInfo.ACTION : MBeanOperationInfo.UNKNOWN;
    }

    private static AttributeList toAttributeList(List<gw.plugin.management.Attribute> values) {
      AttributeList list = new AttributeList();
      for (gw.plugin.management.Attribute value : values) {
        // Each plugin attribute becomes a javax.management.Attribute with the same name and value,
        // in the order of the bean's list.
        list.add(new Attribute(value.getName(), value.getValue()));
      }
      return list;
    }
  }
}
