/*
 * Sends cache change batches over a cluster channel and hands batches arriving from other nodes to
 * one registered receiver. The constructor subscribes to batch messages at once, and close ends
 * that subscription; in between, registerReceiver may be called at any time, and the receiver
 * field is only read and written under the object's lock.
 */
package com.elnovio.pl.system.cache2;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMessageListener;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelNotConnectedException;

/**
 * <code>DistributedCacheTransport</code> implementation that uses a <code>ClusterChannel</code> to communicate cache
 * changes.  By registering as a <code>ClusterMessageListener</code> this class will automatically be notified of new
 * <code>CacheChangeBatch</code> objects.  Received <code>CacheChangeBatch</code> objects will be provided to a
 * registered <code>DistributedCacheTransport.Receiver</code>.
 */
class ChannelDistributedCacheTransport implements DistributedCacheTransport, ClusterMessageListener {

  private static final Logger LOGGER = LoggerFactory.getInstance().getLogger(ChannelDistributedCacheTransport.class);

  private ClusterChannel _channel;

  private Receiver _receiver = null;

  /**
   * Constructor.
   *
   * @param channel underlying channel used to send/receive <code>CacheChangeBatch</code> objects
   * @throws ChannelException
   */
  public ChannelDistributedCacheTransport(ClusterChannel channel) throws ChannelException {
    this._channel = channel;

    // Messages can arrive from here on, before any receiver is registered; receive drops those.
    this._channel.registerMessageListener(CacheChangeBatch.class, this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void send(CacheChangeBatch batch) {
    // A closed or unconnected channel is logged, not thrown, so the caller never learns that the
    // batch was not sent.
    try {
      _channel.sendMessage(batch);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Sent cache change batch to channel: " + batch);
      }
    } catch (ChannelClosedException e) {
      LOGGER.error("Error sending cache change batch:  the channel is currently closed");
    } catch (ChannelNotConnectedException e) {
      LOGGER.error("Error sending cache change batch:  the channel is open but not connected");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized void registerReceiver(Receiver receiver) {
    this._receiver = receiver;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() {
    _channel.unregisterMessageListener(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void receive(Object object, Address source) {
    Receiver receiver = getReceiver();
    // Batches from this node's own address are skipped, so a node does not apply its own changes a
    // second time.
    if ((receiver != null) && (!source.equals(_channel.getLocalAddress()))) {
      // The cast holds because the listener was registered only for CacheChangeBatch.
      CacheChangeBatch batch = (CacheChangeBatch) object;
      receiver.receive(batch);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Received cache change batch from " + source + ": " + batch);
      }
    }
  }

  /**
   * Synchronized with registerReceiver, so a receiver set on another thread is seen by receive.
   */
  private synchronized Receiver getReceiver() {
    return _receiver;
  }

}
