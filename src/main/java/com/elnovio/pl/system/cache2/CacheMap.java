package com.elnovio.pl.system.cache2;

/**
 * A size-limited map of cache entries.
 */
interface CacheMap {

  /**
   * The listener of a map nobody needs to hear from.
   */
  CacheMapChangeListener NULL_LISTENER = new CacheMapChangeListener() {
    public void addedEntry(CacheEntry entry) {
    }

    public void removedEntry(CacheEntry entry) {
    }
  };

  Object get(Object key);

  Object put(Object key, Object value);

  Object remove(Object key);

  void clear();

  int size();
}
