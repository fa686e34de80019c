/*
 * Tells the platform what inbound integration needs: the OSGiUtils service interface, no service
 * descriptors, and the packages to export to OSGi bundles with their versions. Each method returns
 * a fixed list and keeps no state.
 */
package com.elnovio.pl.integration.inbound.registration;

import com.elnovio.integration.inbound.util.OSGiUtils;
import com.elnovio.pl.system.service.ServiceDescriptor;
import com.elnovio.pl.system.service.ServiceRegistrationProvider;
import com.elnovio.pl.system.service.osgi.OSGiConfigurationProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Registers the service interfaces and OSGi package exports required by
 * inbound integration.
 *
 */
public class InboundIntegrationRegistrationProvider implements ServiceRegistrationProvider, OSGiConfigurationProvider {

  /**
   * The version values include their own double quotes because they are appended directly after
   * version= in the export clauses.
   */
  private static final String INBOUND_INTEGRATION_LOGGING_VERSION = "\"10.3.0\"";
  /**
   * Shared by the inbound integration API and implementation packages; only the reply logging
   * package uses the other constant.
   */
  private static final String INBOUND_INTEGRATION_VERSION = "\"10.4.0\"";

  @Override
  public Collection<Class<?>> getRequiredServiceInterfaces() {
    // Arrays.asList gives a fixed-size list, so callers cannot add to it.
    return Arrays.<Class<?>>asList(
      OSGiUtils.class
    );
  }

  @Override
  public Collection<ServiceDescriptor> getRequiredServiceDescriptors() {
    // Only the interface above is required; no descriptors are registered.
    return Collections.emptyList();
  }

  @Override
  public Collection<String> getPackageExports() {
    // Each entry is an OSGi export clause, a package followed by attributes. "uses" ties importers
    // to the same org.slf4j the package uses, and com.elnovio.logging carries no version.
    return Arrays.asList(
        "javax.transaction.xa;version=\"1.1\"",
        "javax.jms;version=\"1.1.1\"",
        "com.elnovio.execution;uses=\"org.slf4j\";version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.integration.cm;uses=\"org.slf4j\";version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.integration.runtime;version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.integration.jndi;version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.integration.inbound.util;version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.integration.inbound.jms;version=" + INBOUND_INTEGRATION_VERSION,
        "gw.api.integration.inbound;version=" + INBOUND_INTEGRATION_VERSION,
        "gw.api.integration.inbound.work;version=" + INBOUND_INTEGRATION_VERSION,
        "gw.api.integration.inbound.files;version=" + INBOUND_INTEGRATION_VERSION,
        "com.elnovio.logging",
        "gw.plugin.integration.inbound.logging.reply;version="+ INBOUND_INTEGRATION_LOGGING_VERSION
    );
  }

}
