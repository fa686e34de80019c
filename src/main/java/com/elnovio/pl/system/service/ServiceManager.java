package com.elnovio.pl.system.service;

import com.elnovio.pl.system.dependency.Startable;

/**
 * Holds the services the server needs from outside its own code (held in PLDependencies). InitTab
 * starts it before the services are asked for and stops it at shutdown.
 */
public interface ServiceManager extends Startable {

  /**
   * Returns the service registered under the given id.
   */
  ServiceReference<?> getService(String serviceId);

  /**
   * Returns the service registered under the given interface.
   */
  <T> ServiceReference<T> getService(Class<T> serviceInterface);
}
