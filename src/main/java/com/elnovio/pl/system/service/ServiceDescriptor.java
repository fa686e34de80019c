package com.elnovio.pl.system.service;

import java.util.Map;

/**
 * A service the server requires by id, with the configuration it is given before the server waits
 * for it.
 */
public class ServiceDescriptor {
  private final String _serviceId;
  private final Map<String, String> _configuration;

  public ServiceDescriptor(String serviceId, Map<String, String> configuration) {
    _serviceId = serviceId;
    _configuration = configuration;
  }

  public String getServiceId() {
    return _serviceId;
  }

  public Map<String, String> getConfiguration() {
    return _configuration;
  }
}
