/*
 * Read-only view of one messaging destination's settings: its ID and name, which event names it
 * handles, retry timing and limits, polling, sender threads, chunk size, shutdown timeout, and its
 * transport, request and reply plugin names.
 */
package com.elnovio.pl.system.integration.messaging.config;

import java.util.Comparator;

/**
 * Destination-specific configuration data structure.
 */
public interface DestinationConfig {
    int getDestID();
    String getName();
    Comparator getEventNameComparator();
    boolean isEventNameRegistered(String eventName);
    int getRetryBackoffMultiplier();
    long getInitialRetryInterval();
    int getMaxRetries();
    int getPollInterval();
    int getNumSenderThreads();
    int getChunkSize();
    int getShutdownTimeout();
    String getTransportPlugin();
    String getRequestPlugin();
    String getReplyPlugin();
    boolean isDestinationIdValid();
    boolean hasEvents();
}
