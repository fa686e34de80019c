/*
 * A configured plugin: its name, params, enabled flag, internal interface and type, and its
 * instance in internal or external form.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.reflect.IType;

import java.util.Map;

public interface PluginDef {
  InternalPlugin getInternalPlugin();

  Object getExternalPlugin();

  Class<? extends InternalPlugin> getInternalInterface();

  String getName();

  Map<String, String> getParams();

  boolean isEnabled();

  IType getType();
}
