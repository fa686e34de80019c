/*
 * Tells the service registry what the inbound integration module needs and what it exposes to OSGi
 * bundles: one required service interface, no service descriptors, and a list of package export
 * clauses.
 */
package com.elnovio.pl.integration.inbound.registration;

import com.elnovio.integration.inbound.util.OSGiUtils;
import com.elnovio.pl.system.service.ServiceDescriptor;
import com.elnovio.pl.system.service.ServiceRegistrationProvider;
import com.elnovio.pl.system.service.osgi.OSGiConfigurationProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class InboundIntegrationRegistrationProvider implements ServiceRegistrationProvider, OSGiConfigurationProvider {

    /**
     * The value keeps its double quotes so it can follow "version=" directly and form a quoted
     * version attribute.
     */
    private static final String INBOUND_INTEGRATION_VERSION = "\"10.7.0\""; // the \" marks enclose the version

    @Override
    public Collection<Class<?>> getRequiredServiceInterfaces() {
        // The explicit type witness makes asList return List<Class<?>> to match the return type.
        return Arrays.<java.lang.Class<?>>asList(
                OSGiUtils.class
        );
    }

    @Override
    public Collection<ServiceDescriptor> getRequiredServiceDescriptors() {
        // An immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Packages exported to OSGi bundles
     */
    @Override
    public Collection<String> getPackageExports() {
        // Each entry is a package name with optional uses and version attributes; the last two
        // entries carry no version.
        return Arrays.asList("javax.transaction.xa;version=\"1.1\"",
                "javax.jms;version=\"2.0.1\"",
                "com.elnovio.execution;uses=\"org.slf4j\";version=" + INBOUND_INTEGRATION_VERSION,
                "com.elnovio.integration.cm;uses=\"org.slf4j\";version=" + INBOUND_INTEGRATION_VERSION,
                "com.elnovio.integration.runtime;version=" + INBOUND_INTEGRATION_VERSION,
                "com.elnovio.integration.jndi;version=" + INBOUND_INTEGRATION_VERSION,
                "com.elnovio.integration.inbound.util;version=" + INBOUND_INTEGRATION_VERSION,
                "com.elnovio.integration.inbound.jms;version=" + INBOUND_INTEGRATION_VERSION,
                "gw.api.integration.inbound;version=" + INBOUND_INTEGRATION_VERSION,
                "gw.api.integration.inbound.work;version=" + INBOUND_INTEGRATION_VERSION,
                "gw.api.integration.inbound.files;version=" + INBOUND_INTEGRATION_VERSION,
                "gw.plugin.integration.inbound.logging.reply",
                "com.elnovio.logging"
        );
    }

}
