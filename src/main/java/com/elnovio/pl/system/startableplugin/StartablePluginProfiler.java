/*
 * Profiles runs of a startable plugin through the shared profiler base. The constructor fixes the
 * plugin name and loads its profiler configuration. Calls to maybeEnterProfiling and
 * maybeExitProfiling bracket a run, and createInboundHistory stores the result as a history
 * record.
 */
package com.elnovio.pl.system.startableplugin;

import com.elnovio.pl.rest.profiler.ProfilerBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginDef;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.InboundHistory;
import entity.StartablePluginHistory;

import gw.api.profiler.ProfilerStack;
import gw.api.profiler.ProfilerTag;
import gw.api.startable.IStartablePlugin;
import gw.pl.persistence.core.Bundle;

import typekey.ProfilerConfig;

public class StartablePluginProfiler extends ProfilerBase
{
  private final String _pluginName;

  StartablePluginProfiler(PluginDef pluginDef)
  {
    _pluginName = getEntryPointName(pluginDef);
    // If no configuration exists for this plugin name, one with everything off is used, so
    // profiling stays disabled.
    _profilerConfig = ProfilerConfiguration.getProfilerConfigOrCreateAllOffProfilerConfig(ProfilerConfig.TC_SPPROFILERCONFIG, _pluginName);
  }

  public static String getEntryPointName(PluginDef pluginDef)
  {
    // The assertion only runs when assertions are enabled, so without them any plugin's name is
    // returned.
    assert pluginDef.getInternalPlugin() instanceof IStartablePlugin;
    return pluginDef.getName();
  }

  @Override
  public boolean isProfilingEnabled()
  {
    return _profilerConfig.isProfilerEnabled();
  }

  public void maybeEnterProfiling()
  {
    // The entry frame records the plugin name so it shows up in the profiler output.
    super.maybeEnterProfiling(ProfilerTag.STARTABLE_PLUGIN, _pluginName,
            entryPointFrame -> entryPointFrame.setPropertyValue( "StartablePlugin name", _pluginName));
  }

  public void maybeExitProfiling()
  {
    // Call this after maybeEnterProfiling.
    close();
  }

  @Override
  protected InboundHistory createInboundHistory(Bundle bundle)
  {
    StartablePluginHistory startablePluginHistory = new StartablePluginHistory(bundle);
    startablePluginHistory.setPluginName(_pluginName);
    // The server id shows which server ran the plugin.
    startablePluginHistory.setServerId(PLDependencies.getEnvironment().getServerId());
    return startablePluginHistory;
  }

  public static ProfilerStack getProfilerStack(StartablePluginHistory startablePluginHistory)
  {
    return ProfilerBase.getProfilerStack(startablePluginHistory.getProfilerData());
  }
}
