package com.elnovio.pl.cluster.internal.nbio;

/**
 * A noop data transfer statistics callback that does nothing when a callback is received
 */
public class NoopDataTransferStatisticsCallback implements DataTransferStatisticsCallback {
  public void bytesSent(long count) {
  }

  public void bytesReceived(long count) {
  }

  @Override
  public void messageSent(int count) {
  }

  @Override
  public void messageReceived(int count) {
  }
}
