package com.elnovio.pl.system.integration.messaging.dispatch;

/**
 * Message counts of a destination (or of one safe-ordered object) by status: unsent (pending
 * send), in flight (pending ack), error and retryable error.
 */
public class MessageStatistics {
  private int _numPendingSend;
  private int _numPendingAck;
  private int _numError;
  private int _numRetryableError;

  public int getNumPendingSend() {
    return _numPendingSend;
  }

  public void setNumPendingSend(int numPendingSend) {
    _numPendingSend = numPendingSend;
  }

  public int getNumPendingAck() {
    return _numPendingAck;
  }

  public void setNumPendingAck(int numPendingAck) {
    _numPendingAck = numPendingAck;
  }

  public int getNumError() {
    return _numError;
  }

  public void setNumError(int numError) {
    _numError = numError;
  }

  public int getNumRetryableError() {
    return _numRetryableError;
  }

  public void setNumRetryableError(int numRetryableError) {
    _numRetryableError = numRetryableError;
  }

  /**
   * @return true if any of the counts is not zero
   */
  public boolean isNonZero() {
    return _numPendingSend != 0 || _numPendingAck != 0 || _numError != 0 || _numRetryableError != 0;
  }
}
