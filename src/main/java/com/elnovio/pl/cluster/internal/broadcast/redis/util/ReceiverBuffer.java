/*
 * Keeps one reordering buffer per sender UUID, filled by several numbered receivers, and passes
 * each sender's payloads to the message processor in sequence order. messagesReceived finds or
 * creates the sender's state while holding the map lock. It then locks that state to add the
 * batch, take whatever is deliverable, report gap sizes to the listener and hand the payloads on.
 * cleanup works in two phases: a sender idle for too long is marked empty and purged, so
 * everything it has buffered is delivered despite gaps, and a later call removes it once it has
 * stayed empty for the clean interval.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis.util;

import com.elnovio.pl.cluster.internal.broadcast.MessageProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ReceiverBuffer {

  private final int _serversCnt;
  private final int _maxTimeDifference;
  private final int _cleanInterval;

  private final Listener _listener;

  private final Map<UUID, ReceivingState> _senders = new HashMap<UUID, ReceivingState>();
  private final MessageProcessor<UUID> _messageProcessor;

  public ReceiverBuffer(MessageProcessor<UUID> messageProcessor, Listener listener, int serversCnt, int maxTimeDifference, int cleanInterval) {
    _serversCnt = serversCnt;
    _maxTimeDifference = maxTimeDifference;
    _cleanInterval = cleanInterval;
    _messageProcessor = messageProcessor;
    _listener = listener;
  }

  public void messagesReceived(int receiverIdx, UUID sender, List<MessageWithSeqId> messages, long currentTs) {
    ReceivingState senderBuffer;
    synchronized (_senders) {
      senderBuffer = _senders.get(sender);
      if (senderBuffer == null) {
        // serversCnt sets how many receiver lists the buffer holds, so receiverIdx must lie in [0,
        // serversCnt). Seeding the state with currentTs keeps a new sender from looking idle to
        // cleanup.
        senderBuffer = new ReceivingState(new IncomingMessageMultiList(_serversCnt, _maxTimeDifference), currentTs);
        _senders.put(sender, senderBuffer);
      }
    }

    // The map lock is released before this point so other senders are not blocked. Holding the
    // state lock through processing keeps this method's batches for one sender reaching the
    // processor in order.
    synchronized (senderBuffer) {
      IncomingMessageMultiList.ResultMessageList toProcess =
          senderBuffer.addMessages(receiverIdx, messages, currentTs);

      // The count is the total width of all gaps, so gap 5..7 gives 3.
      if (toProcess.getMissingMessageCount() > 0) {
        _listener.missingMessages(sender, toProcess.getMissingMessageCount());
      }
      _messageProcessor.process(sender, toProcess.getMessages());
    }
  }

  /**
   * @return number of deleted sender buffers
   */
  public int cleanup(long currentTs) {
    Map<UUID, ReceivingState> sendersToPurge = new HashMap<UUID, ReceivingState>();

    int deletedBuffers;
    synchronized (_senders) {
      Set<UUID> emptySendersToDelete = new HashSet<UUID>();
      for (Map.Entry<UUID,ReceivingState> entry : _senders.entrySet()) {
        ReceivingState sender = entry.getValue();
        UUID uuid = entry.getKey();

        long emptySince = sender.getEmptySince();
        // emptySince stays -1 until a sender is marked and is reset to -1 by every new batch. A
        // sender that receives again after being marked is therefore not deleted.
        if (emptySince > 0) { //empty
          if (currentTs - emptySince >= _cleanInterval) {
            emptySendersToDelete.add(uuid);
          }
        } else {
          // purge the sender if nothing was received for five times {_maxTimeDifference}
          if (currentTs - sender.getLastMessageReceivedTimestamp() >= 5 * _maxTimeDifference) {
            // Marking lets purgeMessages run and starts the clean-interval countdown; removal
            // waits for a later cleanup call.
            sender.setEmptySince(currentTs);
            sendersToPurge.put(uuid, sender);
          }
        }
      }

      for (UUID uuid : emptySendersToDelete) {
        _senders.remove(uuid);
      }

      deletedBuffers = emptySendersToDelete.size();
    }

    for (Map.Entry<UUID, ReceivingState> entry : sendersToPurge.entrySet()) {
      // Runs outside the map lock; null means a batch arrived after marking and cleared
      // emptySince, so nothing is purged.
      IncomingMessageMultiList.ResultMessageList toProcess = entry.getValue().purgeMessages();
      if (toProcess != null) {
        if (toProcess.getMissingMessageCount() > 0) {
          _listener.missingMessages(entry.getKey(), toProcess.getMissingMessageCount());
        }
        _messageProcessor.process(entry.getKey(), toProcess.getMessages());
      }
    }

    return deletedBuffers;
  }

  public static interface Listener {

    void missingMessages(UUID sender, int missingMessageCount);
  }

  private class ReceivingState {
    private final IncomingMessageMultiList _buffer;

    private long _lastMessageReceived = -1;
    private long _emptySince = -1;

    private ReceivingState(IncomingMessageMultiList buffer,
                           long lastReceivedTs) {
      _buffer = buffer;
      _lastMessageReceived = lastReceivedTs;
    }

    public synchronized IncomingMessageMultiList.ResultMessageList addMessages(
        int receiverIdx, List<MessageWithSeqId> messages, long receiverTs) {
      _lastMessageReceived = receiverTs;
      _emptySince = -1;

      _buffer.addMessages(receiverIdx, messages);
      return _buffer.peekNextMessages();
    }

    private synchronized long getEmptySince() {
      return _emptySince;
    }

    private synchronized long getLastMessageReceivedTimestamp() {
      return _lastMessageReceived;
    }

    public synchronized void setEmptySince(long emptySince) {
      _emptySince = emptySince;
    }

    public synchronized IncomingMessageMultiList.ResultMessageList purgeMessages() {
      if (_emptySince < 0) { // not empty to purge
        return null;
      }
      return _buffer.purge();
    }
  }
}
