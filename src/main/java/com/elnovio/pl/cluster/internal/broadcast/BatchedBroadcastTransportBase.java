package com.elnovio.pl.cluster.internal.broadcast;

import com.elnovio.pl.cluster.internal.ClusterTransportLoggerCategory;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Base for broadcast transports that provide batching of messages. Batching means that if multiple
 * messages are sent then these messages are not written on the wire immediately one by one but,
 * instead, can be written as a single unit.
 *
 * @param <T> object type that used by transport to identify servers, e.g. InetSocketAddress
 * @param <C> configuration type that extends base configuration
 *
 */
public abstract class BatchedBroadcastTransportBase<T extends Serializable, C extends BatchedBroadcastTransportConfiguration> implements ClusterBroadcastTransport {
    // configuration keys
    /**
     * Preferred size of the batch.
     */
    public static final String BATCH_SIZE_PARAM = "preferredBatchDataSize";
    /**
     * Preferred size of the batch in number of messages.
     */
    public static final String BATCH_MSG_CNT_PARAM = "preferredBatchMessageCnt";
    /**
     * Batch writing interval.
     */
    public static final String BATCH_WRITE_INTERVAL_PARAM = "batchWriteInterval";
    /**
     * Longest batch writing interval.
     */
    public static final String MAX_BATCH_WRITE_INTERVAL_PARAM = "maxBatchWriteInterval";
    /**
     * Number of batch write attempts.
     */
    public static final String BATCH_WRITE_ATTEMPTS_PARAM = "batchWriteAttempts";
    /**
     * Number of threads in thread pool used for processing inbound batches.
     */
    public static final String RECEIVER_POOL_SIZE_PARAM = "receiverPoolSize";
    /**
     * Outbound buffer size in megabytes.
     */
    public static final String MAX_OUTBOUND_BUFFER_SIZE_PARAM = "maxOutboundBufferSize";

    protected final Logger _log;
    protected final String _transportName;
    protected final String _clusterId;
    protected final String _serverId;
    protected final UUID _uuid;
    protected final ClusterBroadcastTransportCallback _callback;
    /**
     * Built once in the constructor from the raw parameters and never replaced.
     */
    protected final C _configuration;
    /**
     * Volatile so a change made by one thread is seen by other threads checking it without
     * locking.
     */
    protected volatile boolean _started = false;

    /**
     * Create transport.
     *
     * @param transportName transport name
     * @param clusterId     ID of the cluster
     * @param uuid          local server's uuid that will be used to distinguish different transport instances
     * @param serverId      local server's id used for display purposes
     * @param callback      callback
     * @param params        configuration parameters
     */
    protected BatchedBroadcastTransportBase(String transportName, String clusterId, UUID uuid, String serverId, ClusterBroadcastTransportCallback callback, Map<String, Object> params) {
        _transportName = transportName;
        _clusterId = clusterId;
        _serverId = serverId;
        _uuid = uuid;
        _callback = callback;
        // Assigned before createConfiguration runs, so an override may already use _log and the
        // other fields set above.
        _log = ClusterTransportLoggerCategory.getTransportLogger(transportName);
        // Called from the constructor: an override runs before the subclass's own field
        // initializers, so it may rely only on params and the base fields.
        _configuration = createConfiguration(params);
    }

    /**
     * Create configuration out of parameters.
     *
     * @param params parameters
     * @return configuration
     */
    protected abstract C createConfiguration(Map<String, Object> params);

    /**
     * Get statistics.
     *
     * @return statistics
     */
    @Override
    public abstract BatchedBroadcastTransportStatistics<T> getStatistics();

    /**
     * Start transport.
     *
     * @return transport's unique ID (will be sent to the callback)
     * @throws IOException if transport cannot be started
     */
    public abstract T start() throws IOException;

    /**
     * Get transport name.
     *
     * @return transport name
     */
    public String getName() {
        return _transportName;
    }

    /**
     * Get logger that can be used to write log messages.
     *
     * @return logger
     */
    public Logger getLog() {
        return _log;
    }

    /**
     * Get callback.
     *
     * @return callback
     */
    public ClusterBroadcastTransportCallback getCallback() {
        return _callback;
    }
}
