package com.elnovio.pl.cluster.internal;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Calculates moving average across a predefined number of samples.
 */
public class ConcurrentMovingAverage {
    private final ConcurrentCircularQueue<Long> _values;

    /**
     * Create moving average.
     *
     * @param windowSize number of samples
     */
    public ConcurrentMovingAverage(int windowSize) {
        _values = new ConcurrentCircularQueue<Long>(windowSize);
    }

    /**
     * Add sample.
     *
     * @param value value to add
     */
    public void add(long value) {
        _values.add(value);
    }

    /**
     * Get current moving average.
     *
     * @return moving average or null if no samples available
     */
    public Long get() {
        // Snapshot first so the sum and the divisor come from the same set of samples.
        List<Long> values = ImmutableList.copyOf(_values);
        if (values.isEmpty()) {
            return null;
        } else {
            long sum = 0;
            for (Long v : values) {
                sum += v;
            }
            // Integer division truncates: samples 1 and 2 give 1, not 1.5.
            return sum / values.size();
        }
    }
}
