/*
 * Sends a reflective method call to another cluster server and runs such calls when they arrive
 * from peers. On the sending side, forwardCallToServer checks that the arguments and the return
 * type are serializable. It then looks up the target member, wraps the call in a
 * ServiceCallForwardMessage and blocks on the channel's call. On the receiving side, handle passes
 * the message to the ClusterMethodInvoker. init installs an instance in ServerDependencies, and
 * start must then run so the channel routes incoming forward messages to it.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.locale.DisplayKey;
import gw.api.system.PLLoggerCategory;
import gw.lang.reflect.ClassUtil;
import gw.pl.persistence.core.Key;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterCallForwarderImpl implements ClusterMessageHandler, ClusterCallForwarder {
  /**
   * 2 * 60 * 1000 = 120000, passed to the channel's call as its wait for a reply.
   */
  private static final int CALL_TIMEOUT = 2 * 60 * 1000;//this is 2 minutes

  private final Logger _logger = LoggerFactory.getLogger(PLLoggerCategory.SERVER_CLUSTER.getName() + "." + ClassUtil.getNameNoPackage(ClusterCallForwarder.class));

  private ClusterMethodInvoker _invoker;

  ClusterCallForwarderImpl(ClusterMethodInvoker invoker) {
    _invoker = invoker;
  }

  public static void init() {
    // This only registers the forwarder; the message handler is not attached until start runs.
    ServerDependencies.setClusterCallForwarder(new ClusterCallForwarderImpl(new ClusterMethodInvokerImpl()));
  }

  public void start() throws Exception {
    // Registers for ServiceCallForwardMessage only, which is why handle can cast the message
    // without checking its type.
    ServerDependencies.getClusterChannel().registerMessageHandler(ServiceCallForwardMessage.class, this);
  }

  @Override
  public void stop() throws Exception {
    ServerDependencies.getClusterChannel().unregisterMessageHandler(this);
  }

  @Override
  public Object forwardCallToServer(String serverId, Class type, Method method, Object[] args, Key userID)
          throws ClusterException {
    try {
      checkArgumentsAreSerializable(args);
      checkReturnTypeIsSerializable(method);

      ClusterChannel cc = ServerDependencies.getClusterChannel();
      ClusterMember targetMember = cc.getMemberByServerId(serverId);
      if (targetMember == null) {
        _logger.warn("Server " + serverId + " was not found to forward " + ClassUtil.getNameNoPackage(type) + "." + (method != null ? method.getName() : null) + " call.");
        throw new ClusterException(DisplayKey.get("Java.Cluster.MemberNotFound", serverId));
      }
      // The Key is reduced to its Long value, or null, so the message carries only serializable
      // data.
      ServiceCallForwardMessage msg = new ServiceCallForwardMessage(type, method, args, userID == null ? null : userID.getValue());

      return ServerDependencies.getClusterChannel().call(msg, targetMember, CALL_TIMEOUT);
    } catch (ClusterException e) {
      throw e;
    } catch (IOException | NoResponseException e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("forwardCallToServer " + serverId, e);
      throw new ClusterException("Cluster channel exception", e);
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("forwardCallToServer " + serverId, e);
      throw Throwables.propagate(e);
    }
  }

  public void close() {
    ServerDependencies.getClusterChannel().unregisterMessageHandler(this);
  }

  public Object handle(Object obj, ClusterMember m) throws Exception {
    return callMethod((ServiceCallForwardMessage) obj);
  }

  private Object callMethod(ServiceCallForwardMessage fm) throws Exception {
    return _invoker.invokeMethod(fm.getClassName(), fm.getMethodName(), fm.getMethodParameters(), fm.getArguments(), fm.getUserID());
  }

  private void checkArgumentsAreSerializable(Object[] args) throws IllegalArgumentException {
    if (args != null) {
      for (int i = 0; i < args.length; i++) {
        if (args[i] != null) {
          if (!(args[i] instanceof Serializable)) {
            throw new IllegalArgumentException("Argument of type " + args[i].getClass() + " is not serializable");
          }
        }
      }
    }
  }

  private void checkReturnTypeIsSerializable(Method method) throws IllegalArgumentException {
    Class<?> methodReturnType = method.getReturnType();
    // Map is accepted by exact match on the interface, so a method declared to return Map passes
    // even though Map itself is not Serializable.
    if (! isClassSerializable(methodReturnType) && methodReturnType != Map.class) {
      throw new IllegalArgumentException("The method " + method.getName() + " returns an argument of type " + methodReturnType + " that isn't serializable");
    }
  }

  //Note: We allow Map for serialization, since not all implementations of Map are actually Serializable and where it
  //returned null we can still succeed!
  private boolean isClassSerializable(Class clazz) {
    // Primitives include void.class, so methods returning void pass. Arrays recurse on their
    // component type: String[][] goes to String[], then to String, which is Serializable, while
    // Object[] fails because Object is not.
    if (clazz == null) {
      return true;
    } else if (clazz.isPrimitive()) {
      return true;
    } else if (clazz.isArray()) {
      return isClassSerializable(clazz.getComponentType());
    } else {
      return Serializable.class.isAssignableFrom(clazz);
    }
  }

  /**
   * Carries the class name as a String and the method as its name plus parameter types, so the
   * receiver can pick the exact overload; Class objects are themselves serializable.
   */
  private static class ServiceCallForwardMessage implements Serializable {
    private String _className;
    private String _methodName;
    private Class[] _methodParameters;
    private Object[] _arguments;
    private Long _userID;

    public ServiceCallForwardMessage(Class type, Method method, Object[] args, Long userID) {
      _arguments = args;
      _className = type.getName();
      _methodName = method.getName();
      _methodParameters = method.getParameterTypes();
      _userID = userID;
    }

    public String getClassName() {
      return _className;
    }

    public String getMethodName() {
      return _methodName;
    }

    public Class[] getMethodParameters() {
      return _methodParameters;
    }

    public Object[] getArguments() {
      return _arguments;
    }

    public Long getUserID() {
      return _userID;
    }
  }
}
