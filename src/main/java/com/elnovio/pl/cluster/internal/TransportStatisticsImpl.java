package com.elnovio.pl.cluster.internal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.plugin.cluster.TransportError;
import gw.plugin.cluster.TransportStatistics;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base statistics implementation that can be used by transports. This class and all data it
 * provides should be accessed in thread safe manner.
 * You might want to extend this class to provide more metrics/statistics.
 */
public class TransportStatisticsImpl implements TransportStatistics {

    /**
     * Kept as given and returned unchanged by getConfiguration.
     */
    private final Map<String, Object> _configuration;

    /**
     * Protected so subclasses can update the counters directly.
     */
    protected final AtomicLong _msgSent = new AtomicLong(0);
    protected final AtomicLong _msgReceived = new AtomicLong(0);
    protected final AtomicLong _bytesSent = new AtomicLong(0);
    protected final AtomicLong _bytesReceived = new AtomicLong(0);
    private final AtomicLong _errors = new AtomicLong(0);
    /**
     * Only the 10 most recent errors are kept; older ones are evicted as new ones arrive.
     */
    private final ConcurrentCircularQueue<TransportError> _lastErrors = new ConcurrentCircularQueue<TransportError>(10);

    /**
     * Create statistics.
     *
     * @param configuration transport configuration
     */
    public TransportStatisticsImpl(Map<String, Object> configuration) {
        _configuration = configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> getConfiguration() {
        return _configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMessagesSent() {
        return _msgSent.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMessagesReceived() {
        return _msgReceived.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getErrors() {
        return _errors.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TransportError> getLastErrors() {
        // Snapshot copy, so callers get a fixed list while errors keep arriving.
        return ImmutableList.copyOf(_lastErrors);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAdditionalStatsForLog() {
        // Nothing beyond the counters above; subclasses may report more.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getBytesSent() {
        return _bytesSent.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getBytesReceived() {
        return _bytesReceived.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Collection<StatisticsAttributeInfo> getOtherStatsMetadata() {
        // Final; subclasses contribute through addOtherStatsMetadata.
        ImmutableList.Builder<StatisticsAttributeInfo> builder = ImmutableList.builder();
        addOtherStatsMetadata(builder);
        return builder.build();
    }

    /**
     * Add metadata of other statistics provided by this statistics object. Overriding methods
     * must call version of a superclass.
     *
     * @param builder builder to add metadata to
     */
    protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
        // override if you add more statistics
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Map<String, Object> getOtherStats() {
        // ImmutableMap.Builder rejects null values and build() fails on duplicate keys, so
        // subclasses must use distinct keys and skip nulls.
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        addOtherStats(builder);
        return builder.build();
    }

    /**
     * Add other statistics provided by this statistics object. Overriding methods
     * must call version of a superclass.
     *
     * @param builder builder to add statistics to
     * @see #putIfNotNull(com.google.common.collect.ImmutableMap.Builder, String, Object)
     */
    protected void addOtherStats(ImmutableMap.Builder<String, Object> builder) {
        // override if you add more statistics
    }

    /**
     * Works like {@link com.google.common.collect.ImmutableMap.Builder#put(Object, Object)} but only if value is not null.
     *
     * @param builder builder
     * @param key     key
     * @param value   value
     */
    protected void putIfNotNull(ImmutableMap.Builder<String, Object> builder, String key, Object value) {
        // Needed because ImmutableMap.Builder throws NullPointerException on a null value.
        if (value != null) {
            builder.put(key, value);
        }
    }

    /**
     * Statistics callback to be called after each successful message send.
     *
     * @param size number of bytes sent
     */
    public void messageSent(int size) {
        // Count and bytes are updated separately, so a reader may briefly see one without the
        // other.
        _msgSent.incrementAndGet();
        // The int size is widened to long, so totals can exceed Integer.MAX_VALUE.
        _bytesSent.addAndGet(size);
    }

    /**
     * Statistics callback to be called after each successful message receive.
     *
     * @param size number of bytes received
     */
    public void messageReceived(int size) {
        _msgReceived.incrementAndGet();
        _bytesReceived.addAndGet(size);
    }

    /**
     * Statistics callback to be called after each error.
     *
     * @param errorMessage error message
     * @param throwable    throwable
     */
    public void error(String errorMessage, Throwable throwable) {
        // getErrors counts every error ever reported, while getLastErrors returns at most the last
        // 10.
        _errors.incrementAndGet();
        _lastErrors.add(new TransportError(System.currentTimeMillis(), errorMessage, throwable));
    }
}
