package gw.solr.utils;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

    /**
     * A LRU based cache, where entries get evicted after a certain period of time being idle.<br/>
     * Since this class uses Guavas Optional, NULL values may not be stored.
     *
     * @param <K> Type of the keys used to describe the entries.
     * @param <V> Type of the cached objects
     */
    public final class TimedLRUCache<K, V> {

        /**
         * Values are wrapped in Optional because a Guava loader may not return null. A miss is
         * therefore represented as an absent Optional.
         */
        private LoadingCache<K, Optional<V>> _cache;

        /**
         * Creates a new cache. <br/>
         * The concurrency level of the cache is 4.
         *
         * @param maxSize        the maxiumum number of objects stored in thecache
         * @param expireDuration the maximum time a object may remain cached
         * @param expireUnits    the time units in which the expiry time is given
         * @see TimedLRUCache#TimedLRUCache(int, long, java.util.concurrent.TimeUnit, int)
         */
        public TimedLRUCache(int maxSize, long expireDuration, TimeUnit expireUnits) {
            // Defaults the concurrency level to 4.
            this(maxSize, expireDuration, expireUnits, 4);
        }

        /**
         * Creates a new cache.<br/>
         * initialSize gives a hint to the cache how many threads concurrently may access objects from the cache.
         *
         * @param maxSize        the maxiumum number of objects stored in thecache
         * @param expireDuration the maximum time a object may remain cached
         * @param expireUnits    the time units in which the expiry time is given
         * @param initialSize    the initial concurrency level of the Cache
         * @see com.google.common.cache.CacheBuilder
         */
        public TimedLRUCache(int maxSize, long expireDuration, TimeUnit expireUnits, int initialSize) {
            // Idle expiry restarts on every read and write of an entry. maximumSize evicts
            // entries, preferring those used least recently, once the count exceeds maxSize.
            _cache = CacheBuilder.newBuilder().concurrencyLevel(initialSize).maximumSize(maxSize)
                    .expireAfterAccess(expireDuration, expireUnits)
                    .build(
                            // keys that were never stored load as an absent value
                            new CacheLoader<K, Optional<V>>() {
                                @Override
                                public Optional<V> load(K key) throws Exception {
                                    // Guava stores the loaded value, so each miss inserts an
                                    // absent entry. That entry counts toward maxSize until it
                                    // expires or is replaced.
                                    return Optional.fromNullable(null);
                                }
                            });
        }

        /**
         * Retrieves an object from the cache, or returns NULL, if the object could not be found.
         *
         * @param keyInstance the object describing the object (which corresponds to the unique key of the object)
         * @return the object if found in cache; else NULL
         */
        public V findEntry(K keyInstance) throws ExecutionException {
            // An absent entry maps to null. The loader here never throws, so ExecutionException
            // does not arise from it.
            return _cache.get(keyInstance).orNull();
        }

        /**
         * Stores an object in the cache.
         *
         * @param keyInstance   the object describing the object
         * @param entryInstance the object to store within the cache
         * @see com.google.common.cache.Cache#asMap()
         * @see java.util.Map#put(Object, Object)
         */
        public void storeEntry(K keyInstance, V entryInstance) {
            // Optional.of throws NullPointerException for a null entry, so null cannot be stored.
            // An existing value or absent placeholder is replaced.
            _cache.asMap().put(keyInstance, Optional.of(entryInstance));
        }

        /**
         * Removes an object from the cache.<br/>
         * If the object could not be found, this method does nothing.
         *
         * @param keyInstance the object describing the object
         * @see com.google.common.cache.Cache#asMap()
         * @see java.util.Map#remove(Object)
         */
        public void removeEntry(K keyInstance) {
            // Removing a key that is not present leaves the cache unchanged.
            _cache.asMap().remove(keyInstance);
        }
    }
