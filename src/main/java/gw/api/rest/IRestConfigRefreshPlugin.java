package gw.api.rest;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import java.util.Collection;

/**
 * The REST Config Resource Loader allows users to opt in to resource loading changes to the file system.
 * Configuration file changes will typically involve updates to the swagger schema, openapi, json mapping or GraphQL schemas.
 * Any registered plugins will begin to receive resource change (file update, create, etc.) notifications.  Once a resource change is detected,
 * it is the plugin's responsibility to notify the application that each configuration cache needs to be reset.
 * The rest api will then pick up the newly compiled configs.
 *
 */
public interface IRestConfigRefreshPlugin extends InternalPlugin {

  /**
   * A collection of file extensions the REST API will be concerned with.
   * If a new extension requires modifications (add/delete) where a transparent cache reset is needed and reloading of configs, it
   * should be added to the collection
   *
   * @return a collection of String values representing file extensions on config files that should be monitored
   */
  Collection<String> getFileExtensionsToWatch();

  /**
   * This method is called any time a file is added/updated/deleted from the subscribed file system.
   * Each implementation of the plugin should iterate over all config caches used by the REST API and reset them
   * so newly generated configs are picked up.
   *
   */
  void resetCaches();

  /**
   * Preloads the config for the REST endpoint.
   */
  void preloadConfig();
}
