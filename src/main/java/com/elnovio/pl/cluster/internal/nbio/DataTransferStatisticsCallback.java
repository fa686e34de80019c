package com.elnovio.pl.cluster.internal.nbio;

/**
 * An entity that can be notified of the data transfer activity
 */
public interface DataTransferStatisticsCallback {
  /**
   * Called when bytes have been written
   * @param count The number of bytes written
   */
  void bytesSent(long count);

  /**
   * Called when bytes have been read
   * @param count The number of bytes received
   */
  void bytesReceived(long count);

  /**
   * Called when messages are sent.
   * @param count The number of messages sent
   */
  void messageSent(int count);

  /**
   * Called when messages are received.
   * @param count The number of messages received
   */
  void messageReceived(int count);
}
