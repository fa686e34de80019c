package com.elnovio.pl.system.cluster;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.notification.JMXNotificationEventMetadata;
import com.elnovio.pl.system.management.notification.JMXNotificationManager;

import gw.api.system.PLConfigParameters;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelListener;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.ExtendedReceiverAdapter;
import org.jgroups.JChannel;
import org.jgroups.MergeView;
import org.jgroups.Message;
import org.jgroups.MessageListener;
import org.jgroups.TimeoutException;
import org.jgroups.View;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestHandler;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.protocols.pbcast.NakAckHeader;
import org.jgroups.stack.Protocol;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class ClusterChannel extends ExtendedReceiverAdapter implements
                                                                Startable, MessageListener,
                                                                RequestHandler, ChannelListener {
  /**
   * This needs to be called once, right after ServerDependencies is set up, as
   * a bootstrapper for patch layers to call.
   */
  public static void init() {
    ServerDependencies.setClusterChannel(new ClusterChannel());
  }

  private static final int REQUEST_TIMEOUT = 30 * 1000;
  /**
   * This is the jgroups channel.
   */
  private JChannel _channel;
  /**
   * This is the JGroups tool for sending messages
   */
  private MessageDispatcher _dispatcher;
  /**
   * This is the map of message handlers for reelating object types with handler classes
   */
  private HashMap<Class, ClusterMessageHandler> _requestHandlers;
  /**
   * This is the map of message listeners for reelating object types with handler classes
   */
  private HashMap<Class, ClusterMessageListener> _messageListeners;
  /**
   * This is the internal list of the last set of members.  This is only used to
   * write a log message
   */
  private Vector<Address> _lastMembers = new Vector<Address>();

  /**
   * Creates the channel wrapper with empty handler and listener maps
   */
  public ClusterChannel() {
    _requestHandlers = new HashMap<Class, ClusterMessageHandler>();
    _messageListeners = new HashMap<Class, ClusterMessageListener>();
  }

  /**
   * Starts up a channel using the configured parameters, registers this instance as its
   * listener and receiver and connects it to the cluster
   */
  public void start() throws Exception {
    if (!isClusteringEnabled()) { // clustering disabled
      PLLoggerCategory.SERVER_RUNLEVEL.info("Clustering disabled");
      return;
    }
    // First check that our local IP address isn't a local host (127.0.0.1, etc.).
    InetAddress localHost = InetAddress.getLocalHost();
    if (localHost == null || localHost.isLoopbackAddress()) {
      throw new RuntimeException("Clustering requires that local hostname not be defined as a loopback address." +
        "  Please review your /etc/hosts or equivalent.");
    }
    String protocolString = PLConfigParameters.ClusterProtocolStack.getValue();
    String multicastAddress = PLConfigParameters.ClusterMulticastAddress.getValue();
    int multicastPort = PLConfigParameters.ClusterMulticastPort.getValue().intValue();
    int multicastTTL = PLConfigParameters.ClusterMulticastTTL.getValue().intValue();
    String option1 = PLConfigParameters.ClusterProtocolStackOption1.getValue();
    String option2 = PLConfigParameters.ClusterProtocolStackOption2.getValue();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting cluster channel with multicast address " +
      multicastAddress + " port " + multicastPort + " and time to live " + multicastTTL);
    _channel = createChannel(protocolString, multicastAddress, multicastTTL, multicastPort, option1, option2);
    _channel.setOpt(5, Boolean.TRUE);
    PLLoggerCategory.SERVER_CLUSTER.debug("Connecting to channel ElnovioCluster");
    _channel.addChannelListener(this);
    _channel.setReceiver(this);
    _channel.connect("ElnovioCluster");
    // Now create a message dispatcher with this as the message listener and the request handler
    _dispatcher = new MessageDispatcher(_channel, this, this, this);
    if (_channel.getView().getCreator().equals(_channel.getAddress())) {
      PLLoggerCategory.SERVER_CLUSTER.debug("We're the group coordinator, so attempting to force a merge");
      // Send a few empty pings so that a second coordinator, if any, merges with this group.
      for (int i = 0; i < 5; i++) {
        _channel.send(new Message(null, null, null));
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          PLLoggerCategory.SERVER_CLUSTER.debug("Sleep interupted");
        }
      }
    }
    PLLoggerCategory.SERVER_RUNLEVEL.info("Clustering started, local JGroups identifier: " +
      _channel.getAddressAsString());
    logChannelState();
  }

  /**
   * Stops the message dispatcher and closes the channel
   */
  public void stop() throws Exception {
    if (!isClusteringEnabled()) { // clustering disabled
      return;
    }
    logChannelState();
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping clustering");
    if (_dispatcher != null) {
      _dispatcher.stop();
    }
    if (_channel != null) {
      _channel.close();
      logChannelState();
    }
    PLLoggerCategory.SERVER_RUNLEVEL.info("Clustering stopped");
  }

  /**
   * Indicates whether the channel is open or not
   */
  public boolean isOpen() {
    logChannelState();
    return _channel.isOpen();
  }

  /**
   * Indicates whether the channel is connected
   */
  public boolean isConnected() {
    return _channel.isConnected();
  }

  /**
   * Registers a ClusterMessageHandler to handle messages sent to this server in message object
   * form. Cannnot register a ClusterMessageHandler if one has already been registered
   * for the associated class, unless
   * the same handler instance is used.
   * @param messageObjectClass The class of the object to handle
   * @param handler the instance of the handler, which all messages of the specified class or
   *   its subclasses will be sent to for processing.
   */
  public void registerMessageHandler(Class messageObjectClass, ClusterMessageHandler handler) {
    if (_requestHandlers.containsKey(messageObjectClass)) {
      if (_requestHandlers.get(messageObjectClass) != handler) {
        throw new RuntimeException("A message handler has already been registered for class " +
          messageObjectClass);
      }
    } else {
      if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Registering a message handler " + handler.getClass()
          + " for class " + messageObjectClass);
      }
      _requestHandlers.put(messageObjectClass, handler);
    }
  }

  /**
   * Registers a ClusterMessageListener to handle messages sent to this server in message object
   * form. Cannot register a ClusterMessageListener if one has already been registered
   * for the associated class, unless the same listener instance is used.
   * @param messageObjectClass The class of the object to handle
   * @param listener the instance of the listener, which all messages of the specified class or
   *   its subclasses will be sent to for processing.
   */
  public void registerMessageListener(Class messageObjectClass, ClusterMessageListener listener) {
    if (_messageListeners.containsKey(messageObjectClass)) {
      if (_messageListeners.get(messageObjectClass) != listener) {
        throw new RuntimeException("A message listener has already been registered for class " +
          messageObjectClass);
      }
    } else {
      if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Registering a message listener " +
          listener.getClass() + " for class " + messageObjectClass);
      }
      _messageListeners.put(messageObjectClass, listener);
    }
  }

  /**
   * Unregisters the specified message handler so that it will receive no further messages
   * @param handler the handler to remove from the list of handlers
   */
  public void unregisterMessageHandler(ClusterMessageHandler handler) {
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Unregistering message handler " + handler.getClass());
    }
    while (_requestHandlers.containsValue(handler)) {
      _requestHandlers.values().remove(handler);
    }
  }

  /**
   * Unregisters the specified message listener so that it will receive no further messages
   * @param listener the listener to remove from the list of listeners
   */
  public void unregisterMessageListener(ClusterMessageListener listener) {
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Unregistering message listener " + listener.getClass());
    }
    while (_messageListeners.containsValue(listener)) {
      _messageListeners.values().remove(listener);
    }
  }

  /**
   * Sends a message to all members of the cluster without waiting for responses.
   * @param messagePayload The message payload to send.
   * @throws ChannelClosedException If the channel being used to send the message is closed
   * @throws ChannelNotConnectedException If the channel being used to send the message is not
   *   connected to the cluster.
   */
  public void sendMessage(Serializable messagePayload)
      throws ChannelClosedException, ChannelNotConnectedException {
    logChannelState();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Sending a message");
      logMessage(messagePayload);
    }
    PLLoggerCategory.SERVER_CLUSTER.debug("Sending a message");
    logMessage(messagePayload);
    // Create a message to be sent with no destination and no source and with the given
    // object payload.  When it's sent, it will be serialized at that time.
    Message msg = new Message(null, null, messagePayload);
    _channel.send(msg);
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      NakAckHeader ackHdr = (NakAckHeader) msg.getHeader((short) 1);
      PLLoggerCategory.SERVER_CLUSTER.debug("Sent message (" + ackHdr + ")");
    }
    logChannelState();
  }

  /**
   * Sends a message to all members of the cluster excluding this server instance. If one or more responses
   * are desired, use this instead of sendMessage()
   * @param messagePayload The message payload to send. A call to this method will block until
   * the responses are received or the request times out.  Note that NoResponse responses and
   * responses not received will <b>not</b> be returned
   * @return the list of responses from the receiving endpoints
   * @throws ChannelClosedException if the channel has no view
   */
  public RspList castMessage(Serializable messagePayload)
      throws ChannelClosedException {
    logChannelState();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Casting a message");
      logMessage(messagePayload);
    }
    View view = _channel.getView();
    if (view == null)
      throw new ChannelClosedException();
    Vector otherMembers = (Vector) view.getMembers().clone();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Sending message to members " +
        compileMemberListString(otherMembers));
    }
    // Create a message to be sent with no destination and no source and with the given
    // object payload.  When it's sent, it will be serialized at that time.
    Message message = new Message(null, null, messagePayload);
    RequestOptions opts = new RequestOptions(2, REQUEST_TIMEOUT);
    opts.setExclusionList(new Address[]{_channel.getAddress()});
    RspList list = _dispatcher.castMessage(otherMembers, message, opts);
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      NakAckHeader ackHdr = (NakAckHeader) message.getHeader((short) 1);
      PLLoggerCategory.SERVER_CLUSTER.debug("Cast message (" + ackHdr + "), " +
        "got " + list.size() + " responses");
    }
    // Keep only the responses that were received and carry an actual value
    RspList newList = new RspList();
    for (Object aList : list.values()) {
      Rsp rsp = (Rsp) aList;
      if (!(rsp.getValue() instanceof NoResponse) && rsp.wasReceived()) {
        newList.addRsp(rsp.getSender(), rsp.getValue());
      }
    }
    logChannelState();
    return newList;
  }

  /**
   * Sends a message to a specific member of the cluster and waits for a response.
   * A call to this method will block until a response is received or the request times out.
   * @param message the message to send
   * @param destination the address to send the message to
   * @return the response from the recipient, or NoResponse.NO_RESPONSE if no response was received.
   */
  public Object sendMessageWithReply(Serializable message, Address destination) {
    return sendMessageWithReply(message, destination, REQUEST_TIMEOUT);
  }

  public Object sendMessageWithReply(Serializable message, Address destination, int timeout) {
    logChannelState();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Sending message to address " + destination);
    }
    logMessage(message);
    try {
      RequestOptions opts = new RequestOptions(1, timeout);
      Object response = _dispatcher.sendMessage(new Message(destination, null, message), opts);
      PLLoggerCategory.SERVER_CLUSTER.debug("Received response message");
      logMessage(response);
      logChannelState();
      return response;
    } catch (TimeoutException e) {
      PLLoggerCategory.SERVER_CLUSTER.debug("No reply received - timeout");
    } catch (Exception e) {
      PLLoggerCategory.SERVER_CLUSTER.warn("Caught exception sending to " + destination, e);
    }
    logChannelState();
    return NoResponse.NO_RESPONSE;
  }

  /**
   * Retrieves the channel's current membership as a Vector.
   */
  public Vector getCurrentMembers() throws ChannelClosedException {
    return getCurrentMembersImpl();
  }

  /**
   * Internal implementation to retrieve the current members.
   * @return a Vector version of the members
   * @throws ChannelClosedException if the channel is closed
   */
  private Vector<Address> getCurrentMembersImpl() throws ChannelClosedException {
    logChannelState();
    View view = _channel.getView();
    if (view == null)
      throw new ChannelClosedException();
    Vector<Address> members = view.getMembers();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Current channel members: " +
        compileMemberListString(members));
    }
    logChannelState();
    return members;
  }

  /**
   * Retrieves the channel's current membership as a List.
   * @return a List of Address objects, which is guaranteed not to be modifiable.
   */
  public List getCurrentMemberList() throws ChannelClosedException {
    return Collections.unmodifiableList(getCurrentMembersImpl());
  }

  /**
   * Retrieves the current address
   */
  public Address getLocalAddress() {
    logChannelState();
    // The channel may not have been created yet
    Address localAddress = _channel == null ? null : _channel.getAddress();
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Local address is " + localAddress);
    }
    logChannelState();
    return localAddress;
  }

  /**
   * Closes the channel and then reestablishes it.  This is the process for removing
   * yourself from the group and rejoining it, and losing all pending messages.
   * @throws ChannelException if the channel cannot be reconnect
   */
  public void disconnectAndReconnect() throws ChannelException {
    _channel.close();
    try {
      start();
    } catch (Exception e) {
      throw new ChannelException(e.getLocalizedMessage());
    }
  }

  /**
   * Callback triggered when the channel is connected
   */
  public void channelConnected(Channel channel) {
    PLLoggerCategory.SERVER_CLUSTER.info("Channel connected");
  }

  /**
   * Called when the channel is disconnected
   */
  public void channelDisconnected(Channel channel) {
    PLLoggerCategory.SERVER_CLUSTER.info("Channel disconnected");
  }

  /**
   * Called when the channel is closed
   */
  public void channelClosed(Channel channel) {
    PLLoggerCategory.SERVER_CLUSTER.info("Channel closed");
  }

  /**
   * Called when the server is shunned
   */
  public void channelShunned() {
    PLLoggerCategory.SERVER_CLUSTER.info("Channel shunned");
  }

  /**
   * Called when the channel has been reconnected after being disconnected
   */
  public void channelReconnected(Address addr) {
    PLLoggerCategory.SERVER_CLUSTER.info("channel reconnected at " + addr);
    PLDependencies.getGlobalCache().flushCaches();
  }

  /**
   * Receives the passed message and dispatches it to the attached ClusterMessageListener (if any)
   * @param msg the message to receive
   */
  public void receive(Message msg) {
    logChannelState();
    PLLoggerCategory.SERVER_CLUSTER.debug("Receiving message");
    Object object = msg.getObject();
    if (object == null) {
      PLLoggerCategory.SERVER_CLUSTER.debug("Message contents null, so it's just a ping");
      return; // just ping
    }
    logMessage(object);
    ClusterMessageListener listener =
      (ClusterMessageListener) findHandlerByMessageClass(_messageListeners, object);
    if (listener != null) {
      if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled() ) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Passing message off to listener " + listener.getClass());
      }
      listener.receive(object, msg.getSrc());
    } else {
      PLLoggerCategory.SERVER_CLUSTER.debug("No listener available to receive the message");
    }
    logChannelState();
  }

  /**
   * This gets the state of the channel for purposes of passing to new-join nodes
   * @return the serialized state of the channel
   */
  public byte[] getState() {
    return new byte[0];
  }

  /**
   * Handles the state of the channel when a new node has joined that was passed by
   * another existing member node.
   * @param state
   */
  public void setState(byte[] state) {

  }

  /**
   * Called whenever the JGroups membership of the cluster changes.  It logs the change and dispatches
   * a JMX notification.
   * @param newView
   */
  public void viewAccepted(View newView) {
    if (PLLoggerCategory.SERVER_CLUSTER.isInfoEnabled()) {
      PLLoggerCategory.SERVER_CLUSTER.info("Cluster view changed.  Coordinator is now " +
        newView.getMembers().get(0));
    }
    if (PLLoggerCategory.SERVER_CLUSTER.isInfoEnabled()) {
      String joinedMembers = compileMembersWhoJoinedList(newView.getMembers());
      if (joinedMembers.length() > 0) {
        PLLoggerCategory.SERVER_CLUSTER.info("Members who joined the cluster: " +
          joinedMembers);
      }
      String leftMembers = compileMembersWhoLeftList(newView.getMembers());
      if (leftMembers.length() > 0) {
        PLLoggerCategory.SERVER_CLUSTER.info("Members who left the cluster: " + leftMembers);
      }
    }
    _lastMembers = newView.getMembers();
    if (newView instanceof MergeView) {
      StringBuilder sb = new StringBuilder();
      for (View view : ((MergeView) newView).getSubgroups()) {
        sb.append("[");
        sb.append(compileMemberListString(view.getMembers()));
        sb.append("], ");
      }
      if (sb.length() > 2) {
        sb.setLength(sb.length() - 2);
      }
      PLLoggerCategory.SERVER_CLUSTER.warn("Cluster being merged.  " + sb.toString());
    }

    JMXNotificationManager.event(JMXNotificationEventMetadata.CLUSTER_VIEW_CHANGED_EVENT,
            PLDisplayKeys.Java_JMX_Notifications_ClusterMembershipChanged.localize(), this);
  }

  /**
   * Called when a member is suspected as having left the cluster. Logs a warning and dispatches a
   * JMX notification.
   * @param suspected_mbr the address that is thought to have left the cluster
   */
  public void suspect(Address suspected_mbr) {
    PLLoggerCategory.SERVER_CLUSTER.warn("Cluster member " + suspected_mbr +
      " is suspected as having left the cluster");

    JMXNotificationManager.event(JMXNotificationEventMetadata.CLUSTER_MEMBER_SUSPECTED,
            PLDisplayKeys.Java_JMX_Notifications_ClusterMemberSuspected.localize(suspected_mbr.toString()), this);
  }

  /**
   * Called when the cluster enters the BLOCK state, in which multicasts can't occur. ClusterChannel
   * only logs this.
   */
  public void block() {
    PLLoggerCategory.SERVER_CLUSTER.info("Cluster being flushed.");
  }

  /**
   * Called when the cluster leaves the BLOCK state to return to normal. ClusterChannel only logs this.
   */
  public void unblock() {
    PLLoggerCategory.SERVER_CLUSTER.info("Cluster flush complete.");
  }

  /**
   * Handles a message received from the group and returns a response.
   * @param msg the message to handle
   */
  public Object handle(Message msg) {
    logChannelState();
    PLLoggerCategory.SERVER_CLUSTER.debug("Handling message");
    Object object = msg.getObject();
    logMessage(object);
    ClusterMessageHandler handler =
      (ClusterMessageHandler) findHandlerByMessageClass(_requestHandlers, object);
    if (handler != null) {
      if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Passing message off to handler of type " +
          handler.getClass() + " in " + _channel.getAddress().toString());
      }
      return handler.handle(object, msg.getSrc());
    }
    PLLoggerCategory.SERVER_CLUSTER.debug("No handler registered for this type, " +
      "so ignoring and sending the no response object");
    return NoResponse.NO_RESPONSE; // send a no response object
  }

  /**
   * @return The number of nodes that are currently in the cluster.
   */
  int getNumberOfChannelMembers(){
    return _channel.getView().getMembers().size();
  }

  /**
   * Creates the channel based on the passed configuration data
   * @param protocolString
   * @param multicastAddress
   * @param timeToLive
   * @param port
   * @param option1
   * @param option2
   */
  private JChannel createChannel(String protocolString, String multicastAddress, int timeToLive,
       int port, String option1, String option2) throws ChannelException {
    return new JChannel(getProtocolStackProperties(protocolString, multicastAddress, timeToLive, port, option1, option2));
  }

  /**
   * Internal method to fill in the parameters of the configured protocol stack syntax
   * before it's used to instantiate the channel.
   * @return The fully built protocol stack syntax string
   */
  static String getProtocolStackProperties(String protocolString, String multicastAddress, int timeToLive,
        int port, String option1, String option2) {
    protocolString = StringUtils.replace(protocolString,"${multicastAddress}", multicastAddress);
    protocolString = StringUtils.replace(protocolString,"${timeToLive}", "" + timeToLive);
    protocolString = StringUtils.replace(protocolString, "${port}", "" + port);
    protocolString = StringUtils.replace(protocolString, "${option1}", (option1 == null ? "" : option1));
    protocolString = StringUtils.replace(protocolString, "${option2}", (option2 == null ? "" : option2));
    return protocolString;
  }

  /**
   * Finds a handler in the given map using the class of the given object to match the key. Searching
   * goes up the inheritance hierarchy until a non-null value is found.
   * @param map the mapping from classes to handler instances
   * @param object the object used to select the handlers by its class
   * @return The handler instance for the object.
   */
  private Object findHandlerByMessageClass(HashMap map, Object object) {
    if (object == null) {
      return null; // there is no object handler, just pings
    }
    Class messageClass = object.getClass();
    while (!messageClass.equals(Object.class)) {
      Object handler = map.get(messageClass);
      if (handler != null) {
        return handler;
      }
      messageClass = messageClass.getSuperclass();
    }
    return null;
  }

  /**
   * Creates a log message with the current state of the channel at debug level
   */
  private void logChannelState() {
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      if (_channel == null || !_channel.isOpen()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Cluster channel is closed");
      } else if (_channel.isConnected()) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Cluster channel is open and connected");
      } else {
        PLLoggerCategory.SERVER_CLUSTER.debug("Cluster channel is open but not connected");
      }
    }
  }

  /**
   * Creates a log message with the current state of the message, if logging is enabled at debug level
   */
  private void logMessage(Object message) {
    if (PLLoggerCategory.SERVER_CLUSTER.isDebugEnabled()) {
      if (message == null) {
        PLLoggerCategory.SERVER_CLUSTER.debug("Message is null");
      } else {
        PLLoggerCategory.SERVER_CLUSTER.debug("Message is of type " + message.getClass() +
          " with contents " + message.toString());
      }
    }
  }

  /**
   * Printable representation of the the member address list
   * @param members the address list
   * @return printable representation of the address list
   */
  public static String compileMemberListString(List<Address> members) {
    StringBuffer sb = new StringBuffer();
    Address address;
    for (int i = 0; i < members.size(); i++) {
      address = members.get(i);
      sb.append(address);
      if (i < members.size() - 1) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  /**
   * Prints a list of members who have joined the cluster compared to the last list
   * @param newMembers the new member list received
   * @return printable list of members who have joined the cluster
   */
  private String compileMembersWhoJoinedList(Vector<Address> newMembers) {
    StringBuilder sb = new StringBuilder();
    Address address;
    for (int i = 0; i < newMembers.size(); i++) {
      address = newMembers.get(i);
      if (!_lastMembers.contains(address)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(address.toString());
      }
    }
    return sb.toString();
  }

  /**
   * Prints a list of members who have left the cluster compared to the last list
   * @param newMembers the new member list received
   * @return printable list of members who have left the cluster
   */
  private String compileMembersWhoLeftList(Vector<Address> newMembers) {
    StringBuilder sb = new StringBuilder();
    Address address;
    for (int i = 0; i < _lastMembers.size(); i++) {
      address = _lastMembers.get(i);
      if (!newMembers.contains(address)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(address.toString());
      }
    }
    return sb.toString();
  }

  /**
   * Checks the configuration to see if clustering is enabled or not.
   * @return True if clustering is enabled, false otherwise.
   */
  private boolean isClusteringEnabled() {
    return PLConfigParameters.ClusteringEnabled.getValue().booleanValue();
  }

  /**
   * An implementation to signal that the remote method return no actual value.  Null
   * will be passed to an application where no listener or handler exists and at least
   * one listener sent a positive acknowledgement
   */
  public static class NoResponse implements Serializable {
    public static final NoResponse NO_RESPONSE = new NoResponse();
  }

  /*
  * Returns the protocols of the channel's protocol stack
  */
  public List<Protocol> getProtocols(){
    return _channel.getProtocolStack().getProtocols();
  }

  JChannel getChanel(){
    return _channel;
  }
}
