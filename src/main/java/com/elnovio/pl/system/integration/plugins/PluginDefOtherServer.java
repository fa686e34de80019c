/*
 * Wraps a plugin definition that belongs to another server so that it can be handled locally.
 * Identity and status queries are forwarded to the wrapped definition, while anything needing a
 * local instance is refused or comes back empty.
 */
package com.elnovio.pl.system.integration.plugins;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.server.AvailabilityLevel;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Map;

/**
 * Represents a plugin def from another server
 */
public class PluginDefOtherServer
  implements PluginDef {
  private final PluginDef _originalDef;

  PluginDefOtherServer(PluginDef pluginDef) {
    _originalDef = pluginDef;
  }

  /**
   * Always throws, because no instance exists on this server. isInstantiated is always false here,
   * so callers can check it before asking.
   */
  public InternalPlugin getInternalPlugin() {
    throw new UnsupportedOperationException("Cannot instantiate non-local plugin");
  }

  /**
   * Reports no parameters by returning an empty immutable map, whatever the wrapped definition
   * holds.
   */
  public Map<String, String> getParams() {
    return ImmutableMap.of();
  }

  public boolean isInstantiated() {
    return false;
  }

  public IJavaClassInfo getInternalInterface() {
    return _originalDef.getInternalInterface();
  }

  public String getName() {
    return _originalDef.getName();
  }

  public boolean isEnabled() {
    return _originalDef.isEnabled();
  }

  public IType getType() {
    return _originalDef.getType();
  }

  @Override
  public boolean isDistributed() {
    return _originalDef.isDistributed();
  }

  public AvailabilityLevel getAvailabilityLevel() {
    return _originalDef.getAvailabilityLevel();
  }

  @Override
  public String getServer() {
    return _originalDef.getServer();
  }
}
