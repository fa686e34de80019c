/*
 * Declares what the inbound integration module needs and exposes. It requires the OSGiUtils
 * service interface, asks for no service descriptors, and lists the packages the OSGi framework
 * should export to bundles. Each export entry follows OSGi header syntax: a package name, an
 * optional uses directive naming packages its classes depend on, and a version attribute.
 */
package com.elnovio.pl.integration.inbound.registration;

import com.elnovio.integration.inbound.util.OSGiUtils;
import com.elnovio.pl.system.service.ServiceDescriptor;
import com.elnovio.pl.system.service.ServiceRegistrationProvider;
import com.elnovio.pl.system.service.osgi.OSGiConfigurationProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class InboundIntegrationRegistrationProvider implements ServiceRegistrationProvider, OSGiConfigurationProvider
{
   public Collection<Class<?>> getRequiredServiceInterfaces()
   {
      return Arrays.asList( OSGiUtils.class );
   }

   public Collection<ServiceDescriptor> getRequiredServiceDescriptors()
   {
      return Collections.emptyList();
   }

  public Collection<String> getPackageExports() {
    // The integration packages share one version, while the javax transaction and JMS packages
    // carry their own API versions.
    return Arrays.asList(

      "javax.transaction.xa;version=\"1.1\"",
      "javax.jms;version=\"1.1.1\"",
      "com.guidewire.execution;uses=\"org.slf4j\";version=\"8.0.1\"",
      "com.elnovio.integration.cm;uses=\"org.slf4j\";version=\"8.0.1\"",
      "com.elnovio.integration.runtime;version=\"8.0.1\"",
    "com.elnovio.integration.jndi;version=\"8.0.1\"",
    "com.elnovio.integration.inbound.util;version=\"8.0.1\"",
    "com.elnovio.integration.inbound.jms;version=\"8.0.1\"",
    "com.elnovio.integration.inbound.db;version=\"8.0.1\"",
    "gw.api.integration.inbound;version=\"8.0.1\"",
    "gw.api.integration.inbound.work;version=\"8.0.1\"",
    "gw.api.integration.inbound.files;version=\"8.0.1\"",
    "gw.plugin.integration.inbound.logging.reply;version=\"8.0.1\"");
  }
}
