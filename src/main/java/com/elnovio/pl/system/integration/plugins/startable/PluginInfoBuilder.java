/*
 * Builds a PluginInfo snapshot from a plugin definition plus an optional host and state, which are
 * set through chained calls; create then copies all four values into a private implementation.
 */
package com.elnovio.pl.system.integration.plugins.startable;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.integration.plugins.PluginDef;

import gw.api.locale.DisplayKey;
import gw.api.startable.PluginInfo;
import gw.api.startable.StartablePluginState;

public class PluginInfoBuilder
{
  private final String _name;
  private final boolean _isDistributed;
  private String _host;
  private StartablePluginState _state;

  /**
   * Name and distributed flag are fixed from the definition; host and state stay null until set.
   */
  public PluginInfoBuilder(PluginDef def)
  {
    _name = def.getName();
    _isDistributed = def.isDistributed();
  }

  public PluginInfo create()
  {
    // Preconditions throws NullPointerException here when the definition had no name.
    Preconditions.checkNotNull(_name, "plugin name cannot be null");
    return new PluginInfoBuilder.PluginInfoImpl(_name, _host, _isDistributed, _state);
  }

  public PluginInfoBuilder host(String host)
  {
    _host = host;
    return this;
  }

  public PluginInfoBuilder state(StartablePluginState state)
  {
    _state = state;
    return this;
  }

  /**
   * A null state is how an unknown state is represented in the built info.
   */
  public PluginInfoBuilder unknownState() {return state(null);}

  private static class PluginInfoImpl implements PluginInfo
  {
    private final String _name;
    private final String _host;
    private final boolean _isDistributed;
    private final StartablePluginState _state;

    private PluginInfoImpl(String name, String host, boolean isDistributed, StartablePluginState state)
    {
      _name = name;
      // A host given to the builder always wins; otherwise a distributed plugin shows a localized
      // label in place of a host.
      _host = host != null ? host : isDistributed ? DisplayKey.get("Web.InternalTools.Plugin.Distributed") : "\u2014";            // emdash if not dist
      _isDistributed = isDistributed;
      _state = state;
    }

    @Override
    public String getName()
    {
      return _name;
    }

    @Override
    public String getHost()
    {
      return _host;
    }

    @Override
    public boolean isDistributed()
    {
      return _isDistributed;
    }

    @Override
    public StartablePluginState getState()
    {
      return _state;
    }
  }
}
