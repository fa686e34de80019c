package com.elnovio.pl.cluster.internal;

import gw.api.system.PLLoggerCategory;
import gw.pl.logging.Logger;

/**
 * Logger category for transport logs.
 *
 * @deprecated Don't use this class and its loggers
 */
@Deprecated
public class ClusterTransportLoggerCategory extends PLLoggerCategory {
    /**
     * Create logger for transport.
     *
     * @param transportName transport name
     * @return logger
     */
    public static Logger getTransportLogger(String transportName) {
        // The transport name is passed with the inherited SERVER_CLUSTER category; the base class
        // builds the logger.
        return createLogger(SERVER_CLUSTER, transportName);
    }
}
