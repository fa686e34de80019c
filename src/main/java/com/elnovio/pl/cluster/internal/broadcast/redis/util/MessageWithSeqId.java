/*
 * Immutable holder for one received message: its sequence id, payload bytes and timestamp, all
 * fixed at construction and exposed through plain getters.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis.util;

public class MessageWithSeqId {
  private final long _seqId;
  private final long _timestamp;
  private final byte[] _message;

  public MessageWithSeqId(long seqId, byte[] message, long timestamp) {
    _seqId = seqId;
    _message = message;
    _timestamp = timestamp;
  }

  public long getSeqId() {
    return _seqId;
  }

  public byte[] getMessage() {
    return _message;
  }

  public long getTimestamp() {
    return _timestamp;
  }
}
