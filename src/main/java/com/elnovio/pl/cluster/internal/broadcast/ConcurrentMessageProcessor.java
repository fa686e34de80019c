/*
 * Hands inbound message lists to a fixed-size thread pool, so different senders are handled in
 * parallel while each sender's messages reach the callback one after another in arrival order. A
 * sender counts as busy while it owns a scheduled or running task. Lists that arrive meanwhile are
 * parked per sender. When a task ends, every sender with parked messages and no task is claimed
 * and scheduled. One lock guards the parked map and the busy set, and scheduling and callbacks run
 * outside it.
 */
package com.elnovio.pl.cluster.internal.broadcast;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import gw.plugin.cluster.ClusterBroadcastTransportCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class ConcurrentMessageProcessor<T> implements MessageProcessor<T> {

  protected final Logger _log;

  private final ThreadPoolExecutor _threadPool;

  private final ClusterBroadcastTransportCallback _callback;

  private final Listener<T> _listener;

  private final Object _lock = new Object();

  /**
   * Messages parked per sender while that sender has a task, or after its task could not be
   * scheduled; oldest first.
   */
  private final Map<T, LinkedList<byte[]>> _messages = new HashMap<T, LinkedList<byte[]>>();

  /**
   * Senders that currently own a scheduled or running task, so there is at most one task per
   * sender.
   */
  private final Set<T> _processingSenders = new HashSet<T>();

  private volatile boolean _running = true;


  public ConcurrentMessageProcessor(String transportName, ClusterBroadcastTransportCallback callback, int threads, Listener<T> listener, Logger logger, int workQueueCapacity) {
    _log = logger;
    _callback = callback;
    _listener = listener;

    ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(transportName + ": Message Handler Thread-%s").build();
    // Core and maximum size are equal, so the pool stays at threads workers. The queue is bounded,
    // and AbortPolicy makes execute throw RejectedExecutionException once workQueueCapacity tasks
    // are waiting.
    _threadPool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(workQueueCapacity), threadFactory, new ThreadPoolExecutor.AbortPolicy());
  }

  @Override
  public void process(T senderId, List<byte[]> messages) {
    if (messages.isEmpty() || !_running) {
      return;
    }

    // The copy becomes the task's own list and may be merged with parked messages, leaving the
    // caller's list untouched.
    LinkedList<byte[]> messagesToProcess = new LinkedList<byte[]>(messages);
    _listener.inboundMessagesQueued(senderId, messagesToProcess.size());

    synchronized (_lock) {
      // only one worker per sender at a time, so messages of a sender stay in order
      if (_processingSenders.contains(senderId)) {
        queueMessages(senderId, messagesToProcess);

        return;
      }

      // Messages left parked by a failed scheduling attempt are older, so the new ones go after
      // them.
      LinkedList<byte[]> currentlyQueuedMessages = _messages.remove(senderId);
      if (currentlyQueuedMessages != null) {
        currentlyQueuedMessages.addAll(messagesToProcess);
        messagesToProcess = currentlyQueuedMessages;
      }

      _processingSenders.add(senderId);
    }

    // Scheduling happens outside the lock; the sender is already marked busy, so concurrent calls
    // for it only park their messages.
    tryScheduleMessageHandlerTask(senderId, messagesToProcess);
  }

  public void stop() {
    _running = false;
    _threadPool.shutdown();
    try {
      int stopPoolTimeout = 30;
      if (!_threadPool.awaitTermination(stopPoolTimeout, TimeUnit.SECONDS)) {
        _log.warn("Thread pool did not stop after {} seconds.", stopPoolTimeout);
      }
    } catch (InterruptedException ex) {
      _log.warn("Thread was interrupted", ex);
    }

    synchronized (_lock) {
      _messages.clear();
    }
  }

  /**
   * On any failure the messages are handed back and the sender released, so the next process call
   * or task completion can pick them up again.
   */
  private void tryScheduleMessageHandlerTask(T senderId, LinkedList<byte[]> messages) {
    try {
      _threadPool.execute(new MessageHandlerTask(senderId, messages));
    } catch (Throwable ex) {
      taskSchedulingFailed(senderId, messages);
      if (RejectedExecutionException.class.isInstance(ex)) {
        _log.trace("Thread pool is saturated.");
      } else {
        _log.error("Unexpected runtime exception.", ex);
      }
    }
  }

  /**
   * Releases the finished sender, then claims all senders that have parked messages but no task,
   * including ones whose scheduling failed earlier. For example, if A finishes while B has parked
   * messages and no task, both A's and B's queues are scheduled. Nothing is rescheduled once
   * stopped.
   */
  private void taskCompleted(T senderId) {
    if (!_running) {
      return;
    }

    Map<T, LinkedList<byte[]>> messagesEligibleForProcessing = new HashMap<T, LinkedList<byte[]>>();
    synchronized (_lock) {
      _processingSenders.remove(senderId);

      Set<T> sendersWithoutWorkers = new HashSet<T>(_messages.keySet());
      sendersWithoutWorkers.removeAll(_processingSenders);

      _processingSenders.addAll(sendersWithoutWorkers);

      for (T senderToProcess : sendersWithoutWorkers) {
        messagesEligibleForProcessing.put(senderToProcess, _messages.remove(senderToProcess));
      }
    }

    for (Map.Entry<T, LinkedList<byte[]>> toProcess : messagesEligibleForProcessing.entrySet()) {
      tryScheduleMessageHandlerTask(toProcess.getKey(), toProcess.getValue());
    }
  }

  private void queueMessages(T senderId, LinkedList<byte[]> messages) {
    LinkedList<byte[]> currentMessages = _messages.get(senderId);
    if (currentMessages == null) {
      currentMessages = new LinkedList<byte[]>();
      _messages.put(senderId, currentMessages);
    }

    currentMessages.addAll(messages);
  }

  private void taskSchedulingFailed(T senderId, LinkedList<byte[]> messages) {
    // put the messages back in front of anything queued meanwhile, to be retried later
    synchronized (_lock) {
      _processingSenders.remove(senderId);

      List<byte[]> currentMessages = _messages.get(senderId);
      if (currentMessages != null) {
        // The returned batch is older than anything parked meanwhile, so it stays in front: for
        // batch [m1, m2] and parked [m3], the sender ends with [m1, m2, m3].
        messages.addAll(currentMessages);
      }
      _messages.put(senderId, messages);
    }
  }

  private class MessageHandlerTask implements Runnable {

    private final T _senderId;

    private final List<byte[]> _messages;

    public MessageHandlerTask(T senderId, List<byte[]> messages) {
      _senderId = senderId;
      _messages = messages;
    }

    @Override
    public void run() {
      try {
        _listener.startedProcessingInboundMessages(_senderId, _messages.size());

        // Stops between messages once stopped. A failing callback is logged and the loop moves on
        // to the next message.
        for (byte[] message : _messages) {
          if (!_running) {
            return;
          }
          try {
            _callback.receive(message);
          } catch (Throwable ex) {
            _log.error("Could not handle message.", ex);
          }
        }
      } finally {
        // Runs even when the loop exits early or throws, so the sender is always released before
        // the listener hears of completion.
        taskCompleted(_senderId);

        _listener.finishedProcessingInboundMessages(_senderId, _messages.size());
      }
    }

  }

  /**
   * Per-sender progress hooks. The queued count covers only the newly arrived list, while the
   * started and finished counts cover the whole batch the task handles.
   */
  public interface Listener<T> {
    void startedProcessingInboundMessages(T senderId, int messageCount);

    void finishedProcessingInboundMessages(T senderId, int messageCount);

    void inboundMessagesQueued(T senderId, int messageCount);
  }

  ThreadPoolExecutor getThreadPool() {
    return _threadPool;
  }

  boolean isRunning() {
    return _running;
  }

  Listener getListener() {
    return _listener;
  }
}
