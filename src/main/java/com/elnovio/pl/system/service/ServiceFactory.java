package com.elnovio.pl.system.service;

/**
 * Gives out the services held in PLDependencies, keyed by their interface.
 */
public interface ServiceFactory {
  boolean isRemote();

  /**
   * Returns the service registered under the given interface, or null.
   */
  Service getService(Class classService);

  void clearCache();
}
