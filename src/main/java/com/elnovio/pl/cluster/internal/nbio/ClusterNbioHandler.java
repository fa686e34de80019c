package com.elnovio.pl.cluster.internal.nbio;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * A handler is an object in charge of dealing with the data for a selectable channel
 */
public abstract class ClusterNbioHandler<T extends SelectableChannel> {
  /**
   * The event queue that the channel is registered with
   */
  private final ClusterNbioEventQueue _queue;

  /**
   * The selectable channel that we are handling
   */
  private final T _channel;

  /**
   * The key that represents the relationship between the descriptor and selector
   */
  private SelectionKey _key;

  /**
   * Constructs a new handler
   *
   * @param channel The channel we are responsible for
   * @param queue The associated event queue
   */
  protected ClusterNbioHandler(T channel, ClusterNbioEventQueue queue) {
    _channel = channel;
    _queue = queue;
  }

  /**
   * @return The channel
   */
  final public T getChannel() {
    return _channel;
  }

  /**
   * Invokes the various handlers for the key depending on the state of the key
   */
  public final void run() throws Exception {
    if (_key.isReadable()) {
      doRead();
    }

    if (_key.isWritable()) {
      doWrite();
    }

    if (_key.isConnectable()) {
      doConnect();
    }

    if (_key.isAcceptable()) {
      doAccept();
    }
  }

  /**
   * Handle a read event. Default implementation is to throw UnsupportedOperationException.
   *
   * @throws UnsupportedOperationException
   */
  protected void doRead() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Handle a write event. Default implementation is to throw UnsupportedOperationException.
   *
   * @throws UnsupportedOperationException
   */
  protected int doWrite() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Handle a connect event. Default implementation is to throw UnsupportedOperationException.
   *
   * @throws UnsupportedOperationException
   */
  protected void doConnect() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Handle an accept event. Default implementation is to throw UnsupportedOperationException.
   *
   * @throws UnsupportedOperationException
   */
  protected void doAccept() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Called to shutdown this handler for the provided reason
   * @param reason The reason for shutdown. This can be an exception string if the shutdown is not normal.
   */
  protected void doClose(String reason) throws Exception {
  }

  /**
   * Closes the channel and handler for the provided reason
   * @param reason The reason for shutdown. This can be an exception string if the shutdown is not normal.
   */
  public final void close(String reason) throws Exception {
    try {
      doClose(reason);
    } finally {
      _key.cancel();
      _channel.close();
    }
  }

  /**
   * Sets the key that represents the relationship between the descriptor and selector
   * @param key The key to set
   */
  public final void setKey(SelectionKey key) {
    _key = key;
  }

  /**
   * @return The key that represents the relationship between the descriptor and selector
   */
  public final SelectionKey getKey() {
    return _key;
  }

  /**
   * @return The event queue that this handler is registered with
   */
  public final ClusterNbioEventQueue getQueue() {
    return _queue;
  }

  /**
   * @return true if this is the event thread
   */
  public boolean isEventDispatchThread() {
    return _queue.isEventDispatchThread();
  }
}
