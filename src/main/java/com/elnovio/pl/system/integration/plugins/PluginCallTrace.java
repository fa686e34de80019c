/*
 * Declares how a plugin is wrapped behind an interface-typed proxy and unwrapped again.
 */
package com.elnovio.pl.system.integration.plugins;

interface PluginCallTrace {
  <T> T wrapWithCallTrace(Object plugin, Class<? extends T> pluginInterface, Class<?>... additionalInterfaces);
  Object unwrapCallTrace(Object plugin);
}
