/*
 * Abstract base that pairs a plugin interface with a logger, both fixed at construction;
 * subclasses reach the configured plugin for that interface and its enabled flag only through the
 * protected final accessors.
 */
package com.elnovio.pl.system.integration.plugins.internal;

import com.elnovio.pl.system.dependency.PLDependencies;

import org.slf4j.Logger;

/**
 * getPlugin and isPluginEnabled ask the plugin config on every call. No plugin instance is held
 * here.
 */
public abstract class InternalPluginWrapper {
  private Class _pluginInterface;
  private Logger _category;

  public InternalPluginWrapper(final Logger category, Class pluginInterface) {
    _category = category;
    _pluginInterface = pluginInterface;
  }

  public final Class getPluginInterface() {
    return _pluginInterface;
  }

  @Override
  public String toString() {
    // Class.toString adds its own prefix, so an interface Foo gives "plugin interface Foo".
    return "plugin " + _pluginInterface;
  }

  protected final Logger getLogger() {
    return _category;
  }

  /**
   * The result is typed Object, so a subclass casts it to the plugin interface before use.
   */
  protected final Object getPlugin() {
    return PLDependencies.getPluginConfig().getPlugin(_pluginInterface);
  }

  protected final boolean isPluginEnabled() {
    return PLDependencies.getPluginConfig().isPluginEnabled(_pluginInterface);
  }
}
