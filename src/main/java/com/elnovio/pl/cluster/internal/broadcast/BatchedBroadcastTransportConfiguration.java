package com.elnovio.pl.cluster.internal.broadcast;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;

import java.util.Map;

/**
 * Base configuration representation that provide parameters for batching and absence of batching.
 */
public abstract class BatchedBroadcastTransportConfiguration {
    private final int _receiverPoolSize;
    private final int _batchSize;
    private final int _batchMsgCnt;
    private final int _batchWriteInterval;
    private final int _maxBatchWriteInterval;
    private final int _batchWriteAttempts;
    private final int _maxWriteBufferSize;


    /**
     * Create configuration.
     *
     * @param configurationWrapper configuration wrapper
     */
    public BatchedBroadcastTransportConfiguration(ConfigurationWrapper configurationWrapper) {
        // Defaults when a key is missing or empty: 4 receiver threads, 30 write attempts,
        // Integer.MAX_VALUE messages per batch; the rest come from subclasses.
        _receiverPoolSize = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.RECEIVER_POOL_SIZE_PARAM, 4);
        // The abstract default getters run during this constructor, before subclass fields are
        // initialized, so they should return constants.
        _batchSize = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.BATCH_SIZE_PARAM, getDefaultBatchSize());
        _batchMsgCnt = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.BATCH_MSG_CNT_PARAM, Integer.MAX_VALUE);
        _batchWriteInterval = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.BATCH_WRITE_INTERVAL_PARAM, getDefaultBatchWriteInterval());
        _maxBatchWriteInterval = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.MAX_BATCH_WRITE_INTERVAL_PARAM, getDefaultMaxBatchWriteInterval());
        _batchWriteAttempts = configurationWrapper.getIntParam(BatchedBroadcastTransportBase.BATCH_WRITE_ATTEMPTS_PARAM, 30);
        // Configured in megabytes, stored in bytes: 8 becomes 8388608. The product is an int, so
        // 2048 or more overflows.
        _maxWriteBufferSize = 1024 * 1024 * configurationWrapper.getIntParam(BatchedBroadcastTransportBase.MAX_OUTBOUND_BUFFER_SIZE_PARAM, getDefaultMaxOutboundBufferSize());
    }

    /**
     * Get receiver pool size.
     *
     * @return receiver pool size
     */
    public int getReceiverPoolSize() {
        return _receiverPoolSize;
    }

    /**
     * Get maximum buffer size for outbound messages.
     *
     * @return maximum buffer size for outbound messages
     */
    public int getMaxWriteBufferSize() {
        return _maxWriteBufferSize;
    }

    /**
     * Get default for batch writing interval. That is used in batched mode.
     *
     * @return default for batch writing interval
     */
    public abstract int getDefaultBatchWriteInterval();

    /**
     * Get default for the longest batch writing interval. That is used in batched mode.
     *
     * @return default for the longest batch writing interval
     */
    public abstract int getDefaultMaxBatchWriteInterval();

    /**
     * Get default for maximum buffer size for outbound messages. That is used in batched mode.
     *
     * @return default for maximum buffer size for outbound messages
     */
    public abstract int getDefaultMaxOutboundBufferSize();

    /**
     * Get default for batch size. That is used in batched mode.
     *
     * @return default for batch size
     */
    public abstract int getDefaultBatchSize();

    /**
     * Get batch size.
     *
     * @return batch size
     */
    public int getBatchSize() {
        return _batchSize;
    }

    /**
     * Get batch size in number of messages.
     *
     * @return batch size in number of messages
     */
    public int getBatchMsgCnt() {
        return _batchMsgCnt;
    }

    /**
     * Get batch write interval.
     *
     * @return batch write interval
     */
    public int getBatchWriteInterval() {
        return _batchWriteInterval;
    }

    /**
     * Get the longest batch write interval.
     *
     * @return the longest batch write interval
     */
    public int getMaxBatchWriteInterval() {
        return _maxBatchWriteInterval;
    }

    /**
     * Get number of batch write attempts.
     *
     * @return number of batch write attempts
     */
    public int getBatchWriteAttempts() {
        return _batchWriteAttempts;
    }

    /**
     * Represent transport configuration as map.
     *
     * @return map representation of configuration
     */
    public Map<String, Object> toMap() {
        // Keys are the same parameter names the constructor reads.
        return ImmutableMap.<String, Object>builder()
                .put(BatchedBroadcastTransportBase.RECEIVER_POOL_SIZE_PARAM, _receiverPoolSize)
                .put(BatchedBroadcastTransportBase.BATCH_SIZE_PARAM, _batchSize)
                .put(BatchedBroadcastTransportBase.BATCH_MSG_CNT_PARAM, _batchMsgCnt)
                .put(BatchedBroadcastTransportBase.BATCH_WRITE_INTERVAL_PARAM, _batchWriteInterval)
                .put(BatchedBroadcastTransportBase.MAX_BATCH_WRITE_INTERVAL_PARAM, _maxBatchWriteInterval)
                .put(BatchedBroadcastTransportBase.BATCH_WRITE_ATTEMPTS_PARAM, _batchWriteAttempts)
                .put(BatchedBroadcastTransportBase.MAX_OUTBOUND_BUFFER_SIZE_PARAM, _maxWriteBufferSize / (1024 * 1024))
                .build();
    }
}
