package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;

/**
 * Carries the global cache's change batches to the other members of the cluster and hands the
 * batches they send to a registered receiver.
 */
interface DistributedCacheTransport {

  void send(CacheChangeBatch batch);

  void registerReceiver(Receiver receiver);

  /**
   * Stops receiving; the transport is not used after this.
   */
  void close();

  interface Receiver {
    void receive(CacheChangeBatch batch);
  }
}
