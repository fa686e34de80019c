package com.elnovio.pl.system.integration.plugins;

/**
 * Decides, from a class name, whether a plugin class loader hands the loading to its parent.
 */
interface PluginClassFilter
{
  /**
   * True when the class is loaded by the parent class loader.
   */
  boolean delegateLoad(String className);

  /**
   * Classes whose names start with the prefix are loaded by the parent class loader.
   */
  void addDelegatePrefix(String prefix);
}
