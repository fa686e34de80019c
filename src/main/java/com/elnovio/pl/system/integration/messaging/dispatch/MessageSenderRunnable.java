/*
 * Sends one message for a MessageWriter, retrying until the send succeeds or the writer is shut
 * down, suspended or loses its lease. Each failed send raises a retry count: the first failure
 * reads the destination's initial interval and calls startRetry, later ones multiply the interval
 * by the backoff multiplier, and once the count passes the maximum the writer finishes the retry
 * and suspends the destination. factory wraps the sender in a profiling runnable and an adapter so
 * executors that accept Runnable can run it.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.GWRunnable;

import org.slf4j.Logger;

public class MessageSenderRunnable implements Runnable, GWRunnable {
  private static final Logger log = LoggerCategory.MESSAGING;
  private static final String ENTRY_POINT_ATTRIBUTE = "EntryPoint";

  private final MessageWriter _messageWriter;
  private final long _messageId;
  // Retry state of the message currently being sent.
  private volatile boolean _awaitingRetry = false;
  /**
   * Zero means no failed attempt yet; isRetry derives from it.
   */
  private volatile int _retryCount = 0;
  /**
   * Holds no meaningful value until the first failure sets it; the trace log reports it in
   * milliseconds.
   */
  private volatile long _retryInterval;

  /**
   * The destination ID is put into the profiler label so profiled runs can be told apart by
   * destination.
   */
  public static Runnable factory(MessageWriter messageWriter, long messageId) {
    return new GWRunnableAdapter(
        Profiler.createPotentiallyProfiledRunnable(ProfilerTag.MESSAGE_WRITER, "DestinationID = " + messageWriter.getDestinationID(),
            new MessageSenderRunnable(messageWriter, messageId)));
  }

  /**
   * A shim class that allows a GWRunnable to be passed to provisions (such as executors) that accept Runnable.
   */
  private static class GWRunnableAdapter implements Runnable  {
    private final GWRunnable _msr;

    GWRunnableAdapter(GWRunnable msr) {
      _msr = msr;
    }

    @Override
    public void run() {
      try {
        _msr.run();
      } catch(Exception e) {
        // Exceptions are ignored.
      }
    }
  }

  public MessageSenderRunnable(MessageWriter messageWriter, long messageId) {
    _messageWriter = messageWriter;
    _messageId = messageId;
  }

  // ==============================================================================
  // Runnable implementation
  // ==============================================================================
  @Override
  public void run() {
    try (ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MESSAGE_WRITER)) {
      profilerFrame.setPropertyValue(ENTRY_POINT_ATTRIBUTE, "DestinationID = " + _messageWriter.getDestinationID());

      // Checked once here so nothing is logged or sent for a writer that cannot send; send repeats
      // the same checks before every attempt.
      if (!_messageWriter.isShutdown() && !_messageWriter.isSuspended() && _messageWriter.isLeaseValid()) {
        log.debug("MW.MessageSenderRunnable.run (dest {}): Entering run() for messageId {}",
            _messageWriter.getDestinationID(), _messageId);
        send(_messageId);
        log.debug("MW.MessageSenderRunnable.run (dest {}): Exiting run() for messageId {}",
            _messageWriter.getDestinationID(), _messageId);
      }
    }

  }

  private boolean isRetry() {
    return _retryCount != 0;
  }

  private void send(long messageId) {
    // The loop body is empty because any wait between attempts happens inside trySendMessage
    // through waitForRetry.
    while (!_messageWriter.isShutdown()
        && !_messageWriter.isSuspended()
        && _messageWriter.isLeaseValid()
        && !trySendMessage(messageId)) {
      // do nothing
    }

    // Runs on every exit, including shutdown, suspension or a lost lease, so a retry begun with
    // startRetry is always closed with finishRetry.
    resetRetryStatus();
  }

  private boolean trySendMessage(long messageId) {
    try {
      // isRetry is true after at least one failed attempt, so the writer can tell a resend from a
      // first send.
      _messageWriter.sendNextMessage(messageId, isRetry());
      resetRetryStatus();
      return true;
    }
    catch (Throwable e) {
      log.error("Exception in MessageSenderRunnable", e);
      // With the lease lost, no retry bookkeeping or wait happens; false is returned and the lease
      // check in send ends the loop.
      if (_messageWriter.isLeaseValid()) {
        setRetryStatus();
        if (_awaitingRetry) {
          waitForRetry();
        }
        else {
          // there's no point in retrying - the retry limit's been hit, so we'll suspend.
          _messageWriter.suspendDestination();
        }
      }
      return false;
    }
  }

  /**
   * With max retries 3, initial interval 1000 and multiplier 2, failures one to three wait 1000,
   * 2000 and 4000; the fourth exceeds the limit, so awaitingRetry becomes false and the caller
   * suspends the destination.
   */
  private void setRetryStatus() {
    DestinationConfig destConfig = _messageWriter.getDestinationConfig();
    log.trace("MW.SenderThread.setRetryStatus: Start");
    _retryCount++;
    log.trace("MW.SenderThread,setRetryStatus: retry count is now: " + _retryCount);
    if (_retryCount > destConfig.getMaxRetries()) {
      log.warn("MessageWriter retries exceeded: suspending in error status.");
      _awaitingRetry = false;
      // Clearing _awaitingRetry next keeps resetRetryStatus from calling finishRetry a second
      // time.
      _messageWriter.finishRetry();
    }
    else {
      _awaitingRetry = true;
      if (_retryCount > 1) {
        _retryInterval *= destConfig.getRetryBackoffMultiplier();
      }
      else {
        _retryInterval = destConfig.getInitialRetryInterval();
        _messageWriter.startRetry();
      }
      log.trace("MW.SenderThread.setRetryStatus: retrying message send in " + _retryInterval + " millis.");
    }
  }

  private void waitForRetry() {
    log.trace("MW.SenderThread.waitForRetry: Entering synch for retry wait.");
    // A zero or negative interval skips the wait, so the next attempt starts at once.
    if (_retryInterval > 0) {
      log.trace("MW.SenderThread.waitForRetry: Beginning retry wait.");
      _messageWriter.waitForRetry(_retryInterval);
    }

    log.trace("MW.SenderThread.waitForRetry: Exiting synch for retry wait.");
  }

  /**
   * Calls finishRetry only while a retry begun with startRetry is still open, then clears the
   * count so isRetry turns false.
   */
  private void resetRetryStatus() {
    log.trace("MW.SenderThread.resetRetryStatus: Resetting retry status.");
    if (_awaitingRetry) {
      _messageWriter.finishRetry();
    }
    _awaitingRetry = false;
    _retryCount = 0;
  }
}
