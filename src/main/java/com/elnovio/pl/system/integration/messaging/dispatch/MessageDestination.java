/*
 * Manages one messaging destination on this node. It builds the transport, request, before-send,
 * after-send and reply plugins and a MessageWriter from the destination config, then starts,
 * suspends, resumes, flushes and shuts them down. Suspension is tracked per direction in
 * _suspendDirection under _controlLock: outbound covers the writer, transport and request plugins,
 * and inbound covers the reply plugin. start() restores the direction stored by
 * MessageDestinationStateController, and each successful suspend or resume queues and flushes a
 * new persisted state. getStatus() combines the in-progress marker, the writer state and the
 * suspend direction into one status.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.LeaseMonitor;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Message;

import gw.api.messaging.MessageProcessingDirection;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.logging.ElapsedTime;
import gw.pl.logging.LogMessageParams;
import gw.pl.logging.LoggerCategory;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageAfterSend;
import gw.plugin.messaging.MessageBeforeSend;
import gw.plugin.messaging.MessageReply;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import typekey.MessageDestinationStatus;

/**
 * Instances come from subclasses because the constructor is protected. start() must run before
 * messages flow, and suspend or resume are rejected once the writer is shut down.
 */
public class MessageDestination
{

  private final Object _controlLock = new Object();     // protects _suspendDirection

  protected final DestinationConfig _destConfig;
  protected final LeaseId _leaseId;
  protected final LeaseMonitor _monitor;
  protected final boolean _distributed;
  /**
   * Read from the config at construction; _persisted can only be true when _distributed is.
   */
  protected final boolean _persisted;
  /**
   * _writer, _request, _reply and _transport are set once by initializePlugins and are never null
   * after the constructor returns, since each step either assigns a value or throws.
   */
  protected MessageWriter _writer;
  protected MessageRequestSet _request;
  protected MessageReply _reply;
  protected MessageTransport _transport;

  // determines if the inbound or outbound processing is halted at runtime (null when not suspended)
  private MessageProcessingDirection _suspendDirection = MessageProcessingDirection.both;

  // transitional status reported while a suspend or resume is in progress
  private volatile MessageDestinationStatus _workInProcess = null;
  private IEntityType _entityType;
  /**
   * Concurrent set of message ids; inflightMessages() hands out only a copy.
   */
  protected Set <Long> _inflightMsgs = new ConcurrentSkipListSet<>();
  private final MessageDestinationStateController.StateWriter _stateWriter;
  private final long _timeout;

  LeaseId getLeaseId() {
    return _leaseId;
  }

  /**
   * Returns true only if the asked direction is fully halted. With outbound suspended, asking for
   * outbound gives true, inbound gives false, and both gives false because inbound still runs. A
   * shut-down writer always reports false.
   */
  boolean isSuspended(MessageProcessingDirection direction)
  {

    synchronized (_controlLock)
    {

      if (_writer.isShutdown())
      {
        return false;
      }
      else if (_suspendDirection == null)
      {
        // not suspended
        return false;

      }
      else if (_suspendDirection == MessageProcessingDirection.both)
      {
        return true;

      }
      else if (direction == MessageProcessingDirection.both)
      {
        return false;
      }
      else
      {
        return direction == _suspendDirection;

      }
    }
  }

  /**
   * Mirror of isSuspended: true only when the asked direction is fully running. With inbound
   * suspended, outbound gives true but both gives false, so a partly suspended destination counts
   * as neither suspended nor resumed for both.
   */
  boolean isResumed(MessageProcessingDirection direction)
  {

    synchronized (_controlLock)
    {

      if (_writer.isShutdown())
      {
        return false;
      }
      else if (_suspendDirection == null)
      {
        // not suspended
        return true;

      }
      else if (_suspendDirection == MessageProcessingDirection.both)
      {
        return false;

      }
      else if (direction == MessageProcessingDirection.both)
      {
        return false;
      }
      else

      {
        return direction != _suspendDirection;
      }
    }
  }

  Collection<Long> inflightMessages() {
    // Copies the concurrent set into an immutable snapshot, so callers cannot change it and later
    // additions or removals do not show up in it.
    return ImmutableSet.<Long>builder().addAll(_inflightMsgs).build();
  }

  protected MessageDestination(LeaseInfo lease, DestinationConfig config, LeaseMonitor monitor) throws GWLifecycleException {
    _leaseId = lease.getId();
    _destConfig = config;
    _monitor = monitor;
    _distributed = config.isDistributedMessageProcessingEnabled();
    // The transformed-payload persistence flag is read only for distributed destinations, so the
    // distributed config is consulted only then.
    _persisted = _distributed ? config.getDistributedMessageProcessingConfig().getPersistTransformedPayload() : false;
    _monitor.cache(lease);
    _stateWriter = MessageDestinationStateController.getInstance().createWriter(getDestID());
    // toUnsignedLong reads the int timeout as unsigned, so a negative value such as -1 becomes
    // 4294967295 rather than a negative long. This value bounds every state flush.
    _timeout = Integer.toUnsignedLong(_destConfig.getShutdownTimeout());
    // Plugin loading runs last because it reads _destConfig and getDestID(); any load failure
    // aborts construction with GWLifecycleException.
    initializePlugins();
  }


  public void invalidate(LeaseId leaseId)
  {
    _monitor.invalidate(leaseId);
  }

  boolean isLeaseValid()
  {
    return _monitor.isValid(_leaseId);
  }


  public int getDestID()
  {
    return _destConfig.getDestID();
  }

  public String getName()
  {
    return _destConfig.getName();
  }

  public int getShutdownTimeout()
  {
    return _destConfig.getShutdownTimeout();
  }

  public IEntityType getOverridePrimaryObjectType()
  {
    // Returns null when no primary entity is configured. Otherwise the type is looked up once by
    // prefixing "entity.", so Foo resolves as entity.Foo, and the result is cached in _entityType.
    if(_destConfig.getPrimaryEntity() == null ) return null;

    if(_entityType == null)
    {
      _entityType = (IEntityType) TypeSystem.getByFullName("entity."+_destConfig.getPrimaryEntity());
    }

    return _entityType;
  }

  /**
   * The description of the current state of this message destination instance on this node
   *
   * @return the status description
   */
  public String getStatusDescription()
  {
    return getStatus().getDescription();
  }

  /**
   * The current state of this message destination instance on this node
   *
   * @return MessageDestinationStatus
   */
  public MessageDestinationStatus getStatus()
  {

    synchronized (_controlLock)
    {
      // Checks run in priority order and the first match wins: the in-progress marker, then writer
      // shutdown (TC_SHUTDOWN once complete, else TC_SUSPENDING), then a recorded suspend
      // direction, a writer suspended by itself, a writer awaiting retry, and a writer not yet
      // fully started. Anything else is TC_STARTED.
      MessageDestinationStatus status = MessageDestinationStatus.TC_STARTED;

      // a suspend or resume in progress takes precedence over every other state
      if (_workInProcess != null)
      {

        status = _workInProcess;

      }
      else if (_writer.isShutdown())
      {
        if (_writer.isShutdownComplete())
        {
          status = MessageDestinationStatus.TC_SHUTDOWN;

        }
        else
        {
          status = MessageDestinationStatus.TC_SUSPENDING;

        }

      }
      else if (_suspendDirection != null)
      {
        status = MessageDestinationStateController.suspendDirectionToStatus(_suspendDirection);

      }
      else if (_suspendDirection == null && _writer.isSuspended())
      {
        status = MessageDestinationStatus.TC_SUSPENDED;

      }
      else if (_writer.isAwaitingRetry())
      {
        status = MessageDestinationStatus.TC_RETRYING;

      }
      else if (!_writer.isShutdown() && !_writer.isFullyStarted() && !_writer.isSuspended())
      {
        status = MessageDestinationStatus.TC_RESUMING;

      }

      return status;
    }
  }

  /**
   * Is this destination configured for distributed message processing
   *
   * @return true if distributed message processing is enabled; false otherwise
   */
  public boolean isDistributed()
  {
    return _distributed;
  }

  /**
   * Is this a persisted destination (i.e., the transformed payload is persisted)
   *
   * @return true if distributed with persistence of the transformed payload enabled; false otherwise
   */
  public boolean isPersisted()
  {
    return _persisted;
  }

  public MessageProcessingDirection getSuspendedStatus()
  {
    synchronized (_controlLock)
    {
      // Null means not suspended; otherwise inbound, outbound or both.
      return _suspendDirection;
    }
  }

  int getAwaitingRetryCount()
  {
    return _writer.getAwaitingRetryCount();
  }

  int getBatchSize()
  {
    return _writer.getBatchSize();
  }


  void wakeup()
  {
    _writer.wakeup();
  }

  @Deprecated
  MessageWriter getWriter()
  {
    return _writer;
  }

  final void start()
  {

    // not suspended unless a persisted state says otherwise
    MessageProcessingDirection expectedSuspendDirection = null;

    // check for a previously persisted (desired) state
    MessageDestinationStateController.DestinationState persistentState = MessageDestinationStateController.getInstance().getState(getDestID());
    if (persistentState != null)
    {
      expectedSuspendDirection = persistentState.getExpectedSuspendDirection();
    }

    // A persisted both skips every plugin resume and leaves the destination fully suspended.
    if (expectedSuspendDirection != MessageProcessingDirection.both)
    {

      try
      {
        // only start request and transport if outbound is not expected to be suspended
        if (expectedSuspendDirection == null ||
            !appliesToOutbound(expectedSuspendDirection))
        {
          _request.resume();
          _transport.resume();
        }

        // only start reply if inbound is not expected to be suspended
        if (expectedSuspendDirection == null ||
            !appliesToInbound(expectedSuspendDirection))
        {
          _reply.resume();
        }

        _suspendDirection = expectedSuspendDirection;
      }
      catch (InitializationException ex)
      {

        // A plugin that fails to start forces a full suspension instead of failing startup;
        // plugins already resumed before the failure stay resumed.
        LoggerCategory.MESSAGING.error("Failed to start plugins, suspending destination: " + getName(), ex);
        _suspendDirection = MessageProcessingDirection.both;
      }
    }
    else
    {
      _suspendDirection = MessageProcessingDirection.both;

    }

    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting message destination " + getDestID() + ": " + getName() + ((_suspendDirection != null) ? " in " + _suspendDirection.getName() + " suspended  state" : "") + " (" + _destConfig.getNumSenderThreads() + " sender threads).");

    if(_destConfig.getDestID()!=65 && !_destConfig.hasEvents())
    {
      PLLoggerCategory.MESSAGING.warn("The destination (id="+_destConfig.getDestID()+") has not registered for any events and therefore will not receive any messages.  This is Ok if this destination is only used by a workflow step.");
    }

    // The writer starts suspended only when outbound is halted (outbound or both), so an
    // inbound-only suspension still sends.
    _writer.start((_suspendDirection != null) && appliesToOutbound(_suspendDirection));

    // The new state records both the actual direction and the expected one read from storage. They
    // differ when plugin start failed, for example expected null but actual both.
    MessageDestinationStateController.DestinationState newPersistentState = new MessageDestinationStateController.DestinationState(_suspendDirection,expectedSuspendDirection);
    // Nothing is queued when the rebuilt state equals the loaded one; otherwise it is queued and
    // flushed at once with _timeout.
    if(!Objects.equals(persistentState,newPersistentState)) {
      // update the persistent state if it is not the same as the loaded past state
      _stateWriter.queueStateChange(newPersistentState);
      _stateWriter.flushQueue(_timeout);
    }

    // Preprocessor nodes for this destination start at the end of every start(), even when
    // outbound is suspended.
    PLDependencies.getPreprocessor().startAllNodes(getDestID());
  }


  boolean shutdownForScheduledShutdown()
  {
    // Unlike shutdown(long, TimeUnit), this leaves the preprocessor nodes running and only stops
    // the writer, reading the configured timeout as milliseconds.
    return _writer.shutdown(_destConfig.getShutdownTimeout(), TimeUnit.MILLISECONDS);
  }

  boolean shutdown(long ttl, TimeUnit units)
  {
    // Stops the preprocessor nodes first, then returns whatever the writer's shutdown reports.
    PLDependencies.getPreprocessor().stopAllNodes(getDestID());
    return _writer.shutdown(ttl, units);
  }

  void shutdown()
  {
    shutdown(_destConfig.getShutdownTimeout(), TimeUnit.MILLISECONDS);
  }


  void shutdownPlugins()
  {
    // Order is transport, reply, then the request set. The writer is not shut down here; the
    // shutdown methods above handle it.
    _transport.shutdown();
    _reply.shutdown();
    _request.shutdown();
  }

  /**
   * Returns false when nothing is suspended in the requested direction and true after resuming. It
   * throws IllegalStateException or IllegalArgumentException from checkStateAndDirection, or
   * RuntimeException if a plugin fails to resume. The finally block clears _workInProcess in every
   * case.
   */
  boolean resume(MessageProcessingDirection direction)
  {

    try
    {

      // check if this state transition is okay, throws appropriate exceptions if not
      checkStateAndDirection(direction);

      final boolean shouldResumeOutbound;
      final boolean shouldResumeInbound;

      synchronized (_controlLock)
      {

        // No-op cases are nothing suspended, or only the opposite direction suspended, for example
        // resuming outbound while only inbound is suspended.
        if ((_suspendDirection == null) ||

            ((_suspendDirection == MessageProcessingDirection.inbound) && (direction == MessageProcessingDirection.outbound)) ||

            ((_suspendDirection == MessageProcessingDirection.outbound) && (direction == MessageProcessingDirection.inbound)))
        {

          // already resumed so no-op
          return false;

        }
        else
        {

          // Example: with outbound suspended and direction both, outbound is true and inbound
          // false, because the inbound side is already running.
          shouldResumeOutbound = appliesToOutbound(direction) && (_suspendDirection != MessageProcessingDirection.inbound);
          shouldResumeInbound = appliesToInbound(direction) && (_suspendDirection != MessageProcessingDirection.outbound);
          // Set inside the lock so getStatus reports TC_RESUMING for the whole plugin restart.
          _workInProcess = MessageDestinationStatus.TC_RESUMING;
        }
      }

      try
      {

        // resume the request and transport plugins
        if (shouldResumeOutbound)
        {
          _request.resume();
          _transport.resume();
        }

        // resume the reply plugin
        if (shouldResumeInbound)
        {
          // after the request so replies are not processed while the request is inactive
          _reply.resume();
        }
      }
      catch (InitializationException ex)
      {

        LoggerCategory.MESSAGING.error("Failed to resume destination: " + getName(), ex);

        // The failure propagates with the suspend direction unchanged and no state persisted; the
        // finally block still clears the in-progress status.
        throw new RuntimeException(ex);
      }

      // the writer is resumed once the outbound plugins are active
      if (shouldResumeOutbound)
      {
        _writer.resume();
      }

      synchronized (_controlLock)
      {
        // Resuming one direction out of both leaves the other one suspended. Every other accepted
        // case, such as both from a single direction or outbound from outbound, clears the
        // suspension.
        if(_suspendDirection == MessageProcessingDirection.both && direction != MessageProcessingDirection.both) {
          if(direction == MessageProcessingDirection.outbound ){
            _suspendDirection = MessageProcessingDirection.inbound;
          }else {
            _suspendDirection = MessageProcessingDirection.outbound;
          }
        }else
        {
          _suspendDirection = null;
        }

        // Queued under the lock so the persisted state matches the direction just set; the flush
        // runs after the lock is released, so status readers are not held during it.
        _stateWriter.queueStateChange(calcPersistentState());
      }

      _stateWriter.flushQueue(_timeout);

      // Preprocessor nodes restart only when outbound actually came back.
      if (shouldResumeOutbound) {
        PLDependencies.getPreprocessor().startAllNodes(getDestID());
      }
    }
    finally
    {
      _workInProcess = null;
    }
    return true;
  }


  /**
   * Returns false if the direction is already suspended, either directly or through both, and
   * throws the same argument and state exceptions as resume. Partial suspensions combine, so
   * suspending outbound while inbound is suspended results in both.
   */
  boolean suspend(MessageProcessingDirection direction)
  {

    try
    {

      // check if this state transition is okay, throws appropriate exceptions if not
      checkStateAndDirection(direction);

      final boolean canSuspendOutbound;
      final boolean canSuspendInbound;

      synchronized (_controlLock)
      {

        if ((_suspendDirection != null) &&
            ((_suspendDirection == direction) ||
             (_suspendDirection == MessageProcessingDirection.both)))
        {

          // already suspended so no-op
          return false;
        }
        else
        {
          // Example: with inbound already suspended and direction both, outbound may be suspended
          // but inbound is skipped, so the reply plugin is not suspended a second time.
          canSuspendOutbound = (_suspendDirection == null) || (_suspendDirection != MessageProcessingDirection.outbound);
          canSuspendInbound = (_suspendDirection == null) || (_suspendDirection != MessageProcessingDirection.inbound);
          _workInProcess = MessageDestinationStatus.TC_SUSPENDING;

        }
      }
      
      // suspend the MessageWriter first, then the transport and request plugins
      if ((appliesToOutbound(direction)) && canSuspendOutbound)
      {
        _writer.suspend();
        _transport.suspend();
        _request.suspend();
      }

      // suspend the reply plugin
      if (appliesToInbound(direction) && canSuspendInbound)
      {

        _reply.suspend();

      }

      synchronized (_controlLock)
      {

        // update the lifecycle stage of this message dispatch instance
        if (_suspendDirection == null)
        {

          // From running, the requested direction is recorded as given. From a partial suspension
          // the only accepted requests complete the set, so the result is both.
          _suspendDirection = direction;

        }
        else
        {

          _suspendDirection = MessageProcessingDirection.both;
        }

        _stateWriter.queueStateChange(calcPersistentState());
      }

      _stateWriter.flushQueue(_timeout);

      if ((appliesToOutbound(direction)) && canSuspendOutbound)
      {
        // Preprocessor nodes stop after the state is persisted, and only if outbound was newly
        // halted.
        PLDependencies.getPreprocessor().stopAllNodes(getDestID());
      }

    }

    finally
    {
      _workInProcess = null;
    }

    return true;
  }

  void flush()
  {
    // Defaults to two minutes, which becomes 120000 milliseconds once converted below.
    flush(2, TimeUnit.MINUTES);
  }

  void flush(long ttl, TimeUnit units)
  {
    // to the internal writer
    _writer.waitUntilEmpty(TimeUnit.MILLISECONDS.convert(ttl, units));
  }

  public DestinationConfig getConfig()
  {
    return _destConfig;
  }

  @Override
  public String toString()
  {
    // Prints DestId=null when the config is null; otherwise the result looks like
    // MessageDestination:DestId=7.
    return getClass().getSimpleName() + ":" + "DestId=" + ((_destConfig != null) ? _destConfig.getDestID() : "null");
  }


  boolean isRequestNullPlugin()
  {
    return _request.isRequestNullPlugin();
  }


  boolean isReplyNullPlugin()
  {
    // True only for the no-op reply built when no reply plugin name is configured.
    return _reply instanceof MessageReplyNullImpl;
  }

  protected MessageReply getReplyPlugin()
  {
    return _reply;
  }

  protected MessageBeforeSend getBeforeSend()
  {
    // Falls back to the request plugin when no before-send plugin is configured, so the result is
    // never null; getAfterSend below does the same.
    return _request.getBeforeSendDefaultRequest();
  }

  protected MessageAfterSend getAfterSend()
  {
    return _request.getAfterSendDefaultRequest();
  }

  protected MessageTransport getTransport()
  {
    return _transport;
  }

  /**
   * Creates the set of message processing plugins that may be associated with this destination
   *
   * @throws GWLifecycleException
   */
  private void initializePlugins() throws GWLifecycleException
  {

    try
    {
      // The transport plugin must be enabled in the plugin config; a disabled or wrongly typed
      // plugin fails construction.
      String pluginName = _destConfig.getTransportPlugin();
      if (!PLDependencies.getPluginConfig().isPluginEnabled(pluginName))
        throw new GWLifecycleException("Plugin is disabled for " + pluginName);
      _transport = getPlugin(MessageTransport.class, pluginName);
      _transport.setDestinationID(getDestID());
    }
    catch (PluginException pex)
    {

      throw new GWLifecycleException("Unable to load transport plugin for destination: " + _destConfig.getName(), pex);

    }

    try
    {

      // Request plugins load before the writer is created and the reply plugin after it. A failure
      // at any step throws GWLifecycleException naming the destination.
      _request = new MessageRequestSet(getDestID());
    }
    catch (PluginException pex)
    {

      throw new GWLifecycleException("Unable to load request plugin for destination: " + _destConfig.getName(), pex);
    }

    // create the MessageWriter instance for this destination
    _writer = new MessageWriter(this);

    try
    {

      if (hasReplyPluginDefined())
      {
        _reply = getPlugin(MessageReply.class, _destConfig.getReplyPlugin());

        // Construct wrapper callback handler for the reply plugin
        PluginCallbackHandlerMessageWrapper callBackHandler = new PluginCallbackHandlerMessageWrapper();

        // The reply plugin receives a callback handler and a message finder before its destination
        // id is set.
        _reply.initTools(callBackHandler, new MessageFinderPluginImpl());

      }
      else
      {
        // no reply plugin configured, so a no-op implementation is used
        _reply = new MessageReplyNullImpl();
      }

      _reply.setDestinationID(getDestID());

    }
    catch (PluginException pex)
    {

      throw new GWLifecycleException("Unable to load reply plugin for destination: " + _destConfig.getName(), pex);
    }
  }

  /**
   * Used when the destination has no reply plugin. Every lifecycle call does nothing, and
   * isReplyNullPlugin detects it by type.
   */
  static class MessageReplyNullImpl implements MessageReply
  {

    @Override
    public void initTools(PluginCallbackHandler cb, gw.plugin.messaging.MessageFinder messageFinder)
    {
      // no-op
    }

    @Override
    public void shutdown()
    {
      // no-op
    }


    @Override
    public void suspend()
    {
      // no-op
    }


    @Override
    public void resume()
    {
      // no-op
    }

    @Override
    public void setDestinationID(int destinationID)
    {
      // no-op
    }
  }

  /**
   * Default request plugin: beforeSend returns the message payload unchanged and every other call
   * does nothing.
   */
  static class MessageRequestNullImpl implements MessageRequest
  {

    @Override
    public String beforeSend(Message message) throws Exception
    {
      return message.getPayload();
    }

    @Override
    public void afterSend(Message message) throws Exception
    {
      // no-op
    }

    @Override
    public void shutdown()
    {
      // no-op
    }


    @Override
    public void suspend()
    {
      // no-op
    }


    @Override
    public void resume()
    {
      // no-op
    }

    @Override
    public void setDestinationID(int destinationID)
    {
      // no-op
    }
  }

  /**
   * Non-static, so it reads _destConfig and getPlugin from the enclosing destination. It forwards
   * lifecycle calls to each configured plugin and routes send calls to the dedicated before-send
   * or after-send plugin, or to _request when that one is absent.
   */
  class MessageRequestSet implements MessageRequest
  {
    MessageRequest _request;
    MessageBeforeSend _beforeSend;
    MessageAfterSend _afterSend;

    MessageRequestSet(int destinationID) throws GWLifecycleException
    {
      DistributedMessageProcessingConfig distributedMessageProcessingConfig = _destConfig.getDistributedMessageProcessingConfig();
      // The before-send plugin comes only from the distributed processing config; when that config
      // is absent or names none, beforeSend goes to _request.
      if (distributedMessageProcessingConfig != null && StringUtils.isNotBlank(distributedMessageProcessingConfig.getBeforeSendPlugin()))
      {
        _beforeSend = getPlugin(MessageBeforeSend.class, distributedMessageProcessingConfig.getBeforeSendPlugin());
      }

      if (StringUtils.isNotBlank(_destConfig.getAfterSendPlugin()))
      {
        _afterSend = getPlugin(MessageAfterSend.class, _destConfig.getAfterSendPlugin());
      }

      if (StringUtils.isNotBlank(_destConfig.getRequestPlugin()))
      {
        _request = getPlugin(MessageRequest.class, _destConfig.getRequestPlugin());
      }

      if (_request == null)
      {
        // must always be set so we can default _beforeSend and _afterSend to it if they are not set
        // only need a NullImpl if request plugin is not set because if beforeSend or afterSend is not set to something non-null,
        // we will default them to _request which is always non-null from this point forward
        _request = new MessageRequestNullImpl();
      }

      // The destination id is pushed to every plugin found above, including the default request.
      this.setDestinationID(destinationID);
    }

    // contract methods
    boolean isRequestNullPlugin()
    {
      return _request instanceof MessageDestination.MessageRequestNullImpl;
    }

    MessageBeforeSend getBeforeSendDefaultRequest()
    {
      return _beforeSend != null ? _beforeSend :
             _request;
    }

    MessageAfterSend getAfterSendDefaultRequest()
    {
      return _afterSend != null ? _afterSend :
             _request;
    }

    // interface methods
    @Override
    public void afterSend(Message message) throws Exception
    {
      // Elapsed time is measured with nanoTime around the delegate call and logged to the KPI
      // category with the message id; an exception from the delegate skips the log entry.
      long startTime = System.nanoTime();
      getAfterSendDefaultRequest().afterSend(message);

      PLLoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_AFTER_SEND, "Message after send completed {}",
          LogMessageParams.create()
              .put("messageId", message.getID().toString())
              .put(ElapsedTime.of(System.nanoTime() - startTime, TimeUnit.NANOSECONDS))
      );
    }

    @Override
    public String beforeSend(Message message) throws Exception
    {
      long startTime = System.nanoTime();
      String transformedPayload = getBeforeSendDefaultRequest().beforeSend(message);

      PLLoggerCategory.MESSAGING_KPI.info(PLLoggingMarker.MESSAGE_BEFORE_SEND, "Message payload transformed before sending {}",
          LogMessageParams.create()
              .put("messageId", message.getID().toString())
              .put(ElapsedTime.of(System.nanoTime() - startTime, TimeUnit.NANOSECONDS))
      );

      return transformedPayload;
    }

    @Override
    public void shutdown()
    {
      // Each lifecycle method here forwards to request, before-send and after-send in that order
      // and skips any not configured; _request is never null after construction.
      if (_request != null)
      {
        _request.shutdown();
      }

      if (_beforeSend != null)
      {
        _beforeSend.shutdown();
      }

      if (_afterSend != null)
      {
        _afterSend.shutdown();
      }
    }

    @Override
    public void suspend()
    {
      if (_request != null)
      {
        _request.suspend();
      }

      if (_beforeSend != null)
      {
        _beforeSend.suspend();
      }

      if (_afterSend != null)
      {
        _afterSend.suspend();
      }
    }

    @Override
    public void resume() throws InitializationException
    {
      if (_request != null)
      {
        // A resume failure from one plugin stops the remaining ones from being resumed, and the
        // exception reaches the caller of resume or start.
        _request.resume();
      }

      if (_beforeSend != null)
      {
        _beforeSend.resume();
      }

      if (_afterSend != null)
      {
        _afterSend.resume();
      }
    }

    @Override
    public void setDestinationID(int destinationID)
    {
      if (_request != null)
      {
        _request.setDestinationID(destinationID);
      }

      if (_beforeSend != null)
      {
        _beforeSend.setDestinationID(destinationID);
      }

      if (_afterSend != null)
      {
        _afterSend.setDestinationID(destinationID);
      }
    }

  }

  private boolean appliesToInbound(MessageProcessingDirection direction)
  {
    // Both counts for each direction, so appliesToInbound(both) and appliesToOutbound(both) are
    // true, while null matches neither.
    return (direction == MessageProcessingDirection.inbound) || (direction == MessageProcessingDirection.both);
  }

  private boolean appliesToOutbound(MessageProcessingDirection direction)
  {
    return (direction == MessageProcessingDirection.outbound) || (direction == MessageProcessingDirection.both);
  }

  private boolean hasReplyPluginDefined()
  {
    return !StringUtils.isBlank(_destConfig.getReplyPlugin());
  }

  private void checkStateAndDirection(MessageProcessingDirection direction)
  {
    // Shutdown is final for this instance; no later suspend or resume is accepted.
    if (_writer.isShutdown())
    {
      throw new IllegalStateException("Cannot suspend or resume a destination that is already shutdown.  The messaging engine will need to be restarted.");
    }

    // Directional changes need a reply plugin name to be configured; without one, only both is
    // accepted.
    if (direction != MessageProcessingDirection.both && !hasReplyPluginDefined())
    {
      throw new IllegalArgumentException("Cannot suspend or resume a destination directionally when it is not asynchronous.");
    }
  }

  private MessageDestinationStateController.DestinationState calcPersistentState()
  {
    // Java monitors are reentrant, so this works when called from resume and suspend while they
    // already hold _controlLock.
    synchronized (_controlLock)
    {
      return new MessageDestinationStateController.DestinationState(_suspendDirection);
    }
  }


  private <P extends InternalPlugin> P getPlugin(Class<P> clazz, String pluginName) throws GWLifecycleException
  {
    // A missing plugin also fails here, because isInstance is false for null, giving a
    // GWLifecycleException rather than a NullPointerException.
    InternalPlugin plugin = PLDependencies.getPluginConfig().getPlugin(pluginName);
    if (!clazz.isInstance(plugin))
    {
      throw new GWLifecycleException("Messaging plugin [" + pluginName + "] does not implement interface: "
                                                                         + clazz.getSimpleName());
    }

    return clazz.cast(plugin);
  }

}
