package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;

/**
 * The transport of a server that is not clustered: batches go nowhere and none arrive.
 */
class NullDistributedCacheTransport implements DistributedCacheTransport {

  public void send(CacheChangeBatch batch) {
  }

  public void registerReceiver(Receiver receiver) {
  }

  public void close() {
  }
}
