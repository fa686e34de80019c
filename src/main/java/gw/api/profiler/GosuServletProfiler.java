/*
 * Decides whether calls to one Gosu servlet type are profiled and records them when they are. The
 * enabled flag comes from a profiler config for the servlet type, which is fetched, or created all
 * off, on first use and then cached. Entering profiling goes through ProfilerBase with the
 * GOSU_SERVLET tag and the servlet type as entry point; exiting closes it. Call histories are
 * stamped with the servlet type and the current server.
 */
package gw.api.profiler;

import com.elnovio.pl.rest.profiler.ProfilerBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.GosuServletCallHistory;
import entity.InboundHistory;
import entity.ProfilerConfig;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Bundle;

public class GosuServletProfiler extends ProfilerBase {

  private final String _servletType;
  
  public GosuServletProfiler(String servletType) {
    _servletType = servletType;
  }

  public boolean isProfilingEnabled() {
    try {
      // Any failure, even an Error, is logged and treated as disabled, so it does not reach the
      // caller.
      return getOrCreateProfilerConfig().isProfilerEnabled();
    } catch (Throwable t) {
      LoggerCategory.PROFILER.error( DisplayKey.get( "Java.Profiler.GeneralError", t.getMessage()), t);
      return false;
    }
  }

  private ProfilerConfig getOrCreateProfilerConfig() {
    // The config is looked up once per instance, and later calls reuse the cached object.
    if (_profilerConfig == null) {
      _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(
              typekey.ProfilerConfig.TC_GOSUSERVLETPROFILERCONFIG, _servletType);
    }
    return _profilerConfig;
  }

  /**
   * Basic abstraction to decide whether or not we need to profile this gosu servlet.
   */
  public void maybeEnterProfiling() {
    // The callback stamps each frame it receives with the servlet type under the GosuServlet
    // property.
    super.maybeEnterProfiling( ProfilerTag.GOSU_SERVLET, _servletType, fr ->{
      fr.setPropertyValue("GosuServlet", _servletType);
    });
  }


  public void maybeExitProfiling() {
    close();
  }

  protected InboundHistory createInboundHistory(Bundle bundle) {
    // The history is created in the bundle passed in and is stamped with this server's id and the
    // servlet type.
    GosuServletCallHistory history = new GosuServletCallHistory(bundle);
    history.setServerName(PLDependencies.getEnvironment().getServerId());
    history.setGosuServletType(_servletType);
    return history;
  }
  
  public static ProfilerStack getProfilerStack(GosuServletCallHistory servletCallHistory) {
    return ProfilerBase.getProfilerStack(servletCallHistory.getProfilerData());
  }
}
