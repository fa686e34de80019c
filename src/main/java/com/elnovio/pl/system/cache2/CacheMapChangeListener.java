package com.elnovio.pl.system.cache2;

/**
 * Told of each entry a cache map adds and removes (on put, remove, reaping and eviction).
 */
interface CacheMapChangeListener {

  void addedEntry(CacheEntry entry);

  void removedEntry(CacheEntry entry);
}
