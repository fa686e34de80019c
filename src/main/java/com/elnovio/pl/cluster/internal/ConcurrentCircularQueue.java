package com.elnovio.pl.cluster.internal;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Concurrent circular queue (circular buffer). Adding a new element to a full queue will automatically
 * remove the oldest element.
 *
 * @param <E> element type
 */
public class ConcurrentCircularQueue<E> implements Iterable<E> {
    private final BlockingQueue<E> _queue;

    /**
     * Create circular queue.
     *
     * @param capacity capacity
     */
    public ConcurrentCircularQueue(int capacity) {
        // Capacity Integer.MAX_VALUE selects an unbounded linked queue, where offer never fails; a
        // capacity of zero or less makes ArrayBlockingQueue throw IllegalArgumentException.
        if (capacity < Integer.MAX_VALUE) {
            _queue = new ArrayBlockingQueue<E>(capacity);
        } else {
            _queue = new LinkedBlockingQueue<E>();
        }
    }

    /**
     * Add element to queue.
     *
     * @param e element
     */
    public void add(E e) {
        // Eviction and insert are separate steps, so with concurrent adders the loop may poll more
        // than once before its offer succeeds.
        while (!_queue.offer(e)) {
            // queue is full - remove oldest element and retry
            _queue.poll();
        }
    }

    /**
     * Provide iterator over current queue contents.
     *
     * @return iterator over current queue contents
     */
    @Override
    public Iterator<E> iterator() {
        // Iterators of both queue types are weakly consistent and never throw
        // ConcurrentModificationException during concurrent adds.
        return _queue.iterator();
    }

    /**
     * Get number of elements in the queue.
     *
     * @return number of elements in the queue
     */
    public int size() {
        return _queue.size();
    }

    /**
     * Retrieves and removes the head of this queue, waiting up to the specified wait time if
     * necessary for an element to become available.
     *
     * @param timeout how long to wait before giving up, in units of {@code unit}
     * @param unit    a {@code TimeUnit} determining how to interpret the {@code timeout} parameter
     * @return the head of this queue, or {@code null} if the specified waiting time elapses before an element is available
     * @see BlockingQueue#poll(long, java.util.concurrent.TimeUnit)
     */
    public E poll(int timeout, TimeUnit unit) throws InterruptedException {
        return _queue.poll(timeout, unit);
    }
}
