/*
 * Forwards a method call to another cluster server and runs forwarded calls that arrive from other
 * servers. On the sending side, forwardCallToServer checks that the arguments and return type can
 * be serialized and finds the target member by server id. It then packs class name, method name,
 * parameter types, arguments and the user key value into a ServiceCallForwardMessage and waits on
 * the cluster channel for up to CALL_TIMEOUT. On the receiving side, start registers this object
 * as the handler for that message type, and handle passes the message fields to the injected
 * invoker. init must have installed the instance in ServerDependencies before start is called;
 * stop and close both unregister it.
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
  /** 2 min timeout for the forwarded call */
  private static final int CALL_TIMEOUT = 120000;

  private final Logger _logger = LoggerFactory.getLogger(PLLoggerCategory.SERVER_CLUSTER.getName() + "." + ClassUtil.getNameNoPackage(ClusterCallForwarder.class));

  private ClusterMethodInvoker _invoker;

  /**
   * Package-private so a different invoker can be injected; init uses ClusterMethodInvokerImpl.
   */
  ClusterCallForwarderImpl(ClusterMethodInvoker invoker) {
    _invoker = invoker;
  }

  public static void init() {
    ServerDependencies.setClusterCallForwarder(new ClusterCallForwarderImpl(new ClusterMethodInvokerImpl()));
  }

  @Override
  public void start() throws Exception {
    ServerDependencies.getClusterChannel().registerMessageHandler(ServiceCallForwardMessage.class, this);
  }

  @Override
  public void stop() throws Exception {
    ServerDependencies.getClusterChannel().unregisterMessageHandler(this);
  }

  @Override
  public Object forwardCallToServer(String serverId, Class clazz, Method method, Object[] args, Key userID) throws ClusterException {
    try {
      // Both checks run before the channel is touched. Their IllegalArgumentException is
      // unchecked, so it reaches the last catch, is logged and rethrown unchanged by
      // throwIfUnchecked.
      checkArgumentsAreSerializable(args);
      checkReturnTypeIsSerializable(method);
      ClusterChannel clusterChannel = ServerDependencies.getClusterChannel();
      ClusterMember targetMember = clusterChannel.getMemberByServerId(serverId);
      // An unknown server id becomes a ClusterException with a localized message. The first catch
      // rethrows it as is, so the IOException branch never wraps it a second time.
      if (targetMember == null)
      {
        _logger.warn( "Server " + serverId + " was not found to forward " + ClassUtil.getNameNoPackage(clazz) + "." + (method != null? method.getName() : null) + " call.");
        throw new ClusterException(DisplayKey.get("Java.Cluster.MemberNotFound", serverId));
      }

      // Only the raw Long value of the user key is sent; a null key stays null.
      final ServiceCallForwardMessage message = new ServiceCallForwardMessage(clazz, method, args, userID == null ? null : userID.getValue());

      return ServerDependencies.getClusterChannel().call( message, targetMember, CALL_TIMEOUT );
    }
    catch (ClusterException ce) {
      throw ce;
    }
    catch (IOException|NoResponseException e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("forwardCallToServer " + serverId, e);
      throw new ClusterException("Cluster channel exception", e);
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("forwardCallToServer " + serverId, e);
      // Unchecked exceptions pass through untouched; checked ones are wrapped in a
      // RuntimeException.
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException( e );
    }
  }

  public void close() {
    ServerDependencies.getClusterChannel().unregisterMessageHandler(this);
  }

  @Override
  public Object handle(Object object, ClusterMember source) throws Exception {
    // The cast relies on start registering this handler only for ServiceCallForwardMessage.
    return callMethod((ServiceCallForwardMessage)object);
  }

  private Object callMethod(ServiceCallForwardMessage message) throws Exception {
    return _invoker.invokeMethod(message.getClassName(), message.getMethodName(), message.getMethodParameters(), message.getArguments(), message.getUserID());
  }

  private void checkArgumentsAreSerializable(Object[] args) throws IllegalArgumentException {
    if ( args != null ) {
      for ( int i = 0; i < args.length; i++ ) {
        // Null elements are accepted, since null serializes without trouble.
        if ( args[i] != null && !(args[i] instanceof Serializable) ) {
          throw new IllegalArgumentException( "Argument of type " + args[i].getClass() + " is not serializable" );
        }
      }
    }
  }

  // Note: Returning a Map as the type for a method is allowed.  The actual type
  // returned should implement Serializable.
  private void checkReturnTypeIsSerializable( Method method ) throws IllegalArgumentException {
    final Class<?> returnType = method.getReturnType();
    if( !isClassSerializable(returnType) && returnType != Map.class )
    {
      throw new IllegalArgumentException( "The method " + method.getName() + " returns an argument of type " + returnType + " that isn't serializable" );
    }
  }

  /**
   * Arrays are checked by their component type, so String[][] recurses down to String and passes,
   * while Object[] fails. Primitive types, including void, always pass.
   */
  private boolean isClassSerializable(Class clazz) {
    if (clazz == null) {
      return true;
    }
    else if (clazz.isPrimitive()) {
      return true;
    }
    else if (clazz.isArray()) {
      return isClassSerializable(clazz.getComponentType());
    }
    else {
      return Serializable.class.isAssignableFrom(clazz);
    }
  }

  /**
   * java.lang.reflect.Method is not Serializable, so the message carries the class name, method
   * name and parameter types instead; the receiver resolves the method from these.
   */
  private static class ServiceCallForwardMessage implements Serializable
  {
    private String _className;
    private String _methodName;
    private Class[] _methodParameters;
    private Object[] _arguments;
    private Long _userID;

    public ServiceCallForwardMessage(Class clazz, Method method, Object[] arguments, Long userID) {
      _arguments = arguments;
      _className = clazz.getName();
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
