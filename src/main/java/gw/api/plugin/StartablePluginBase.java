package gw.api.plugin;

import com.elnovio.pl.system.exception.ConcurrentDataChangeException;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import gw.transaction.Transaction;

/**
 * This is a utility class to provide the base functionality necessary for IStartablePlugin
 * plugins.  This implementation can be used inside Gosu, although use of the API is not
 * required to create IStartablePlugin implementations.
 */
public abstract class StartablePluginBase implements IStartablePlugin {
  /**
   * Null until the first start call supplies a handler; log, setState and innerStop all read it.
   */
  private StartablePluginCallbackHandler _pluginCallbackHandler;
  private StartablePluginState _state;

  public StartablePluginBase() {
    // A new instance reports Stopped until start succeeds.
    _state = StartablePluginState.Stopped;
  }

  /**
   * This method is used to update the state of this plugin instance in the database.
   * @param state The state in which to put this plugin instance
   */
  private void setState(final StartablePluginState state) {
    // The database is written before the field changes, so if persisting throws, getState keeps
    // returning the previous state.
    persistState(_pluginCallbackHandler, state);
    _state = state;
  }

  /**
   * Starts this plugin.  If the resulting state is Started, the supplied Runnable is run
   * and the start is logged; otherwise the stop is logged.
   *
   * @param pluginCallbackHandler A callback to the server's plugin handler; if null, the
   * previously supplied handler is used
   * @param serverStarting Is this plugin being started because the server is being brought
   * up?  If so, the state is read from the plugin handler and is not persisted.  If this is
   * false, the plugin is started in the Started state and that state is persisted.
   * @param startBlock A block of code that will actually do the task that this plugin is
   * supposed to do.
   */
  protected void innerStart(final StartablePluginCallbackHandler pluginCallbackHandler, final boolean serverStarting, final Runnable startBlock) {
    // A null handler is accepted only when an earlier start already stored one; the first start
    // must supply a handler.
    if (pluginCallbackHandler == null) {
      if (_pluginCallbackHandler == null) {
        throw new IllegalArgumentException(DisplayKey.get("PluginHandler.MayNotBeNull", getPluginName()));
      }
    } else {
      _pluginCallbackHandler = pluginCallbackHandler;
    }

    StartablePluginState tempState;
    if (serverStarting) {
      // On server start the handler decides the state, which may be Stopped; otherwise the plugin
      // is always started.
      tempState = _pluginCallbackHandler.getState(StartablePluginState.Started);
    } else {
      tempState = StartablePluginState.Started;
    }

    // The start block runs only for Started; in any other state nothing runs and a stop is logged.
    if (tempState == StartablePluginState.Started) {
      if (startBlock != null){
        startBlock.run();
      }
      _pluginCallbackHandler.logStart(getPluginName());
    } else {
      _pluginCallbackHandler.logStop(getPluginName());
    }

    // The state read from the handler at server start is kept in memory only and not written back.
    if (serverStarting) {
      _state = tempState;
    } else {
      setState(tempState);
    }

    _pluginCallbackHandler.log(DisplayKey.get("PluginHandler.StateOfPlugin", getPluginName(), _state));
  }

  /**
   * @inheritDoc
   */
  public void start(final StartablePluginCallbackHandler pluginCallbackHandler, final boolean serverStarting) {
    Runnable startBlock = null;
    innerStart(pluginCallbackHandler, serverStarting, startBlock);
  }

  /**
   * Stops this plugin if it has been started, running the supplied Runnable first.  If
   * the server is being shut down, the Stopped state is not persisted to the database.
   */
  protected void innerStop(final boolean serverShuttingDown, final Runnable stopBlock) {
    // A plugin that never received a handler is left untouched: the stop block is not run and
    // nothing is logged.
    if (_pluginCallbackHandler != null) {
      if (stopBlock != null){
        stopBlock.run();
      }
      _pluginCallbackHandler.logStop(getPluginName());

      if (serverShuttingDown) {
        // Database state is left unchanged
        _state = StartablePluginState.Stopped;
      } else {
        setState(StartablePluginState.Stopped);
      }
      _pluginCallbackHandler.log(DisplayKey.get("PluginHandler.StateOfPlugin", getPluginName(), _state));
    }
  }

  /**
   * @inheritDoc
   */
  public void stop(final boolean serverShuttingDown) {
    Runnable stopBlock = null;
    innerStop(serverShuttingDown, stopBlock);
  }

  /**
   * @inheritDoc
   */
  public StartablePluginState getState() {
    return _state;
  }

  protected String getPluginName() {
    return getClass().getName();
  }

  /**
   * Call only after start has supplied a handler; before that the handler field is null.
   */
  protected void log(String message){
    _pluginCallbackHandler.log(message);
  }

  protected StartablePluginCallbackHandler getCallbackHandler() {
    return _pluginCallbackHandler;
  }

  /**
   * @param pluginCallbackHandler the callback handler for the plugin
   * @param state updates the plugins state to match the one given
   */
  static void persistState(StartablePluginCallbackHandler pluginCallbackHandler, StartablePluginState state) {
    // With no current user, the write runs as the unrestricted user.
    User user = User.util.getCurrentUser();
    if(user == null){
      user = User.util.getUnrestrictedUser();
    }
    // Writes in a fresh bundle until the handler reports the requested state, so an already
    // matching state costs no transaction. A concurrent change triggers another attempt; any other
    // exception ends the loop and propagates.
    while (pluginCallbackHandler.getState() != state) {
      try {
        Transaction.runWithNewBundle(b -> pluginCallbackHandler.setState(b, state), user);
      } catch (ConcurrentDataChangeException e) {
        //retry
        continue;
      }
      break;
    }
  }
}
