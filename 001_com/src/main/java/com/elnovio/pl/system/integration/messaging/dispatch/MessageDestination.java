/*
 * Binds one configured destination to its transport, request and reply plugins and to a
 * MessageWriter, and tracks whether it is suspended inbound, outbound or both. The constructor
 * loads the plugins and falls back to do-nothing request and reply implementations when none is
 * configured. start then reads a persisted suspend flag, resumes the plugins and starts the
 * writer. suspend and resume update the direction under _controlLock, call the plugins and the
 * writer for the affected paths, and persist the flag as a boolean parameter named after the
 * destination ID. While either one runs, getStatus reports a temporary Suspending or Resuming
 * status.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.logging.LoggerCategory;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.messaging.InitializationException;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.server.ParameterAccess;
import com.elnovio.pl.system.server.ParameterAccessImpl;

import gw.api.messaging.MessageProcessingDirection;
import gw.plugin.messaging.MessageReply;
import gw.plugin.messaging.MessageRequest;
import gw.plugin.messaging.MessageTransport;

import org.apache.commons.lang.StringUtils;

public class MessageDestination {

  protected MessageWriter _writer;
  protected DestinationConfig _destConfig;
  protected MessageRequest _request;
  protected MessageReply _reply;
  protected MessageTransport _transport;

  /**
   * Guards _suspendDirection and _workInProcess; suspend and resume release it while calling
   * plugins, so status queries are not held up by slow plugins.
   */
  private final Object _controlLock = new Object();

  /**
   * Null means not suspended; a second directional suspend raises it to both, e.g.
   * suspend(inbound) then suspend(outbound) leaves both.
   */
  private MessageProcessingDirection _suspendDirection = null;
  /**
   * Non-null only while suspend or resume is running, and getStatus returns it ahead of every
   * other state.
   */
  private MessageDestinationStatus _workInProcess = null;

  /**
   * returns true IFF this destination has been suspended in the given direction.
   */
  boolean isSuspended(MessageProcessingDirection direction) {
    synchronized (_controlLock) {
      // A destination that is shut down is never reported as suspended.
      if (_writer.isShutdown()) {
        return false;
      }
      // No suspend direction means the destination has not been suspended.
      if (_suspendDirection == null) {
        return false;
      }
      // Example: with only inbound suspended, asking inbound gives true while asking outbound or
      // both gives false.
      if (_suspendDirection == MessageProcessingDirection.both) {
        return true;
      }
      if (direction == MessageProcessingDirection.both) {
        // Only one direction is suspended, so the destination is not suspended as a whole.
        return false;
      }
      return direction == _suspendDirection;
    }
  }

  /**
   * The opposite of isSuspended.
   */
  boolean isResumed(MessageProcessingDirection direction) {
    // Not a strict negation of isSuspended: a shut-down destination gives false from both, and
    // with one direction suspended isResumed(both) and isSuspended(both) are both false.
    synchronized (_controlLock) {
      if (_writer.isShutdown()) {
        return false;
      }
      if (_suspendDirection == null) {
        return true;
      }
      if (_suspendDirection == MessageProcessingDirection.both) {
        return false;
      }
      if (direction == MessageProcessingDirection.both) {
        return false;
      }
      return direction != _suspendDirection;
    }
  }

  /**
   * Plugins are loaded right away, so a disabled or unloadable plugin raises GWLifecycleException
   * and no destination is built.
   */
  protected MessageDestination(DestinationConfig destConfig) throws GWLifecycleException {
    _destConfig = destConfig;
    initializePlugins();
  }

  public int getDestID() {
    return (_destConfig.getDestID());
  }

  public String getName() {
    return (_destConfig.getName());
  }

  public MessageDestinationStatus getStatus() {
    // Precedence is in-progress work, then shutdown, then suspend direction, then writer retry,
    // else Started; a suspended writer with no direction falls through to Started.
    synchronized (_controlLock) {
      MessageDestinationStatus returnValue = MessageDestinationStatus.TC_STARTED.get();

      if (_workInProcess != null) {
        return _workInProcess;
      }

      if (_writer.isShutdown()) {
        returnValue = MessageDestinationStatus.TC_SHUTDOWN.get();
      } else if (_suspendDirection != null) {
        if (_suspendDirection == MessageProcessingDirection.both) {
          returnValue = MessageDestinationStatus.TC_SUSPENDED.get();
        } else if (_suspendDirection == MessageProcessingDirection.inbound) {
          returnValue = MessageDestinationStatus.TC_SUSPENDEDINBOUND.get();
        } else {
          returnValue = MessageDestinationStatus.TC_SUSPENDEDOUTBOUND.get();
        }
      } else if (_writer.isSuspended()) {
        // A suspended writer is expected to come with a suspend direction.
        assert (_suspendDirection != null);
      } else if (_writer.isAwaitingRetry()) {
        returnValue = MessageDestinationStatus.TC_RETRYING.get();
      }

      return returnValue;
    }
  }

  /**
   * Only returns desired status - but the status could still be starting, stopping, or resuming.
   * Returns null if status is not suspended.
   */
  public MessageProcessingDirection getSuspendedStatus() {
    synchronized (_controlLock) {
      return _suspendDirection;
    }
  }

  /**
   * @return the Writer associated to this Destination
   */
  MessageWriter getWriter() {
    return _writer;
  }

  final void start() {
    ParameterAccess pa = PLDependencies.getParameterAccess();

    boolean isSuspended;
    // The flag defaults to false when the parameter is absent, and is read under the same name
    // persistSuspendState writes.
    isSuspended = pa.getParameterBoolean(getDestinationSuspendParameterName(), false);

    if (!isSuspended) {
      try {
        resumePlugins();
      } catch (InitializationException e) {
        LoggerCategory.MESSAGING.error("Failed to start plugins, suspending destination: " + getName(), e);
        isSuspended = true;
        _suspendDirection = MessageProcessingDirection.both;
      }
    } else {
      // The direction is set before the writer is started.
      _suspendDirection = MessageProcessingDirection.both;
    }

    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting message destination " + getDestID() + ": " + getName()
        + (isSuspended ? " in suspended state" : "") + " (" + _destConfig.getNumSenderThreads() + " sender threads).");
    // Destination ID 65 is exempt from this warning.
    if (_destConfig.getDestID() != 65
        && !_destConfig.hasEvents()) {
      PLLoggerCategory.MESSAGING.warn("The destination (id="
          + _destConfig.getDestID()
          + ") has not registered for any events and therefore will not receive any messages.  This is Ok if this destination is only used by a workflow step.");
    }
    // The writer receives the final suspend decision, so it starts in the same state recorded in
    // _suspendDirection.
    _writer.start(isSuspended);
  }

  /**
   * Called when shutting down the messaging system.
   */
  void shutdown() {
    // Once the writer is shut down, the suspend queries return false, getStatus reports Shutdown,
    // and suspend and resume throw IllegalStateException.
    _writer.shutdown();
    _transport.shutdown();
    _reply.shutdown();
    _request.shutdown();
  }

  /**
   * Take this destination out of a suspended state for the given direction.
   * Also disable the suspend flag in the database once no direction is suspended.
   *
   * @param direction which paths to resume IF the _suspendDirection even has all of them.
   *                  Possible values inbound, outbound, both
   * @return true IFF the destination actually had to resume to get updated state.
   */
  boolean resume(MessageProcessingDirection direction) {
    try {
      // Rejects a shut-down destination, and a single-direction request on a destination with no
      // reply plugin.
      checkStateAndDirection(direction);
      boolean resumeOutbound, resumeInbound;
      synchronized (_controlLock) {
        // Resuming only the direction that is not suspended changes nothing, so false is returned
        // with no plugin calls.
        if (_suspendDirection == null
            || (_suspendDirection == MessageProcessingDirection.inbound && direction == MessageProcessingDirection.outbound)
            || (_suspendDirection == MessageProcessingDirection.outbound && direction == MessageProcessingDirection.inbound)) {
          // Nothing to do, we return that nothing has changed.
          return false;
        }
        // Example: suspended both with resume(outbound) gives resumeOutbound true and
        // resumeInbound false; suspended outbound with resume(both) gives resumeOutbound true and
        // resumeInbound false.
        resumeOutbound = appliesToOutbound(direction)
            && _suspendDirection != MessageProcessingDirection.inbound;
        resumeInbound = appliesToInbound(direction)
            && _suspendDirection != MessageProcessingDirection.outbound;
        //Signal that the resume is working.
        _workInProcess = MessageDestinationStatus.TC_RESUMING.get();
      }
      try {
        if (resumeOutbound) {
          // The outbound plugins are resumed before the writer so that sending restarts only after
          // they are ready.
          _request.resume();
          _transport.resume();
        }
        if (resumeInbound) {
          _reply.resume();
        }
      } catch (InitializationException e) {
        // The plugin failure is rethrown unchecked before _suspendDirection is updated, so the
        // recorded direction and the stored flag keep their old values.
        LoggerCategory.MESSAGING.error("Failed to resume destination: " + getName(), e);
        throw new RuntimeException(e);
      }

      if (resumeOutbound) {
        _writer.resume();
      }

      synchronized (_controlLock) {
        // A partial resume from both leaves the opposite direction suspended; every other resume
        // that gets this far clears the direction.
        if (_suspendDirection == MessageProcessingDirection.both
            && direction != MessageProcessingDirection.both) {
          if (direction == MessageProcessingDirection.outbound) {
            _suspendDirection = MessageProcessingDirection.inbound;
          } else {
            _suspendDirection = MessageProcessingDirection.outbound;
          }
        } else {
          _suspendDirection = null;
        }
      }

      // The stored flag is cleared only on a full resume; after a partial resume it stays true, so
      // a restart comes up suspended both ways.
      if (_suspendDirection == null) {
        persistSuspendState(false);
      }
      return true;
    } finally {
      // Cleared on every exit, including the early false return and exceptions.
      _workInProcess = null;
    }
  }

  /**
   * Suspend this destination in the given direction and flag it as suspended in the database.
   *
   * @param direction which paths to suspend.
   *                  Possible values, inbound, outbound, both
   * @return true IFF the destination actually had to suspend to get updated state.
   */
  boolean suspend(MessageProcessingDirection direction) {
    try {
      checkStateAndDirection(direction);

      boolean suspendOutbound;
      boolean suspendInbound;
      synchronized (_controlLock) {
        // Already suspended in the same direction or in both: nothing changes.
        if ((_suspendDirection != null) && (_suspendDirection == direction
            || _suspendDirection == MessageProcessingDirection.both)) {
          // Nothing to do.
          return false;
        }
        // Example: inbound suspended and suspend(both) gives suspendOutbound true and
        // suspendInbound false, so only the outbound path is suspended and the result becomes
        // both.
        suspendOutbound = (_suspendDirection == null
            || _suspendDirection != MessageProcessingDirection.outbound);
        suspendInbound = (_suspendDirection == null
            || _suspendDirection != MessageProcessingDirection.inbound);
        _workInProcess = MessageDestinationStatus.TC_SUSPENDING.get();
      }

      if (appliesToOutbound(direction)
          && suspendOutbound) {
        // The writer is suspended first, ahead of the transport and request plugins it hands
        // messages to.
        _writer.suspend();
        _transport.suspend();
        _request.suspend();
      }

      if (appliesToInbound(direction)
          && suspendInbound) {
        _reply.suspend();
      }

      synchronized (_controlLock) {
        // A first suspension records the requested direction; any later one can only complete the
        // pair, so the result is both.
        if (_suspendDirection == null) {
          _suspendDirection = direction;
        } else {
          _suspendDirection = MessageProcessingDirection.both;
        }
      }

      // Persist the updated state.
      persistSuspendState(true);
      return true;
    } finally {
      _workInProcess = null;
    }
  }

  void flush() {
    // Waits at most 60000 ms, one minute, for the writer to drain.
    _writer.waitUntilEmpty(60000L);
  }

  protected String getDestinationSuspendParameterName() {
    // Example: destination 7 gives "Destination7_Suspend".
    return ("Destination" + this.getDestID() + "_Suspend");
  }

  /**
   * Commits in its own new bundle; any failure is logged and swallowed, so suspend and resume
   * still return true with the in-memory state already changed.
   */
  void persistSuspendState(boolean suspend) {
    try {
      EntityBundle bundle = new EntityBundleImpl();
      // The setter is only on the implementation class; a different ParameterAccess would fail the
      // cast, which the catch below logs.
      ParameterAccessImpl paImpl = (ParameterAccessImpl) PLDependencies.getParameterAccess();
      paImpl.setParameterBoolean(bundle, getDestinationSuspendParameterName(), suspend);
      bundle.commit();
    } catch (Exception e) {
      LoggerCategory.MESSAGING.error("Failed to persist the suspended state for destination " + this.getDestID()
          + " to " + suspend
          + ".  The destination may not be started in the correct state when the messaging engine or the server " +
          "is restarted.", e);
    }
  }

  public DestinationConfig getConfig() {
    return _destConfig;
  }

  boolean isRequestNullPlugin() {
    return _request instanceof MessageRequestNullImpl;
  }

  boolean isReplyNullPlugin() {
    return _reply instanceof MessageReplyNullImpl;
  }

  protected MessageReply getReplyPlugin() {
    return _reply;
  }

  protected MessageRequest getRequest() {
    return _request;
  }

  protected MessageTransport getTransport() {
    return _transport;
  }

  /**
   * Used by start; it resumes all three plugins no matter which direction is involved.
   */
  protected void resumePlugins() throws InitializationException {
    _request.resume();
    _transport.resume();
    _reply.resume();
  }

  private void initializePlugins() throws GWLifecycleException {

    try {
      // The transport plugin is mandatory, and a disabled one aborts construction.
      String pluginName = _destConfig.getTransportPlugin();
      if (!PLDependencies.getPluginConfig().isPluginEnabled(pluginName)) {
        throw new GWLifecycleException("Plugin is disabled for " + pluginName);
      }

      _transport = (MessageTransport) PLDependencies.getPluginConfig().getPlugin(pluginName);
      _transport.setDestinationID(this.getDestID());

    } catch (PluginException e) {
      throw new GWLifecycleException("Unable to load transport plugin for destination: " + _destConfig.getName(), e);
    }

    try {
      // A blank request plugin name selects the null implementation, whose beforeSend returns the
      // payload unchanged.
      if (!StringUtils.isBlank(_destConfig.getRequestPlugin())) {
        _request = (MessageRequest) PLDependencies.getPluginConfig().getPlugin(_destConfig.getRequestPlugin());
      } else {
        _request = new MessageRequestNullImpl();
      }
      _request.setDestinationID(this.getDestID());
    } catch (PluginException e) {
      throw new GWLifecycleException("Unable to load request plugin for destination: " + _destConfig.getName(), e);
    }

    // The writer is created after transport and request are set and before the reply plugin, and
    // it receives this destination.
    _writer = new MessageWriter(this);

    try {
      // Only a real reply plugin gets the callback handler and message finder; its presence is
      // also what checkStateAndDirection requires for single-direction calls.
      if (hasReplyPluginDefined()) {
        _reply = (MessageReply) PLDependencies.getPluginConfig().getPlugin(_destConfig.getReplyPlugin());

        PluginCallbackHandlerMessageWrapper callBackHandler = new PluginCallbackHandlerMessageWrapper();
        MessageFinderPluginImpl msgFinder = new MessageFinderPluginImpl();
        _reply.initTools(callBackHandler, msgFinder);
      } else {
        _reply = new MessageReplyNullImpl();
      }

      _reply.setDestinationID(this.getDestID());
    } catch (PluginException e) {
      throw new GWLifecycleException("Unable to load reply plugin for destination: " + _destConfig.getName(), e);
    }
  }

  private boolean appliesToInbound(MessageProcessingDirection direction) {
    return direction == MessageProcessingDirection.inbound
        || direction == MessageProcessingDirection.both;
  }

  private boolean appliesToOutbound(MessageProcessingDirection direction) {
    return direction == MessageProcessingDirection.outbound
        || direction == MessageProcessingDirection.both;
  }

  private boolean hasReplyPluginDefined() {
    return (!StringUtils.isBlank(_destConfig.getReplyPlugin()));
  }

  private void checkStateAndDirection(MessageProcessingDirection direction) {
    if (_writer.isShutdown()) {
      throw new IllegalStateException("Cannot suspend or resume a destination that is already shutdown.  The "
          + "messaging engine will need to be restarted.");
    }
    // Only both is allowed without a reply plugin, since the inbound path then has nothing to
    // control.
    if (direction != MessageProcessingDirection.both) {
      if (!hasReplyPluginDefined()) {
        throw new IllegalArgumentException("Cannot suspend or resume a destination directionally when it "
            + "is not asynchronous.");
      }
    }
  }

  static class MessageReplyNullImpl implements MessageReply {
    @Override
    public void initTools(PluginCallbackHandler pluginCallbackHandler, gw.plugin.messaging.MessageFinder msgFinder) {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setDestinationID(int destinationID) {
    }
  }

  static class MessageRequestNullImpl implements MessageRequest {

    @Override
    public String beforeSend(MessageBase message) throws Exception {
      // Sends the stored payload as is, with no transformation.
      return message.getPayload();
    }

    @Override
    public void afterSend(MessageBase message) throws Exception {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setDestinationID(int destinationID) {
    }
  }
}
