/*
 * One stage in a chain of delayed resend threads. Each stage queues messages and waits until its
 * retransmit interval has passed since the message's creation time. It then forwards a copy with
 * an incremented retransmit number to the next stage, if there is one, and resends the message
 * itself. The creation time is carried unchanged down the chain, so each stage's interval is
 * measured from the original send, not from the previous resend. Subclasses supply the clock and
 * the send.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

abstract class RetransmitterThread extends Thread {

    /**
     * Unbounded, so addMessage never blocks the caller.
     */
    private final BlockingQueue<RetransmitMessage> _messages = new LinkedBlockingQueue<RetransmitMessage>();
    private final RetransmitterThread _nextThread;
    private final int _retransmitInterval;
    private final FastUdpMulticastStatistics _statistics;
    private final Logger _log;
    private volatile boolean _running = true;
    
    public RetransmitterThread(
            String transportName, 
            int retransmitInterval, 
            RetransmitterThread nextThread, 
            FastUdpMulticastStatistics statistics,
            Logger log) {
        super(transportName + ": Message Retransmitter Thread (+" + retransmitInterval + " ms.)");
        _log = log;
        _nextThread = nextThread;
        _retransmitInterval = retransmitInterval;
        _statistics = statistics;
    }

    public int getRetransmitInterval() {
        return _retransmitInterval;
    }

    public void run() {
        while (_running) {
            RetransmitMessage message = null;
            try {
                message = _messages.take();
                _statistics.addInMemoryWaitingRetransmitDatagrams(-1);
                // Example: with an interval of 200 ms, a message created at 1000 and taken at 1050
                // waits 150 ms. A message already older than the interval is resent at once.
                long delay = _retransmitInterval - (currentTime() - message.getCreatedTime());
                if (delay > 0) {
                    sleep(delay);
                }
            } catch (InterruptedException ignore) {
            }
            if (message != null) {
                // Forwarding happens before the send, so a failing send here does not stop the
                // later stages.
                if (_nextThread != null) {
                    //transfer message to the next retransmitter thread unconditionally 
                    _nextThread.addMessage(message.withIncRetransmitId()); 
                }
                try{
                    _log.trace("ReSend: {} {}", message.getMessage().getSenderUuid(), message.getMessage().getSeqNo());
                    send(message.getMessage());
                } catch (Throwable e) {
                    if (_running) {
                        _statistics.error("Failed to retransmit message", e);
                        _log.error("Failed to retransmit message", e);
                    }
                }
            }
        }
    }

    protected abstract void send(FastUdpMessage message) throws IOException;

    protected abstract long currentTime();

    public void addMessage(RetransmitMessage message) {
        // The counter goes up before the message is queued and comes down when run takes it.
        _statistics.addInMemoryWaitingRetransmitDatagrams(+1);
        _messages.add(message);
    }

    public void stopThread() {
        _running = false;
        interrupt();
        int stopThreadTimeout = 30;
        try {
            join(stopThreadTimeout * 1000);
        } catch (InterruptedException e) {
            _log.warn("Thread was interrupted", e);
        }
        if (isAlive()) {
            _log.warn("Retransmitter thread did not stop after {} seconds", stopThreadTimeout);
        }
    }

    public static class RetransmitMessage {
        private final long _createdTime;
        private final FastUdpMessage _message;

        public RetransmitMessage(long createdTime, FastUdpMessage message) {
            _createdTime = createdTime;
            _message = message;
        }

        public RetransmitMessage withIncRetransmitId() {
            // Keeps the original creation time so later stages measure their interval from the
            // first send.
            return new RetransmitMessage(_createdTime, _message.withIncRetransmitId());
        }

        private long getCreatedTime() {
            return _createdTime;
        }

        public FastUdpMessage getMessage() {
            return _message;
        }
    }

}
