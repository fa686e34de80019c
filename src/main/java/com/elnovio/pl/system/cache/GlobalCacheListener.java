package com.elnovio.pl.system.cache;

/**
 * Told by the GlobalCache of changes to the beans it caches, so a cache built on them can reload.
 */
public interface GlobalCacheListener {

  /**
   * Called with each batch of changes, local or from another server of the cluster.
   */
  void cacheChanged(CacheChangeBatch changeBatch);

  /**
   * Called when all caches are flushed.
   */
  void flushCaches();

  /**
   * Called when the cache statistics are reset.
   */
  void resetStatistics();
}
