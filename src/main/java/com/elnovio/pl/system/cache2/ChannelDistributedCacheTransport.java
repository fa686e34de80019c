/*
 * Connects the distributed cache to a cluster channel. The constructor registers this object as
 * the channel's listener for CacheChangeBatch messages, and send pushes batches out with sendFast.
 * Incoming batches reach receive, which passes them to the last registered Receiver. Until one is
 * registered, incoming batches are dropped.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;
import com.elnovio.pl.system.cluster.InsecureClusterMessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DistributedCacheTransport implementation that uses a ClusterChannel for message transport.
 * Batches are sent with {@code ClusterChannel.sendFast}.
 *
 */
class ChannelDistributedCacheTransport implements DistributedCacheTransport, InsecureClusterMessageListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(ChannelDistributedCacheTransport.class);

  private ClusterChannel _channel;
  /**
   * Guarded by this object's monitor so a receiver set on one thread is seen by the listener
   * thread.
   */
  private Receiver _receiver = null;

  public ChannelDistributedCacheTransport(ClusterChannel channel) {
    _channel = channel;
    _channel.registerMessageListener(CacheChangeBatch.class, this);
  }

  public void send(CacheChangeBatch batch) {
    _channel.sendFast(batch);
    if(LOGGER.isDebugEnabled()) LOGGER.debug("Sent cache change batch to channel: " + batch);
  }

  public synchronized void registerReceiver(Receiver receiver) {
    _receiver = receiver;
  }

  public void close() {
    _channel.unregisterMessageListener(this);
  }

  public void receive(Object object, ClusterMember source) {
    // Read once, so the null check and the call use the same receiver even if registerReceiver
    // runs meanwhile.
    DistributedCacheTransport.Receiver receiver = getReceiver();
    // The cast is safe only because the constructor registers for CacheChangeBatch alone.
    if (receiver != null && !source.equals(_channel.getMember())) {   // ignore batches sent by this member
      CacheChangeBatch batch = (CacheChangeBatch) object;
      receiver.receive(batch);
      if(LOGGER.isDebugEnabled()) LOGGER.debug("Received cache change batch from " + source + ": " + batch);
    }
  }

  private synchronized Receiver getReceiver() {
    return _receiver;
  }
}
