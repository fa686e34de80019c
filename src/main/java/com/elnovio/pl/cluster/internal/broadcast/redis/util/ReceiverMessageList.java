package com.elnovio.pl.cluster.internal.broadcast.redis.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Messages of one sender seen through one receiver, kept in the order added. Callers must add them
 * in rising seqId order.
 */
public class ReceiverMessageList {

  private final LinkedList<MessageWithSeqId> _messages = new LinkedList<MessageWithSeqId>();
  private long _maxMessageTimestamp = -1L;

  /**
   * -1 means empty, so seqIds are taken to be non-negative.
   */
  public long getMinSeqId() {
    return _messages.isEmpty() ? -1 : _messages.getFirst().getSeqId();
  }

  public boolean isEmpty() {
    return _messages.isEmpty();
  }

  /**
   * Retrieve older messages till the first gap is found.
   *
   * @return list of found messages, if no messages were found it returns an empty list
   */
  public LinkedList<MessageWithSeqId> peekOldestContinuous() {
    if (_messages.isEmpty()) {
      return new LinkedList<MessageWithSeqId>();
    }

    LinkedList<MessageWithSeqId> messages = new LinkedList<MessageWithSeqId>();
    MessageWithSeqId oldestMessage = _messages.removeFirst();
    messages.add(oldestMessage);
    long nextSeqId = oldestMessage.getSeqId() + 1;

    MessageWithSeqId nextMessage;
    while ((nextMessage = _messages.peekFirst()) != null) {
      final long nextMsgSeqId = nextMessage.getSeqId();
      if (nextMsgSeqId > nextSeqId) {
        break; // not continuous
      } else if (nextMsgSeqId < nextSeqId) {
        throw new IllegalStateException("Message with seqId=" + nextMsgSeqId + " follows the message with seqId=" +
            (nextSeqId - 1) + " but message seqIds must be monotonically growing.");
      }
      _messages.removeFirst();
      messages.add(nextMessage);
      ++nextSeqId;
    }

    return messages;
  }

  /**
   * Remove messages with seqId < minSeqIdToRetain
   * @param minSeqIdToRetain lowest seqId which is kept in the list
   * @return minSeqId of the messages which are left in the list
   */
  public long removeUpTo(long minSeqIdToRetain) {
    MessageWithSeqId nextMessage;
    while ((nextMessage = _messages.peekFirst()) != null) {
      if (nextMessage.getSeqId() >= minSeqIdToRetain) {
        break;
      }
      _messages.removeFirst();
    }

    return getMinSeqId();
  }

  public long getMaxMessageTimestamp() {
    return _maxMessageTimestamp;
  }

  public void addMessages(List<MessageWithSeqId> messages) {
    _messages.addAll(messages);

    if (!messages.isEmpty()) {
      // This uses the timestamp of the last message in the list, not the batch maximum. The stored
      // value never decreases.
      changeMaxTimestamp(_messages.getLast().getTimestamp());
    }
  }

  public void changeMaxTimestamp(long maxTimestamp) {
    if (maxTimestamp > _maxMessageTimestamp) {
      _maxMessageTimestamp = maxTimestamp;
    }
  }
}
