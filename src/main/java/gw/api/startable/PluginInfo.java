package gw.api.startable;

import java.io.Serializable;

/**
 * Extends Serializable, so implementing classes must keep all their fields serializable.
 */
public interface PluginInfo extends Serializable {

  /**
   * Returns the name of the startable plugin.
   */
  public String getName();

  /**
   * Return true if the startable plugin is distributed across a cluster.
   */
  public boolean isDistributed();
  
  /**
   * Returns the host of the plugin.
   */
  public String getHost();

  /**
   * Returns the plugin state.
   */
  public StartablePluginState getState();
  
}
