package com.elnovio.pl.system.service.osgi;

import java.util.Collection;

/**
 * Adds to the OSGi framework's configuration; found through java.util.ServiceLoader.
 */
public interface OSGiConfigurationProvider {

  /**
   * Export-Package clauses of the server's packages that OSGi bundles may use.
   */
  Collection<String> getPackageExports();
}
