package gw.plugin.system;

import com.elnovio.pl.plugin.system.internal.ChangeTimeRequestImpl;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

public interface ITestingClock extends InternalPlugin {
  /**
   * Called when the system starts up, when the plugin is installed.
   * Note that the server may already have been running for some time before this point.
   */
  void start ();

  /**
   * Called when the system shuts down.
   */
  void stop ();

  long getCurrentTime ();

  void setCurrentTime (long currentTime);

  /**
   * By default the clock is set synchronously before this returns, and the request comes back
   * already completed.
   */
  default ChangeTimeRequest setCurrentTimeAsync(long newTime) {
     setCurrentTime(newTime);
     return ChangeTimeRequestImpl.completed(ServerDependencies.getClusterChannel(), newTime);
  }

  /**
   * False unless an implementation overrides it.
   */
  default boolean isClusterWide(){
     return false;
  }
}
