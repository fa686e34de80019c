/*
 * Immutable map from String keys that is built once from a Map. The table size is a power of two
 * of at least 3n+1. A key's slot is its hashCode shifted right by a chosen amount and masked to
 * the table size. bestShift tries each shift from 0 to 31 and keeps the one with the fewest
 * collisions, and colliding keys are chained in a linked list per slot.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class StringLookup<V> {
    /**
     * Shared instance with a single empty slot, so get on it always returns null.
     */
    static final private StringLookup<?> EMPTY = new StringLookup<>(Collections.emptyMap(), 0, 1);

    private static class Entry<V> {
        private final String _key;
        private final int _keyHash;
        private final V _value;
        private final Entry<V> _next;

        private Entry(String key, int keyHash, V value, Entry<V> next) {
            _key = key;
            _keyHash = keyHash;
            _value = value;
            _next = next;
        }
    }

    private final int _shift;
    private final Entry<V>[] _entries;

    static <T> StringLookup<T> create(Map<String, T> data) {
        if (data.size() == 0) {
            return (StringLookup<T>) EMPTY;
        }

        // For example, 5 keys give a minimum of 16, and nextPowerOfTwo(16) gives 16 slots.
        int minimumSize = data.size() * 3 + 1; // more than three slots per key
        int size = nextPowerOfTwo(minimumSize);
        return new StringLookup<>(data, bestShift(data.keySet(), size), size);
    }

    /**
     * For each shift it counts the keys that land in an already used slot. It returns the first
     * shift with no clashes, or else the earliest shift with the fewest.
     */
    private static int bestShift(Set<String> strings, int size) {
        boolean[] inUse = new boolean[size];
        int leastClashes = Integer.MAX_VALUE;
        int bestShift = 0;

        for (int i = 0; i < 32; i++) {
            Arrays.fill(inUse, false);
            int clashCount = 0;
            for (String s : strings) {
                int hashCode = s.hashCode();
                int index = (hashCode >>> i) & (size - 1);
                if (inUse[index]) {
                    clashCount++;
                } else {
                    inUse[index] = true;
                }
            }

            if (clashCount == 0) {
                return i;
            }

            if (clashCount < leastClashes) {
                leastClashes = clashCount;
                bestShift = i;
            }
        }

        return bestShift;
    }

    @SuppressWarnings("unchecked")
    private StringLookup(Map<String, V> data, int shift, int size) {
        _shift = shift;
        _entries = new Entry[size];
        for (Map.Entry<String, V> mapEntry : data.entrySet()) {
            String key = mapEntry.getKey();
            int keyHash = key.hashCode();
            int index = (keyHash >>> _shift) & (size - 1);
            // Prepends to the slot's chain, so a colliding key is placed before the entries added
            // earlier.
            Entry<V> entry = new Entry<>(key,
                    keyHash,
                    mapEntry.getValue(),
                    _entries[index]);
            _entries[index] = entry;
        }
    }

    V get(String name) {
        // A null name hashes to 0, but equals(null) is false, so it is never found.
        int hash = name != null ? name.hashCode() : 0;
        for (Entry<V> entry = _entries[(hash >>> _shift) & (_entries.length - 1)];
             entry != null;
             entry = entry._next) {
            // The reference check is a fast path for interned names, and the hash check avoids
            // most equals calls.
            if (entry._key == name || (entry._keyHash == hash && entry._key.equals(name))) {
                return entry._value;
            }
        }
        return null;
    }

    V getOrDefault(String name, V defaultValue) {
        V value = get(name);
        // A stored null value cannot be told apart from a missing key, and both give the default.
        return (value != null) ? value : defaultValue;
    }

    /**
     * Counts the entries after the first in each slot, so a chain of 3 adds 2.
     */
    int clashCount() {
        int count = 0;
        for (Entry<V> entry : _entries) {
            if (entry != null && entry._next != null) {
                count += countEntries(entry._next);
            }
        }
        return count;
    }

    private int countEntries(Entry<V> entry) {
        return 1 + (entry._next != null ? countEntries(entry._next) : 0);
    }

    // Smallest power of two that is not less than i.
    static int nextPowerOfTwo(int i) {
        // Fills every bit below the highest set bit of i-1, then adds 1. For example 100 gives 99,
        // filled to 127, giving 128, and 16 gives 15, giving 16. An input of 0 gives 0.
        int n = i - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        return n + 1;
    }

}
