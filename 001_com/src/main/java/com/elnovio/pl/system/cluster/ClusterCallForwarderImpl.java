/*
 * Forwards a method call to the cluster member holding the singleton lock, and runs such forwarded
 * calls when they arrive. On the sending side, the arguments and return type are checked for
 * serializability. The call is then packed as class name, method name, parameter types, arguments
 * and user id, and sent to one member with a reply awaited. A returned Throwable is rethrown, and
 * a ClusterChannel.NoResponse becomes a TimeoutException. On the receiving side, handle passes the
 * message to the ClusterMethodInvoker. start must register the handler before calls can be
 * received. With clustering disabled, start and stop do nothing and forwardCallToBatchServer
 * throws.
 */
package com.elnovio.pl.system.cluster;

import com.elnovio.commons.entity.Key;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.ClassUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;

public class ClusterCallForwarderImpl
    extends LoggerCategory
    implements ClusterMessageHandler,
      ClusterCallForwarder {
  private ClusterMethodInvoker _invoker;
  private ClusterChannelGetter _channelGetter;

  ClusterCallForwarderImpl(ClusterChannelGetter channelGetter, ClusterMethodInvoker invoker) {
    super(PLLoggerCategory.SERVER_CLUSTER, ClassUtil.getNameNoPackage(ClusterCallForwarder.class));
    _channelGetter = channelGetter;
    _invoker = invoker;
  }

  public void start() throws Exception {
    if (isClusteringEnabled()) {
      _channelGetter.getClusterChannel().registerMessageHandler(
          ServiceCallForwardMessage.class, this);
    }
  }

  public void stop() throws Exception {
    if (isClusteringEnabled()) {
      _channelGetter.getClusterChannel().unregisterMessageHandler(this);
    }
  }

  Object forwardCall(Address destination, Class clazz, Method method,
                     Object[] arguments, Key userID)
      throws IllegalArgumentException {

    // Both checks run before anything is sent, so an unserializable call fails locally with
    // IllegalArgumentException.
    checkArgumentsAreSerializable(arguments);
    checkReturnTypeIsSerializable(method);

    // A null userID is sent as a null Integer; any other key is converted through Integer.valueOf
    // of its value.
    ServiceCallForwardMessage message = new ServiceCallForwardMessage(clazz, method, arguments,
        userID == null ? null : Integer.valueOf(userID.getValue()));

    Object result = ClusterChannelUtil.runChannelOperation(new ForwardCallOperation(message, destination), 10, 200);

    // A Throwable result is turned back into an exception. A RuntimeException is rethrown as is,
    // any other Throwable is wrapped in a RuntimeException, and anything else is returned,
    // including a NoResponse marker.
    if (result instanceof RuntimeException) {
      throw (RuntimeException) result;
    } else if (result instanceof Throwable) {
      throw new RuntimeException((Throwable) result);
    } else {
      return result;
    }
  }

  public Object forwardCallToBatchServer(Class clazz, Method method,
                                         Object[] arguments, Key userID)
      throws NoBatchServerException,
      IllegalArgumentException,
      TimeoutException {
    if (!isClusteringEnabled()) {
      throw new UnsupportedOperationException("Cannot forward calls to the batch server when clustering is disabled");
    }

    // The batch server is whichever member holds DistributedLock.SINGLETON_LOCK.
    Address batchServerAddress = ServerDependencies.getDistributedLockManager().getLockHolderAddress(DistributedLock.SINGLETON_LOCK);
    // When no holder is found, the current membership is logged and NoBatchServerException is
    // thrown. A closed channel changes only the log message, not the exception.
    if (batchServerAddress == null) {
      try {
        List<Address> members = _channelGetter.getClusterChannel().getCurrentMemberList();
        getLogger().warn("No batch server was found to forward " + ClassUtil.getNameNoPackage(clazz) + "." +
            (method != null ? method.getName() : null) + " call to.  The current channel members are: " +
            ClusterChannel.compileMemberListString(members));
      }
      catch (ChannelClosedException e) {
        getLogger().error("Couldn't get the batch server address as the cluster channel is closed for " +
                              ClassUtil.getNameNoPackage(clazz) + "." + (method != null ? method.getName() : null) +
                              " call.");
      }

      throw new NoBatchServerException();
    }

    Object result = forwardCall(batchServerAddress, clazz, method, arguments, userID);

    // Checked after forwardCall returns, so a NoResponse marker surfaces here as TimeoutException
    // rather than as a returned value.
    if (result instanceof ClusterChannel.NoResponse) {
      throw new TimeoutException("Attempt to forward call to method " + method.getName() + " to the batch server timed out");
    } else {
      return result;
    }
  }

  public void close() {
    _channelGetter.getClusterChannel().unregisterMessageHandler(this);
  }

  /**
   * start registers this handler only for ServiceCallForwardMessage.
   */
  public Object handle(Object object, Address source) {
    return callMethod((ServiceCallForwardMessage) object);
  }

  /**
   * The method is identified by name plus parameter types, which lets the invoker pick the
   * matching overload on the receiving server.
   */
  private Object callMethod(ServiceCallForwardMessage message) {
    return _invoker.invokeMethod(message.getClassName(),
        message.getMethodName(),
        message.getMethodParameters(),
        message.getArguments(),
        message.getUserID());
  }

  /**
   * A null array and null elements pass. Each non-null element is checked by its runtime class,
   * not by the declared parameter type.
   */
  private void checkArgumentsAreSerializable(Object[] arguments)
      throws IllegalArgumentException {
    if (arguments != null) {
      for (int i = 0; i < arguments.length; i++) {
        if (arguments[i] != null && !(arguments[i] instanceof Serializable)) {
          throw new IllegalArgumentException("Argument of type "
              + arguments[i].getClass()
              + " is not serializable");
        }
      }
    }
  }

  private void checkReturnTypeIsSerializable(Method method)
      throws IllegalArgumentException {
    if (!isClassSerializable(method.getReturnType())) {
      throw new IllegalArgumentException("The method "
          + method.getName()
          + " returns an argument of type "
          + method.getReturnType()
          + " that isn't serializable");
    }
  }

  /**
   * Examples: void and int pass as primitives. int[][] recurses to int[] and then to int, and
   * passes. String[] passes since String is Serializable. Object[] fails since Object is not.
   */
  private boolean isClassSerializable(Class clazz) {
    if (clazz == null) {
      // no type to check
      return true;
    }
    if (clazz.isPrimitive()) {
      // since primitive values are by definition serializable
      return true;
    } else {
      if (clazz.isArray()) {
        // if the array itself is not primitive, then
        // the component type may be though
        return isClassSerializable(clazz.getComponentType());
      } else {
        // must be an object
        return Serializable.class.isAssignableFrom(clazz);
      }
    }
  }

  private boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  /**
   * Holds the class and method by name, since java.lang.reflect.Method is not Serializable. The
   * Class[] of parameter types can be sent because Class is Serializable.
   */
  private static class ServiceCallForwardMessage implements Serializable {
    private String _className;
    private String _methodName;
    private Class[] _methodParameters;
    private Object[] _arguments;
    private Integer _userID;

    public ServiceCallForwardMessage(Class clazz, Method method, Object[] arguments, Integer userID) {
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

    public Integer getUserID() {
      return _userID;
    }
  }

  private static int CALL_TIMEOUT = 120000;  // 2 minutes

  /**
   * Sends to a single destination and waits up to CALL_TIMEOUT for the reply on each run.
   */
  private class ForwardCallOperation implements ChannelOperation {
    private ServiceCallForwardMessage _message;
    private Address _destination;

    public ForwardCallOperation(ServiceCallForwardMessage message, Address destination) {
      _message = message;
      _destination = destination;
    }

    public Object run() throws ChannelClosedException, ChannelNotConnectedException {
      return _channelGetter.getClusterChannel().sendMessageWithReply(_message, _destination, CALL_TIMEOUT);
    }
  }

  /**
   * Installs an instance built with ClusterChannelGetterImpl and ClusterMethodInvokerImpl as the
   * server-wide forwarder; start is still required before it receives calls.
   */
  public static void init() {
    ServerDependencies.setClusterCallForwarder(new ClusterCallForwarderImpl(new ClusterChannelGetterImpl(), new ClusterMethodInvokerImpl()));
  }

}
