package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.api.server.AvailabilityLevel;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaClassInfo;

import java.util.Map;

/**
 * Configured plugin: its name, parameters, interface, implementation type, server and deployment
 * properties.
 */
public interface PluginDef {
  /**
   * Returns null for a disabled plugin.
   */
  InternalPlugin getInternalPlugin();
  IJavaClassInfo getInternalInterface();
  String getName();
  Map<String, String> getParams();
  boolean isEnabled();
  IType getType();
  boolean isDistributed();
  AvailabilityLevel getAvailabilityLevel();
  String getServer();
  /**
   * Returns true if the implementation of the plugin has been instantiated. This method does not call getInternalPlugin.
   * @return true if the implementation of the plugin has been instantiated.
   */
  boolean isInstantiated();
}
