package com.elnovio.pl.cluster.internal.broadcast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.TransportStatisticsImpl;

import gw.plugin.cluster.StatisticsAttributeInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Broadcast transports give access to processing statistics.
 *
 * @param <T> object type that used by transport to identify servers, e.g. InetSocketAddress
 * @see ConcurrentMessageProcessor
 */
public class BatchedBroadcastTransportStatistics<T> extends TransportStatisticsImpl implements ConcurrentMessageProcessor.Listener<T> {

    /**
     * Message count moving average window size.
     */
    public static final int AVG_WINDOW_SIZE = 100;

    /**
     * These names key both the metadata and the values, so each must appear in both.
     */
    private static final String QUEUED_INBOUND_MESSAGES = "QueuedInboundMessages";
    private static final String PROCESSING_INBOUND_MESSAGES = "ProcessingInboundMessages";
    private static final String INBOUND_THREADS = "InboundThreads";

    private final AtomicInteger _queuedInboundMessages = new AtomicInteger(0);
    private final AtomicInteger _processingInboundMessages = new AtomicInteger(0);
    private final AtomicInteger _inboundThreads = new AtomicInteger(0);
    private final String _configName;

    /**
     * Create statistics.
     *
     * @param configuration transport configuration
     */
    public BatchedBroadcastTransportStatistics(Map<String, Object> configuration) {
        this(configuration, null);
    }

    /**
     * Create statistics.
     *
     * @param configuration transport configuration
     * @param configName    name of the configuration the transport was created for, e.g. its transport prefix
     */
    public BatchedBroadcastTransportStatistics(Map<String, Object> configuration, String configName) {
        super(configuration);
        _configName = configName;
    }

    /**
     * Get name of the configuration the transport was created for.
     *
     * @return configuration name, null if none was given
     */
    public String getConfigName() {
        return _configName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
        super.addOtherStatsMetadata(builder);
        // Declared Integer to match the boxed AtomicInteger values put in addOtherStats.
        builder.add(new StatisticsAttributeInfo(QUEUED_INBOUND_MESSAGES, "Number of messages in the inbound queue", Integer.class))
                .add(new StatisticsAttributeInfo(PROCESSING_INBOUND_MESSAGES, "Number of inbound messages being processed", Integer.class))
                .add(new StatisticsAttributeInfo(INBOUND_THREADS, "Number of threads processing inbound messages", Integer.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addOtherStats(ImmutableMap.Builder<String, Object> builder) {
        super.addOtherStats(builder);
        // these values are never null, so they can be put directly
        builder.put(PROCESSING_INBOUND_MESSAGES, _processingInboundMessages.get())
                .put(INBOUND_THREADS, _inboundThreads.get());
        // The boxed value is never null, so this entry is always present.
        putIfNotNull(builder, QUEUED_INBOUND_MESSAGES, _queuedInboundMessages.get());
    }

    /**
     * Listener notification on inbound messages. Callback method for {@link ConcurrentMessageProcessor.Listener#inboundMessagesQueued(Object, int)}.
     *
     * @param id    server ID from that queue has been received
     * @param count number of messages inserted into the queue
     */
    @Override
    public void inboundMessagesQueued(T id, int count) {
        // Counts add up across all server IDs; the id is not used.
        _queuedInboundMessages.addAndGet(count);
    }

    /**
     * Listener notification on inbound messages. Callback method for {@link ConcurrentMessageProcessor.Listener#startedProcessingInboundMessages(Object, int)}.
     *
     * @param id    server ID from that queue has been received
     * @param count number of messages removed from the queue and scheduled for processing
     */
    @Override
    public void startedProcessingInboundMessages(T id, int count) {
        // Moves count from queued to processing and counts one more busy inbound thread per call.
        _queuedInboundMessages.addAndGet(-count);
        _processingInboundMessages.addAndGet(count);
        _inboundThreads.incrementAndGet();
    }

    /**
     * Listener notification on inbound messages. Callback method for {@link ConcurrentMessageProcessor.Listener#finishedProcessingInboundMessages(Object, int)}.
     *
     * @param id    server ID from that queue has been received
     * @param count number of messages processed
     */
    @Override
    public void finishedProcessingInboundMessages(T id, int count) {
        // Must pair with a startedProcessingInboundMessages call with the same count, or the
        // counters drift.
        _processingInboundMessages.addAndGet(-count);
        _inboundThreads.decrementAndGet();
    }

    /**
     * Get number of messages waiting in inbound queue, not counting messages currently being processed.
     *
     * @return number of messages waiting in inbound queue
     */
    public int getQueuedInboundMessages() {
        // Each counter is read independently, so queued, processing and thread counts may not form
        // a consistent snapshot.
        return _queuedInboundMessages.get();
    }

    /**
     * Get total number of messages currently processed by inbound threads.
     *
     * @return total number of messages currently processed by inbound threads
     */
    public int getProcessingInboundMessages() {
        return _processingInboundMessages.get();
    }

    /**
     * Get number of inbound threads currently processing messages.
     *
     * @return number of inbound threads currently processing messages
     */
    public int getInboundThreads() {
        return _inboundThreads.get();
    }

}
