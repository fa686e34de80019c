package com.elnovio.pl.system.entity.external;

import com.elnovio.pl.system.integration.plugins.PluginInterfaceConverter;

/**
 * Converts the arguments and results of plugin calls between the server's internal objects and the
 * external classes that plugins see.
 */
public interface ExternalClassConverter {
  PluginInterfaceConverter getPluginInterfaceConverter();

  ExternalClassIdentifier getExternalClassIdentifier();

  /**
   * @param expectedTypes the class each argument is expected to have on the plugin's side, or null
   * @return the arguments as the plugin sees them
   */
  Object[] convertToExternal(Object[] args, Class[] expectedTypes);

  Object[] convertToInternal(Object[] args);
}
