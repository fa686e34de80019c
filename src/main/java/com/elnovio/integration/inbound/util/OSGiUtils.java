package com.elnovio.integration.inbound.util;

/**
 * Service through which the server reaches the services of the inbound integration runtime.
 */
public interface OSGiUtils {

  /**
   * @param className the name of the service's interface
   * @return the service registered under that name, or null
   */
  Object lookupService(String className);
}
