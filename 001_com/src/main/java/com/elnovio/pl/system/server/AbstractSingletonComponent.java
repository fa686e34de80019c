package com.elnovio.pl.system.server;

import com.elnovio.GWLifecycleException;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.manager.PostParameterSetCallback;

import gw.api.system.PLConfigParameters;
import gw.lang.reflect.ClassUtil;

/**
 * A convenience base class that encapsulates the logic of a Startable component that
 * should only be active on the single cluster member that has responsibility for batch, ect.
 */
public abstract class AbstractSingletonComponent implements Startable, ImInUrData {

  /**
   * Fires after the BatchServer parameter changes. Only Boolean.TRUE tries to start, and start
   * still checks shouldStartComponent; any other value, including null, stops. Failures are logged
   * and not rethrown, so they never reach the code that set the parameter.
   */
  protected PostParameterSetCallback _callback = new PostParameterSetCallback() {

    public void parameterSet(String parameterName, Object oldValue, Object newValue) {
      if (Boolean.TRUE.equals(newValue)) {
        try {
          startIfAppropriate();
        } catch (Exception e) {
          PLLoggerCategory.SERVER_RUNLEVEL.error("Exception when starting component " + getName(), e);
        }
      } else {
        try {
          // if we are false, always stop.
          stopIfAppropriate();
        } catch (Exception e) {
          PLLoggerCategory.SERVER_RUNLEVEL.error("Exception when stopping component " + getName(), e);
        }
      }
    }
  };

  protected boolean _started;

  /**
   * Gets the name of this component.
   *
   * @return the name of this component
   */
  protected String getName() {
    String retVal = ClassUtil.getNameNoPackage(getClass());
    return retVal;
  }

  /**
   * The callback is registered only when clustering is on. Without clustering shouldStartComponent
   * is always true, so a parameter change could not alter the outcome.
   */
  public void start() throws Exception {
    // Do the initial load
    startIfAppropriate();

    // Then register a callback if clustering is enabled
    if (ServerDependencies.getClusteringComponent().isClusteringEnabled()) {
      ServerDependencies.getSystemConfiguration().registerPostCallback(PLConfigParameters.BatchServer, _callback);
    }
  }

  /**
   * The callback is removed before stopping, so a parameter change cannot start the component
   * again once it has been stopped.
   */
  public void stop() throws Exception {
    // first remove the callback if clustering is enabled
    if (ServerDependencies.getClusteringComponent().isClusteringEnabled()) {
      ServerDependencies.getSystemConfiguration().unregisterPostCallback(PLConfigParameters.BatchServer, _callback);
    }

    // then stop if we're started
    stopIfAppropriate();
  }

  /**
   * @return true if this component should start, false if it shouldn't
   */
  protected boolean shouldStartComponent() {
    return !ServerDependencies.getClusteringComponent().isClusteringEnabled() || InitTab.getInstance().getEnvironment().isBatchServer();
  }

  /**
   * Starts this component.  Called by startIfAppropriate if shouldStartComponent() returns true
   */
  protected abstract void doStart() throws Exception;

  /**
   * Stops this component.  Called by stopIfAppropriate if this component is started
   */
  protected abstract void doStop() throws Exception;

  /**
   * Starts this components if its appropriate to do so.
   */
  private synchronized void startIfAppropriate() throws GWLifecycleException {
    // A repeated start only warns; doStart is never called twice in a row.
    if (_started) {
      PLLoggerCategory.SERVER_RUNLEVEL.warn("Attempt to start already started component " + getName());
    } else if (shouldStartComponent()) {
      try {
        doStart();
        // Set only after doStart returns normally, so a failed start leaves the component stopped
        // and a later start tries again.
        _started = true;
      } catch (Exception e) {
        throw new GWLifecycleException("Error starting " + getName() + " singleton component", e);
      }
    }
  }

  /**
   * Stops this components if its appropriate to do so.
   */
  private synchronized void stopIfAppropriate() throws GWLifecycleException {
    if (!_started) {
      // Warns only where the component would have run. On members that never start it, stopping is
      // the expected no-op.
      if (shouldStartComponent()) {
        PLLoggerCategory.SERVER_RUNLEVEL.warn("Attempt to stop already stopped component " + getName());
      }
    } else {
      // Cleared before doStop, so the component counts as stopped even if doStop throws, and a
      // later stop will not call doStop again.
      _started = false;
      try {
        doStop();
      } catch (Exception e) {
        throw new GWLifecycleException("Error stopping " + getName() + " singleton component", e);
      }
    }
  }

  public boolean isStarted() {
    return _started;
  }

}
