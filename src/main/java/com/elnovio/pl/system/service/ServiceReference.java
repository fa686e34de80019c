package com.elnovio.pl.system.service;

import java.util.Map;

/**
 * A handle on a service held by the ServiceManager.
 */
public interface ServiceReference<T> {

  /**
   * The service itself, or null if it has gone away.
   */
  T get();

  /**
   * The properties the service was registered with.
   */
  Map<String, String> getProperties();
}
