package com.elnovio.pl.system.cache2;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.cache.CacheChangeHandler;
import com.elnovio.pl.system.entity.VersionableBean;

/**
 * Observes activity in a cache.
 */
public interface GlobalCacheInstrumentor extends CacheChangeHandler {

  /**
   * Notification that a bean has just been added to a cache.
   *
   * @param bean the entity bean
   */
  void putBean(VersionableBean bean);

  /**
   * Notification that a bean is about to be evicted from a cache.
   *
   * @param key the key of the entity bean to be evicted
   */
  void evictBean(Key key);
}
