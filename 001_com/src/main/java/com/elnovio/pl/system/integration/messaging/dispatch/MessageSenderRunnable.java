/*
 * Sends one message id for a message writer, retrying on failure until the send succeeds or the
 * writer reports shutdown or suspension. A failed attempt bumps a retry count taken from the
 * destination config and then either waits with a growing interval or, once the maximum retries is
 * passed, asks the writer to suspend the whole destination. The writer's retry counter is raised
 * once when a retry sequence begins and lowered once when it ends, so the writer can tell whether
 * any sender is retrying.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.util.GWRunnable;

public class MessageSenderRunnable implements GWRunnable {

  private MessageWriter messageWriter;

  /**
   * True while this runnable has counted itself into the writer's retry counter and still owes a
   * matching finishRetry.
   */
  private boolean _awaitingRetry = false;
  private int _retryCount = 0;
  /**
   * Current wait in milliseconds; set from the initial interval on the first failure and
   * multiplied on each later one.
   */
  private long _retryInterval;

  private Integer messageId = null;

  public MessageSenderRunnable(MessageWriter messageWriter, int messageId) {
    this.messageWriter = messageWriter;
    this.messageId = messageId;
  }

  public void run() throws Exception {
    assert(messageId != null);
    
    // Checked once before any work; the loop in send re-checks on every attempt.
    if(!messageWriter.isShutdown() && !messageWriter.isSuspended() ) {
      LoggerCategory.MESSAGING.debug("MW.MessageSenderRunnable.run: Entering run()");
      send(messageId);
      LoggerCategory.MESSAGING.debug("MW.MessageSenderRunnable.run: Exiting run()");
    }
  }

  private void send(int messageId) {
    // Each failed attempt has already waited or suspended inside trySendMessage, so this loop does
    // not spin without pause unless the wait interval is zero or negative.
    while (!messageWriter.isShutdown() && !messageWriter.isSuspended() && !trySendMessage(messageId)){
      //loop until you succeed or get shutdown/suspended signal
    }
    // Releases the writer's retry counter if the loop ended on shutdown or suspension while still
    // in a retry sequence.
    resetRetryStatus();
  }  

  private boolean trySendMessage(int messageId){
    try {
      messageWriter.sendNextMessage(messageId);
      resetRetryStatus();
      return true;
    } catch (Throwable t) {
      LoggerCategory.MESSAGING.error("Exception in MessageSenderRunnable", t);

      // Updates the count first, because that count decides whether to wait or suspend.
      setRetryStatus();
      if (_awaitingRetry) {
        waitForRetry();
      } else {
        messageWriter.suspendDestination();
      }
      return false;
    }

  }
  
  private void setRetryStatus() {

    DestinationConfig destConfig = messageWriter.getDestinationConfig();

    LoggerCategory.MESSAGING.trace("MW.SenderThread.setRetryStatus: Start");
    
    _retryCount++;
    LoggerCategory.MESSAGING.trace("MW.SenderThread,setRetryStatus: retry count is now: " + _retryCount);

    // Example with initial interval 1000, multiplier 2 and max retries 3: failures one to three
    // wait 1000, 2000 and 4000 ms, and the fourth clears the flag and releases the counter.
    if (_retryCount > destConfig.getMaxRetries()) {
      LoggerCategory.MESSAGING.warn("MessageWriter retries exceeded: suspending in error status.");
      _awaitingRetry = false;
      messageWriter.finishRetry();
    } else {
      _awaitingRetry = true;
      if (_retryCount > 1) {
        _retryInterval *= (long) destConfig.getRetryBackoffMultiplier();
      } else {
        _retryInterval = destConfig.getInitialRetryInterval();
        // Only the first failure of a sequence raises the writer's counter, so one sequence adds
        // exactly one.
        messageWriter.startRetry();
      }
      LoggerCategory.MESSAGING.trace("MW.SenderThread.setRetryStatus: retrying message send in " + _retryInterval + " millis.");
    }
  }

  private void waitForRetry() {
    LoggerCategory.MESSAGING.trace("MW.SenderThread.waitForRetry: Entering synch for retry wait.");
    // A zero or negative interval skips the wait and retries at once.
    if (_retryInterval > 0) {
      LoggerCategory.MESSAGING.trace("MW.SenderThread.waitForRetry: Beginning retry wait.");
      messageWriter.waitForRetry(_retryInterval);
    }
    LoggerCategory.MESSAGING.trace("MW.SenderThread.waitForRetry: Exiting synch for retry wait.");
  }

  private void resetRetryStatus() {
    LoggerCategory.MESSAGING.trace("MW.SenderThread.resetRetryStatus: Resetting retry status.");
    // Lowers the writer's counter only if this runnable raised it, which keeps raises and releases
    // paired.
    if (_awaitingRetry) {
      messageWriter.finishRetry();
    }
    _awaitingRetry = false;
    _retryCount = 0;
  }
}
