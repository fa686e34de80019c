package com.elnovio.pl.system.service.osgi;

import java.io.IOException;
import java.util.Map;

/**
 * OSGi service through which the server configures the OSGi services it requires, before it waits
 * for them to start.
 */
public interface OSGiConfigService {

  /**
   * Sets the configuration of the service with the given id (its persistent identity), replacing
   * any configuration it had.
   *
   * @param serviceId     the id of the service to configure
   * @param configuration the service's configuration properties
   * @throws IOException if the configuration cannot be stored
   */
  void update(String serviceId, Map<String, String> configuration) throws IOException;
}
