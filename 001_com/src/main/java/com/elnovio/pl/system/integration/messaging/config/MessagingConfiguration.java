package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.dependency.Startable;

/**
 * The MessagingConfiguration is used to retrieve parsed configuration data
 * for the specified destinations.
 */
public interface MessagingConfiguration extends Startable {

    /**
     * Returns the DestinationConfigs for all registered destinations.
     */
    DestinationConfig[] getDestinations();

    /**
     * Returns the DestinationConfig for the specified destination
     */
    DestinationConfig getDestination(int destID);
}
