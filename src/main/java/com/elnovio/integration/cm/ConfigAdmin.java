package com.elnovio.integration.cm;

import java.util.Map;

/**
 * Creates and holds the configured inbound integration components (thread pools and work agents).
 * Each configuration gets an id; the component made from it is looked up by that id.
 */
public interface ConfigAdmin {

  /**
   * Makes a component of the given type from the properties.
   *
   * @param type  the component type's class name (ThreadPool or WorkAgent)
   * @param props the component's properties
   * @return the id of the new configuration
   */
  String configure(String type, Map<String, Object> props);

  /**
   * Removes the configuration with the given id and the component made from it.
   */
  void delete(String pid);

  /**
   * @param pid     the configuration's id
   * @param type    the component type's class name
   * @param timeout milliseconds to wait for the component to become available
   * @return the component, or null if it is not available in time
   */
  Object getConfiguredService(String pid, String type, int timeout);
}
