/*
 * Starts and stops startable plugins as the server enters and leaves runlevels, and starts or
 * stops a single plugin on request by broadcasting a StartablePluginMessage on the cluster channel
 * and then polling its state. Distributed plugins are started and stopped locally on each server.
 * Non-distributed plugins are tied to a lease, which a lazily built StartablePluginMgr tracks.
 * receive() turns incoming broadcasts into local start or stop work once the listener has been
 * registered during startup. A state query for a leased plugin owned by another server is
 * forwarded to that owner, and the cluster-component and shutdown calls pass straight through to
 * the plugin manager.
 */
package com.elnovio.pl.system.integration.plugins.startable;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ListenableFuture;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.plugin.StartablePluginMessage;
import com.elnovio.pl.system.cluster.AcceptsForwardedCalls;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterException;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.ClusterMessageListener;
import com.elnovio.pl.system.cluster.ComponentInfoSearchCriteria;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.startableplugin.StartablePluginCallbackHandlerImpl;
import com.elnovio.pl.system.util.FibonacciDelayTimer;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.server.AvailabilityLevel;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.IStartableService;
import gw.api.startable.PluginInfo;
import gw.api.startable.StartablePluginState;
import gw.api.system.PLConfigParameters;
import gw.api.system.cluster.ComponentInfo;
import gw.api.system.cluster.ComponentType;
import gw.api.system.server.Runlevel;
import gw.api.system.server.ShutdownOptions;
import gw.api.util.DisplayableException;
import gw.api.util.WrapperException;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ExceptionUtil;
import gw.util.concurrent.LockingLazyVar;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

public class StartableServiceImpl
    extends ForwardingProxyBase implements StartableServiceInternal, ClusterMessageListener
{
  /**
   * Two minutes in milliseconds (2 * 60 * 1000 = 120000), used by the start and stop overloads
   * that take no timeout.
   */
  private static final long DEFAULT_TIMEOUT = 2 * 60 * 1000;

  /**
   * Only builds the instance and publishes it through PLDependencies; the plugin manager is not
   * created until something first reads PLUGIN_MGR.
   */
  public static void init()
  {
    StartableServiceImpl ssImpl = new StartableServiceImpl();
    PLDependencies.setStartableService(ssImpl);
  }

  /**
   * Built on the first get() under a ReentrantLock, so concurrent first callers share one manager;
   * creation goes through createStartablePluginMgr so a subclass can supply a different manager.
   */
  private final LockingLazyVar<StartablePluginMgr> PLUGIN_MGR = new LockingLazyVar<StartablePluginMgr>(new ReentrantLock())
  {
    @Override
    protected StartablePluginMgr init()
    {
      return createStartablePluginMgr();
    }
  };
  /**
   * Volatile so isRegistered() on other threads sees the latest value; it is set when the listener
   * is registered and cleared when it is unregistered.
   */
  private volatile boolean _isRegistered;

  @VisibleForTesting
  protected StartablePluginMgr createStartablePluginMgr()
  {
    return new StartablePluginMgr(this);
  }

  @VisibleForTesting
  protected boolean isClusteringEnabled()
  {
    return PLConfigParameters.ClusteringEnabled.getValue();
  }

  /**
   * ForwardingProxyBase resolves forwarded calls against IStartableService, so a forwarded name
   * such as getPluginInfo with a String parameter must exist on that interface.
   */
  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes) throws NoSuchMethodException
  {
    return IStartableService.class.getMethod(methodName, paramTypes);
  }

  @Override
  protected Class getImplementingClass()
  {
    return IStartableService.class;
  }

  @Override
  public void startPluginsAtRunlevel(Runlevel runlevel)
  {
    try (ProfilerFrame ignored = Profiler.push(ProfilerTag.STARTABLE_PLUGINS_START))
    {
      // Registers the message listener at the first runlevel later than ELNOVIO_STARTUP. The
      // flag stops a later runlevel from registering it twice.
      if (!_isRegistered && runlevel.isLater(Runlevel.ELNOVIO_STARTUP))
      {
        ClusterChannel channel = ServerDependencies.getClusterChannel();
        channel.registerMessageListener(StartablePluginMessage.class, this);
        _isRegistered = true;
      }

      // A null level means this runlevel starts no plugins, and only the listener registration
      // above applies.
      AvailabilityLevel enteringLevel = AvailabilityLevel.getAvailabilityLevel(runlevel);

      if (enteringLevel != null)
      {
        // The manager enters the runlevel and creates leases before any plugin is started, so
        // lease state exists when the leased plugins are handed over.
        StartablePluginMgr pluginMgr = PLUGIN_MGR.get();
        pluginMgr.enterRunlevel(runlevel);

        List<PluginDef> startablePlugins = getStartablePlugins();
        pluginMgr.maybeCreateLeases(startablePlugins);

        Map<String, PluginDef> pluginDefByNameMap = new HashMap<>();
        for (PluginDef pluginDef : startablePlugins)
        {
          // Only enabled plugins whose availability level equals the one being entered are
          // touched; plugins at other levels are started when their own runlevel comes.
          if (pluginDef.isEnabled() && enteringLevel.equals(pluginDef.getAvailabilityLevel()))
          {
            if (pluginDef.isDistributed())
            {
              // serverStarting is true, so a start failure is rethrown out of this method and the
              // remaining plugins in the loop are not started.
              startStartablePlugin(pluginDef, true);
            }
            else
            {
              // Keyed by name, so two definitions with the same name leave only the later one in
              // the map.
              pluginDefByNameMap.put(pluginDef.getName(), pluginDef);
            }
          }
        }
        // Only with clustering off does this method hand the leased plugins to the manager; with
        // clustering on, it starts none of them itself.
        if (!isClusteringEnabled())
        {
          pluginMgr.startLeasedPluginsAtRunlevel(pluginDefByNameMap);
        }
      }
    }
  }

  @Override
  public void stopPluginsAtRunlevel(Runlevel runlevel)
  {
    try (ProfilerFrame ignored = Profiler.push(ProfilerTag.STARTABLE_PLUGINS_STOP))
    {
      // Unregisters at SHUTDOWN or any runlevel not later than it, the counterpart of registering
      // after ELNOVIO_STARTUP.
      if (_isRegistered && !runlevel.isLater(Runlevel.SHUTDOWN))
      {
        ClusterChannel channel = ServerDependencies.getClusterChannel();
        channel.unregisterMessageListener(this);
        _isRegistered = false;
      }

      AvailabilityLevel leavingLevel = AvailabilityLevel.getAvailabilityLevel(runlevel);

      if (leavingLevel != null)
      {
        StartablePluginMgr pluginMgr = PLUGIN_MGR.get();
        try
        {
          // prepareExitRunLevel runs before any plugin is stopped, and exitRunlevel sits in the
          // finally block so the manager always leaves the runlevel even if stopping leased
          // plugins throws.
          pluginMgr.prepareExitRunLevel(runlevel);
          List<PluginDef> pluginDefs = getStartablePlugins();
          Map<String, PluginDef> pluginDefByNameMap = new HashMap<>();
          for (PluginDef pluginDef : pluginDefs)
          {
            // The per-plugin catch of Throwable keeps one failing definition from stopping the
            // rest of the loop.
            try
            {
              if (pluginDef.isEnabled() && leavingLevel.equals(pluginDef.getAvailabilityLevel()))
              {
                if (pluginDef.isDistributed())
                {
                  // true marks a server shutdown, so a successful stop is logged at debug rather
                  // than info.
                  stopStartablePlugin(pluginDef, true);
                }
                else
                {
                  pluginDefByNameMap.put(pluginDef.getName(), pluginDef);
                }
              }
            }
            catch (Throwable t)
            {
              PLLoggerCategory.PLUGIN_MGR.error(DisplayKey.get("Java.Plugin.StopError", pluginDef.getName(), t.getMessage()), t);
            }
          }
          pluginMgr.stopLeasedPluginsAtRunlevel(pluginDefByNameMap);
        }
        finally
        {
          pluginMgr.exitRunlevel(runlevel);
        }
      }
    }
  }

  /**
   * Returns null when the name is not an enabled startable plugin.
   */
  @Override
  public StartablePluginState getPluginState(String pluginName)
  {
    PluginInfo info = getPluginInfo(pluginName);
    if (info != null)
    {
      return info.getState();
    }
    return null;
  }

  /**
   * Marked to accept forwarded calls because getPluginInfo(PluginDef) calls this method on the
   * lease owner through forwardCallToServer.
   */
  @Override
  @AcceptsForwardedCalls
  public PluginInfo getPluginInfo(String pluginName)
  {
    PluginDef def = getPluginDef(pluginName);
    if (def != null)
    {
      return getPluginInfo(def);
    }
    return null;
  }

  /**
   * Decides the reported state from the lease: distributed plugins report local state, and leased
   * plugins report local state if owned here, the owner's answer if owned elsewhere, or Stopped if
   * there is no owner.
   */
  private PluginInfo getPluginInfo(PluginDef def)
  {
    if (def.isDistributed())
    {
      // distributed
      return new PluginInfoBuilder(def).state(localGetStartablePluginState(def)).create();
    }

    // Three outcomes are used: null means lease information is unavailable, an empty Optional
    // means nobody holds the lease, and a value is the owning server id.
    Optional<String> optOwner = PLUGIN_MGR.get().getLeaseOwner(def);
    // A null result counts as unknown only when clustering is on; with clustering off, null falls
    // through to the final branch and reports Stopped.
    if (optOwner == null && isClusteringEnabled())
    {
      // not distributed, and is clustered, but the lease info is not available
      return new PluginInfoBuilder(def).unknownState().create();
    }
    else if (optOwner != null && optOwner.isPresent())
    {
      String owner = optOwner.get();
      if (PLDependencies.getEnvironment().getServerId().equals(owner))
      {
        // have lease, is local (even if clustered)
        return new PluginInfoBuilder(def).state(localGetStartablePluginState(def)).host(optOwner.get()).create();
      }
      else
      {
        // have lease, is remote, just forward
        PluginInfo remotePluginInfo;
        try
        {
          // The owner runs getPluginInfo(String) itself, and its own lease check then finds itself
          // as the owner and answers with its local state.
          remotePluginInfo = (PluginInfo)forwardCallToServer(owner, "getPluginInfo", new Class[]{String.class}, new Object[]{def.getName()});
        }
        catch (ClusterException ex)
        {
          // Owner not found in the cluster.  Ignore.
          PLLoggerCategory.PLUGIN_MGR.trace("Host {} not located in cluster for leased plugin {} at runlevel {}",
                                            owner, def.getName(), InitTab.getInstance().getRunLevel(), ex);
          // A missing owner is not an error here; a null result leads to an unknown state that
          // still names the owner as host.
          remotePluginInfo = null;
        }
        if (remotePluginInfo != null)
        {
          return remotePluginInfo;
        }

        // fall thru and return unknown state with the owner information
        return new PluginInfoBuilder(def).unknownState().host(owner).create();
      }
    }
    else
    {
      // no lease, just stopped
      return new PluginInfoBuilder(def).state(StartablePluginState.Stopped).create();
    }
  }

  /**
   * Never instantiates the plugin, and reports Stopped when it is not yet instantiated or when its
   * instance cannot be obtained.
   */
  StartablePluginState localGetStartablePluginState(PluginDef def)
  {
    // If not instantiated, it clearly can't be started, so assume stopped
    StartablePluginState pluginState = StartablePluginState.Stopped;
    if (def.isInstantiated())
    {
      IStartablePlugin plugin = getStartablePlugin(def);
      if (plugin != null)
      {
        pluginState = plugin.getState();
      }
    }
    return pluginState;
  }

  @Override
  public void startPlugin(String pluginName)
  {
    startPluginImpl(pluginName, DEFAULT_TIMEOUT);
  }

  @Override
  public void startPlugin(String pluginName, long timeout)
  {
    startPluginImpl(pluginName, timeout);
  }

  /**
   * The lease check applies only to non-distributed plugins; after the broadcast, a timeout of
   * zero or less returns at once without confirming the plugin started.
   */
  private void startPluginImpl(final String pluginName, final long timeout)
  {
    PluginDef def = getPluginDef(pluginName);

    String errorMessage = "Cannot start plugin " + pluginName + ".";
    if (def == null)
    {
      throw new PluginException(errorMessage + " Plugin is nonexistent, not enabled, or does not implement IStartablePlugin.");
    }

    if (!def.isDistributed() && !PLUGIN_MGR.get().isLeaseAvailableOrActive(def))
    {
      throw new PluginException(errorMessage + " No active lease found.");
    }

    sendMessageToCluster(pluginName, StartablePluginMessage.Action.Start);
    if (timeout > 0L)
    {
      waitForPluginState(def, StartablePluginState.Started, timeout);
    }
  }

  /**
   * Runs on each server that receives a Start broadcast; an unknown name is ignored, and a
   * distributed plugin's start error is logged rather than thrown, since serverStarting is false.
   */
  private void localStartPlugin(String pluginName)
  {
    PluginDef def = getPluginDef(pluginName);
    if (def != null)
    {
      if (def.isDistributed())
      {
        startStartablePlugin(def, false);
      }
      else if (StartablePluginUtil.matchesServer(def))
      {
        if (PLUGIN_MGR.get().startLeasedPlugin(def))
        {
          PLLoggerCategory.PLUGIN_MGR.trace("Started leased plugin " + pluginName + " on server " +
                                            PLDependencies.getEnvironment().getServerId());
        }
        else
        {
          PLLoggerCategory.PLUGIN_MGR.trace("Failed to start leased plugin " + pluginName + " on server " +
                                            PLDependencies.getEnvironment().getServerId());
        }
      }
    }
  }

  @Override
  public void stopPlugin(String pluginName)
  {
    stopPluginImpl(pluginName, DEFAULT_TIMEOUT);
  }

  @Override
  public void stopPlugin(String pluginName, long timeout)
  {
    stopPluginImpl(pluginName, timeout);
  }

  /**
   * Unlike start, an unknown or non-startable name only logs a warning, and no lease check is made
   * before broadcasting Stop.
   */
  private void stopPluginImpl(String pluginName, long timeout)
  {
    PluginDef def = getPluginDef(pluginName);
    if (def != null)
    {
      sendMessageToCluster(pluginName, StartablePluginMessage.Action.Stop);
      if (timeout > 0L)
      {
        waitForPluginState(def, StartablePluginState.Stopped, timeout);
      }
    }
    else
    {
      PLLoggerCategory.PLUGIN_MGR.warn("Cannot stop plugin " + pluginName + ".  Plugin is nonexistent, not enabled, or does not implement IStartablePlugin.");
    }
  }

  /**
   * Counterpart of localStartPlugin for Stop broadcasts: a distributed plugin is stopped and any
   * error is logged, while a leased plugin is stopped only on the server that matchesServer
   * accepts.
   */
  private void localStopPlugin(String pluginName)
  {
    PluginDef def = getPluginDef(pluginName);
    if (def != null)
    {
      if (def.isDistributed())
      {
        stopStartablePlugin(def, false);
      }
      else if (StartablePluginUtil.matchesServer(def))
      {
        if (PLUGIN_MGR.get().stopLeasedPlugin(def))
        {
          PLLoggerCategory.PLUGIN_MGR.trace("Stopped leased plugin " + pluginName + " on server " +
                                            PLDependencies.getEnvironment().getServerId());
        }
        else
        {
          PLLoggerCategory.PLUGIN_MGR.trace("Failed to stop leased plugin " + pluginName + " on server " +
                                            PLDependencies.getEnvironment().getServerId());
        }
      }
    }
  }

  /**
   * Polls after each Fibonacci-spaced delay until the state matches or timer.advance() returns
   * false; the first poll also comes after a delay, which gives the broadcast time to arrive.
   */
  private void waitForPluginState(final PluginDef def, final StartablePluginState desiredState, final long timeout)
  {
    try
    {
      FibonacciDelayTimer timer = new FibonacciDelayTimer(timeout);
      StartablePluginState pluginState;
      do
      {
        timer.delay();
        try
        {
          pluginState = getPluginInfo(def).getState();
        }
        catch (Exception ex)
        {
          // A TimeoutException anywhere in the cause chain, such as from a forwarded call, counts
          // as an unknown state and polling goes on; any other exception is rethrown.
          TimeoutException timeoutException = ExceptionUtil.findExceptionOfTypeInCausalityChain(TimeoutException.class, ex);
          if (timeoutException == null)
          {
            throw ex;
          }
          else
          {
            PLLoggerCategory.PLUGIN_MGR.trace("Server timeout waiting for state {} for plugin {}", desiredState, def.getName(), ex);
            pluginState = null;
          }
        }

        // For a leased plugin, losing the lease ends the wait early, and the check below then
        // reports failure unless the desired state was already seen.
        if (!def.isDistributed())
        {
          if (!PLUGIN_MGR.get().isLeaseAvailableOrActive(def))
          {
            PLLoggerCategory.PLUGIN_MGR.trace("No active lease found for plugin {}", def.getName());
            break;
          }
        }
      } while (!desiredState.equals(pluginState) && timer.advance());

      // The message reports whole seconds, so the default 120000 ms timeout shows as 120.
      if (!desiredState.equals(pluginState))
      {
        com.elnovio.pl.system.locale.DisplayKey messageKey = desiredState == StartablePluginState.Started ?
            new com.elnovio.pl.system.locale.DisplayKey("Java.Plugin.FailedStart") : new com.elnovio.pl.system.locale.DisplayKey("Java.Plugin.FailedStop");
        throw new DisplayableException(DisplayKey.get(messageKey.getTag(), new Object[]{def.getName(), timeout / 1000}));
      }
    }
    catch (InterruptedException ex)
    {
      PLLoggerCategory.PLUGIN_MGR.trace("Interrupted waiting for state {} for plugin {}", desiredState, def.getName(), ex);
      // Restores the interrupt flag before throwing, so code further up the call chain can still
      // see the interruption.
      Thread.currentThread().interrupt();
      throw new DisplayableException(DisplayKey.get("Java.Plugin.InterruptedWaitingForState", def.getName()));
    }
  }

  @Override
  public boolean isStartablePlugin(String pluginName)
  {
    return getPluginDef(pluginName) != null;
  }

  /**
   * Returns null unless the definition exists, is enabled, and has an internal interface
   * assignable to IStartablePlugin.
   */
  PluginDef getPluginDef(String pluginName)
  {
    PluginDef def = PLDependencies.getPluginConfig().getPluginDefForCluster(pluginName);
    if (def != null && def.isEnabled() && JavaTypes.getSystemType(IStartablePlugin.class).getBackingClassInfo().isAssignableFrom(def.getInternalInterface()))
    {
      return def;
    }
    return null;
  }

  private List<PluginDef> getStartablePlugins()
  {
    return PLDependencies.getPluginConfig().getStartablePluginsForCluster();
  }

  /**
   * The unchecked cast depends on the listener being registered only for StartablePluginMessage;
   * actions other than Start and Stop are ignored.
   */
  @Override
  public void receive(final Object object, final ClusterMember source)
  {
    StartablePluginMessage msg = (StartablePluginMessage)object;
    if (PLLoggerCategory.PLUGIN_MGR.isTraceEnabled())
    {
      PLLoggerCategory.PLUGIN_MGR.trace("SSI received message " + msg.getAction() + " for " + msg.getPluginName() + " from " + source);
    }
    switch (msg.getAction())
    {
      case Stop:
        localStopPlugin(msg.getPluginName());
        break;
      case Start:
        localStartPlugin(msg.getPluginName());
        break;
    }
  }

  /**
   * This and the following overrides pass straight through to the plugin manager and build it on
   * first use.
   */
  @Override
  public List<ComponentInfo> getComponents(ComponentInfoSearchCriteria criteria)
  {
    return PLUGIN_MGR.get().getComponents(criteria);
  }

  @Override
  public boolean completeFailedFailover(ComponentType componentType, String uniqueId)
  {
    return PLUGIN_MGR.get().completeFailedFailover(componentType, uniqueId);
  }

  @Override
  public boolean requestComponentTransfer(ComponentType componentType, String uniqueId, String targetOwner)
  {
    return PLUGIN_MGR.get().requestComponentTransfer(componentType, uniqueId, targetOwner);
  }

  @Override
  public void nodeFailed(String serverId)
  {
    PLUGIN_MGR.get().nodeFailed(serverId);
  }

  @Override
  public ListenableFuture<Boolean> scheduleShutdown(ShutdownOptions options)
  {
    return PLUGIN_MGR.get().scheduleShutdown(options);
  }

  @Override
  public void cancelShutdown()
  {
    PLUGIN_MGR.get().cancelShutdown();
  }

  @Override
  public boolean isReadyForShutdown()
  {
    return PLUGIN_MGR.get().isReadyForShutdown();
  }

  @Override
  public boolean isPlannedShutdownScheduled()
  {
    return PLUGIN_MGR.get().isPlannedShutdownScheduled();
  }

  /**
   * The message is logged at info on every send, besides the trace line, and then broadcast on the
   * cluster channel.
   */
  private void sendMessageToCluster(String pluginName, StartablePluginMessage.Action action)
  {
    if (PLLoggerCategory.PLUGIN_MGR.isTraceEnabled())
    {
      PLLoggerCategory.PLUGIN_MGR.trace("SSI sending message " + action + " for " + pluginName);
    }
    StartablePluginMessage message = new StartablePluginMessage(pluginName, action);
    PLLoggerCategory.PLUGIN_MGR.info("Sending message: " + pluginName + " " + action);
    ServerDependencies.getClusterChannel().send(message);
  }

  /**
   * During server start a failure propagates so the runlevel change fails; for an on-demand start
   * it is only logged.
   */
  void startStartablePlugin(PluginDef pluginDef, boolean serverStarting)
  {
    try
    {
      internalStartStartablePlugin(pluginDef, serverStarting, false);
    }
    catch (RuntimeException ex)
    {
      if (serverStarting)
      {
        throw ex;
      }
      else
      {
        PLLoggerCategory.PLUGIN_MGR.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * force skips the already-started check and restarts a running plugin; any Throwable from start
   * is wrapped with the plugin name and its message.
   */
  void internalStartStartablePlugin(PluginDef pluginDef, boolean serverStarting, boolean force)
  {
    IStartablePlugin plugin = getStartablePlugin(pluginDef);
    if (plugin == null)
    {
      throw new PluginException(DisplayKey.get("Java.Plugin.InstantiationError", pluginDef.getName()));
    }
    if (force || plugin.getState() != StartablePluginState.Started)
    {
      try
      {
        plugin.start(new StartablePluginCallbackHandlerImpl(pluginDef), serverStarting);

        if (serverStarting)
        {
          PLLoggerCategory.PLUGIN_MGR.debug("Started {}", pluginDef.getName());
        }
        else
        {
          PLLoggerCategory.PLUGIN_MGR.info("Started {}", pluginDef.getName());
        }
      }
      catch (Throwable t)
      {
        throw new WrapperException(new com.elnovio.pl.system.locale.DisplayKey("Java.Plugin.StartError"), new Object[]{pluginDef.getName(), t.getMessage()}, t);
      }
    }
  }

  /**
   * Passes instantiate as true, so the plugin is created if needed to check its state; runtime
   * failures are logged, never thrown.
   */
  void stopStartablePlugin(PluginDef pluginDef, boolean serverShuttingDown)
  {
    try
    {
      internalStopStartablePlugin(pluginDef, serverShuttingDown, true);
    }
    catch (RuntimeException ex)
    {
      PLLoggerCategory.PLUGIN_MGR.error(ex.getMessage(), ex);
    }
  }

  /**
   * Returns true only when a Started plugin was stopped; returns false when the plugin is not
   * instantiated and instantiate is false, or when it is not in the Started state.
   */
  boolean internalStopStartablePlugin(PluginDef pluginDef, boolean serverShuttingDown, boolean instantiate)
  {
    if (instantiate || pluginDef.isInstantiated())
    {
      IStartablePlugin plugin = getStartablePlugin(pluginDef);
      if (plugin == null)
      {
        throw new PluginException(DisplayKey.get("Java.Plugin.InstantiationError", pluginDef.getName()));
      }
      if (plugin.getState() == StartablePluginState.Started)
      {
        try
        {
          plugin.stop(serverShuttingDown);
          // The state is read again after stop; a plugin that does not then report Stopped gets a
          // warning but still counts as stopped.
          StartablePluginState state = plugin.getState();
          if (state != StartablePluginState.Stopped)
          {
            PLLoggerCategory.PLUGIN_MGR.warn("Stopped {}, but IStartablePlugin.getState() returned {}", pluginDef.getName(), Objects.toString(state));
          }
          else if (serverShuttingDown)
          {
            PLLoggerCategory.PLUGIN_MGR.debug("Stopped {}", pluginDef.getName());
          }
          else
          {
            PLLoggerCategory.PLUGIN_MGR.info("Stopped {}", pluginDef.getName());
          }

          return true;
        }
        catch (Throwable t)
        {
          throw new WrapperException(DisplayKey.get("Java.Plugin.StopError", pluginDef.getName(), t.getMessage()), t);
        }
      }
    }
    return false;
  }

  /**
   * Any exception while getting the instance is logged at info and becomes null, which callers
   * turn into a PluginException or a Stopped state.
   */
  private static IStartablePlugin getStartablePlugin(PluginDef pluginDef)
  {
    try
    {
      return (IStartablePlugin)pluginDef.getInternalPlugin();
    }
    catch (Exception ex)
    {
      PLLoggerCategory.PLUGIN_MGR.info("Unable to access plugin instance for {}", pluginDef.getName(), ex);
      return null;
    }
  }

  @Override
  public StartablePluginMgr getStartablePluginMgr()
  {
    return PLUGIN_MGR.get();
  }

  @Override
  public LeaseMgr getLeaseMgr()
  {
    // Passes true to validateLeaseMgr and returns whatever LeaseMgr the plugin manager gives back.
    return getStartablePluginMgr().validateLeaseMgr(true);
  }

  @Override
  public boolean isRegistered()
  {
    return _isRegistered;
  }

}
