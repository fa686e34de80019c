package com.elnovio.pl.cluster.internal.broadcast.redis.util;

import gw.util.Pair;

import java.util.LinkedList;
import java.util.List;

/**
 * Merges one sender's messages, which arrive through several receivers, into a single stream
 * ordered by seqId. Each receiver list must hold its messages in rising seqId order.
 */
public class IncomingMessageMultiList {

  private final ReceiverMessageList[] _receivers;

  private final long _maxTimeDifference;

  /**
   * -1 means nothing has been delivered yet, so the first peek starts at whatever lowest seqId any
   * receiver holds.
   */
  private long _nextSeqId = -1L;
  private long _lastDeliveredMessageTimestamp = -1L;

  public IncomingMessageMultiList(int numberOfReceivers, long maxTimeDifference) {
    _maxTimeDifference = maxTimeDifference;
    _receivers = new ReceiverMessageList[numberOfReceivers];

    for (int i = 0; i < numberOfReceivers; i++) {
      _receivers[i] = new ReceiverMessageList();
    }
  }

  public void addMessages(int receivedIdx, List<MessageWithSeqId> messages) {
    if (messages.isEmpty()) {
      return; // do nothing
    }
    ReceiverMessageList receiverList = _receivers[receivedIdx];
    // If the first message is not below _nextSeqId, none of the batch is stale, because seqIds
    // within a batch only grow.
    if (messages.get(0).getSeqId() >= _nextSeqId) {
      receiverList.addMessages(messages);
    } else {
      // filter out messages which are not needed anymore (seqId < _nextSeqId)
      List<MessageWithSeqId> newMessages = new LinkedList<MessageWithSeqId>();
      long maxTimestamp = -1;
      for (MessageWithSeqId message : messages) {
        maxTimestamp = Math.max(maxTimestamp, message.getTimestamp());
        if (message.getSeqId() >= _nextSeqId) {
          newMessages.add(message);
        }
      }

      // When every message was already delivered, the batch's timestamp must still advance this
      // receiver's max timestamp. Otherwise the gap wait in getIdxOfReceiverWithNextMessage might
      // never expire.
      if (!newMessages.isEmpty()) {
        receiverList.addMessages(newMessages);
      } else {
        // no more messages now but we must change the max timestamp of the list
        receiverList.changeMaxTimestamp(maxTimestamp);
      }

    }
  }

  /**
   * Tries to return the next messages sent by the server. If we missed some message then we wait for a while
   * for the message to arrive via slower receiver.
   * If the message is still missing, we jump to the next message.
   * If all messages that follow seqId of {@code _nextSeqId} are already in the buffer of some receiver
   * then we return them.
   *
   * @return the next message in sequence, if it is available
   */
  public ResultMessageList peekNextMessages() {
    return peekOldest(true);
  }

  /**
   * Retrieve all messages (even those after a gap created by missing messages) in the buffer.
   * We don't wait anymore for messages which were never received.
   *
   * @return messages after purging the messages buffer
   */
  public ResultMessageList purge() {
    return peekOldest(false);
  }

  private ResultMessageList peekOldest(boolean waitForLaggingReceiversToFillGaps) {
    int idx = getIdxOfReceiverWithNextMessage(_nextSeqId, waitForLaggingReceiversToFillGaps);
    ResultMessageList result = peekOldestMessages(idx, waitForLaggingReceiversToFillGaps);

    long nextSeqId = result.getNextSeqId();
    if (nextSeqId >= 0) {
      // the messages list is non empty, therefore new next seqId must be changed
      _nextSeqId = nextSeqId;
    }

    return result;
  }

  /**
   * @return idx of receiver with next message or -1, if the list should be temporarily blocked
   */
  private int getIdxOfReceiverWithNextMessage(
      long nextMsgSeqId,
      boolean waitForLaggingReceiversToFillGaps) {

    // receiver with minimal seqId (potential message to be read next)
    long minSeqId = Long.MAX_VALUE;
    int minReceiverIdx = -1;
    boolean emptyReceiverExists = false;
    long maxTimestamp = -1;

    for (int i = 0; i < _receivers.length; ++i) {
      ReceiverMessageList receiverList = _receivers[i];
      long receiverMinSeqId = receiverList.getMinSeqId();
      if (receiverMinSeqId < 0) {
        emptyReceiverExists = true;
      } else {
        if (receiverMinSeqId < minSeqId) {
          minSeqId = receiverMinSeqId;
          minReceiverIdx = i;
        }
      }
      maxTimestamp = Math.max(maxTimestamp, receiverList.getMaxMessageTimestamp());
    }

    if (nextMsgSeqId < 0) { // == unitialized, so we will actually read some arbitrary first message
      return minReceiverIdx;
    }

    if (minSeqId <= nextMsgSeqId) {
      // get the remaining messages from this receiver - there is some potential expired gap
      return minReceiverIdx;
    }

    // No receiver holds nextMsgSeqId, so there is a gap. Wait only while some receiver is empty
    // and could still deliver it, and the newest seen timestamp is within _maxTimeDifference of
    // the last delivered one. With last delivered 1000 and limit 500, a max of 1300 waits but 1600
    // skips the gap.
    if (emptyReceiverExists && waitForLaggingReceiversToFillGaps) {
      if (maxTimestamp - _lastDeliveredMessageTimestamp <= _maxTimeDifference) {
        // we will wait, hopefully the other receiver will fill the gap soon
        return -1;
      }
    }
    // If every receiver is empty, this is still -1.
    return minReceiverIdx;
  }

  private ResultMessageList peekOldestMessages(int receiverIdx, boolean waitForLaggingReceiversToFillGaps) {
    ResultMessageList messageList = new ResultMessageList(_nextSeqId);
    if (receiverIdx < 0) {
      // the messages list is empty (maybe we wait for missing messages to come)
      return messageList;
    }

    int receiverWithOldestMessage = receiverIdx;
    long nextSeqId = -1;

    // Drain one continuous run, drop that range from every receiver, then continue with the
    // receiver holding the following seqId. Stop when none remains or the gap must be waited on.
    do {
      LinkedList<MessageWithSeqId> oldestMessages = _receivers[receiverWithOldestMessage].peekOldestContinuous();

      if (!oldestMessages.isEmpty()) {
        // A run of 5..7 gives 8.
        nextSeqId = oldestMessages.getLast().getSeqId() + 1; // nextSeqId is until now the seqId of the last message
        messageList.addMessages(oldestMessages);
        // Updated inside the loop so the next gap check measures against the newest delivered
        // timestamp.
        _lastDeliveredMessageTimestamp = messageList.getLatestTimestamp();
      }

      receiverWithOldestMessage =
          cleanReceiverBuffersAndFindReceiverWithNextMessage(nextSeqId, waitForLaggingReceiversToFillGaps);
    } while (receiverWithOldestMessage >= 0);

    _lastDeliveredMessageTimestamp = messageList.getLatestTimestamp();

    return messageList;
  }

  private int cleanReceiverBuffersAndFindReceiverWithNextMessage(long nextMessageSeqId,
      boolean waitForLaggingReceiversToFillGaps) {
    if (nextMessageSeqId < 0) {
      // empty seq id, we got empty list before, we've got nothing to look for
      return -1;
    }

    // remove old messages
    for (int i = 0; i < _receivers.length; ++i) {
      // Discards copies of already delivered messages that arrived through other receivers.
      _receivers[i].removeUpTo(nextMessageSeqId);
    }
    return getIdxOfReceiverWithNextMessage(nextMessageSeqId, waitForLaggingReceiversToFillGaps);
  }

  long getMinSeqIdOfReceiver(int idx) {
    return _receivers[idx].getMinSeqId();
  }

  /**
   * Outcome of one peek: payloads in seqId order, plus the seqId ranges that were skipped.
   */
  public static class ResultMessageList {

    private final List<byte[]> _messages = new LinkedList<byte[]>();

    private final List<Pair<Long, Long>> _gaps = new LinkedList<Pair<Long, Long>>();

    private long _nextSeqId;
    private long _latestTimestamp = -1;

    public ResultMessageList(long nextSeqId) {
      _nextSeqId = nextSeqId;
    }

    public void addMessages(LinkedList<MessageWithSeqId> messages) {
      if (messages.isEmpty()) {
        return;
      }

      long firstSeqId = messages.getFirst().getSeqId();
      // A gap is recorded only when a start is known, so the first delivery after -1 reports none.
      // With next 5 and first 8, the gap is (5, 7).
      if (_nextSeqId >= 0 && firstSeqId > _nextSeqId) {
        _gaps.add(new Pair<Long, Long>(_nextSeqId, firstSeqId - 1));
      }

      _nextSeqId = messages.getLast().getSeqId() + 1;

      for (MessageWithSeqId msg : messages) {
        // Empty payloads still advance the sequence but are not returned.
        if (msg.getMessage().length > 0) {
          _messages.add(msg.getMessage());
        }
        _latestTimestamp = Math.max(_latestTimestamp, msg.getTimestamp());
      }
    }

    public List<byte[]> getMessages() {
      return _messages;
    }

    /**
     * @return list of pairs "from - to" (missing messages sequence ids, both sides including)
     */
    public List<Pair<Long, Long>> getGaps() {
      return _gaps;
    }

    /**
     * @return number of messages which are not in {@code getMessages()} and are supposed to be there.
     * returns 0 if there are no missing messages.
     */
    public int getMissingMessageCount() {
      if (_gaps.isEmpty()) {
        return 0;
      }

      int total = 0;
      for (Pair<Long, Long> gap : _gaps) {
        // Both bounds are inclusive, so (5, 7) counts 3.
        total += gap.getSecond() - gap.getFirst() + 1;
      }
      return total;
    }

    public long getNextSeqId() {
      return _nextSeqId;
    }

    public long getLatestTimestamp() {
      return _latestTimestamp;
    }
  }
}
