/*
 * Runs one loop that receives multicast datagrams and decodes them with the configured salt. It
 * drops repeats by per-sender sequence number, reassembles multi-part messages and hands each
 * complete non-empty payload to the transport callback on a bounded worker pool. Per-sender state
 * sits in a map that the loop reads and updates. It holds received sequence numbers with their
 * arrival times, partial messages by message id, and per-node statistics registered in the shared
 * statistics object. The same loop periodically purges old entries and drops senders that have
 * stayed empty long enough. Subclasses supply the clock and the datagram source. stopThread ends
 * the loop first and then the pool.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterChannelCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;

abstract class ReaderThread extends Thread {

    private final ExecutorService _threadPool;
    /**
     * Keyed by sender UUID. An entry is created on a sender's first datagram and removed by
     * cleanup.
     */
    private final Map<UUID, ReceivedMessagesInfo> _messages = new HashMap<UUID, ReceivedMessagesInfo>();
    private final FastUdpMulticastConfiguration _configuration;
    private final FastUdpMulticastStatistics _statistics;
    private final ClusterBroadcastTransportCallback _callback;
    private final Logger _log;
    private final UUID _thisServerUuid;
    /**
     * Cleared by stopThread; it is volatile so the loop sees the change.
     */
    private volatile boolean _running = true;

    public ReaderThread(
        String transportName,
        FastUdpMulticastConfiguration configuration,
        FastUdpMulticastStatistics statistics,
        ClusterBroadcastTransportCallback callback,
        Logger log, 
        UUID thisServerUuid) {
        super(transportName + ": Message Reader Thread");
        _log = log;
        _configuration = configuration;
        _statistics = statistics;
        _callback = callback;
        _thisServerUuid = thisServerUuid;
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat(transportName + ": Message Handler Thread-%s")
                .build();
        // The pool has a fixed size and a bounded queue. When every worker is busy and the queue
        // is full, CallerRunsPolicy runs the callback on this reader thread, which pauses
        // receiving instead of dropping the message. For example, with 4 workers and a capacity of
        // 100, a task submitted while 4 run and 100 wait executes inline.
        _threadPool = new ThreadPoolExecutor(_configuration.getReceiverPoolSize(), _configuration.getReceiverPoolSize(),
            0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(_configuration.getReceiverQueueCapacity()),
            threadFactory,
            new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public void run() {
        // One packet buffer, sized to the maximum message size, is reused for every receive.
        DatagramPacket datagramPacket = new DatagramPacket(
                new byte[_configuration.getMaxMessageSize()],
                _configuration.getMaxMessageSize());
        //we start with zero to ensure that the first iteration will trigger the cleanup
        long lastCleanupTime = 0; 
        while (_running) {
            try {
                // A false return still reaches the cleanup check below, so purging happens even
                // when the network is idle.
                boolean newDatagram = receive(datagramPacket);
                long currentTime = currentTime();
                if (newDatagram) {
                    handleDatagram(datagramPacket, currentTime);
                }
                if (currentTime - lastCleanupTime > _configuration.getOldMessagesDeleteInterval()) {
                    cleanup(currentTime);
                    lastCleanupTime = currentTime;
                }
            } catch (Throwable e) {
                // A failure on one datagram is counted and logged but does not end the loop. Once
                // stopThread has cleared the flag, errors caused by shutting down are not
                // reported.
                if (_running) {
                    _statistics.error("Could not handle message", e);
                    _log.error("Could not handle message", e);
                }
            }
        }
    }

    protected abstract long currentTime();

    protected abstract boolean receive(DatagramPacket datagramPacket) throws IOException;
    
    protected Map<UUID, ReceivedMessagesInfo> getMessages(){
        return _messages;
    }

    private void handleDatagram(DatagramPacket datagramPacket, long currentTime) throws IOException {
        FastUdpMessage message = FastUdpMessage.fromBytes(
            _configuration.getMessageSalt(),
            datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getLength());
        UUID senderUuid = message.getSenderUuid();
        // The node's own datagrams are still processed but do not refresh the last-received time.
        // This way the watcher's silence check measures only traffic from other members.
        if (!_thisServerUuid.equals(senderUuid)) {
            _statistics.setLastTimeDatagramReceived(currentTime);
        }
        final byte[] payload = getMessagesInfo(senderUuid).handleMessage(message, currentTime);
        // null means either a duplicate or a multi-part message that is not yet complete, so there
        // is nothing to deliver.
        if (payload == null) {
            return;
        }
        _statistics.messageReceived(payload.length);
        // Zero-length payloads are counted as received but are never handed to the callback.
        if (payload.length > 0) {
            _statistics.queueInboundMessage();
            // Stays false if execute throws. The finally block then counts the failure, and the
            // exception goes on to the loop's handler.
            boolean queued = false;
            try {
                _threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The start and finish counters bracket the callback, so the in-progress
                        // figure stays balanced even when the callback throws.
                        _statistics.startedProcessingInboundMessage();
                        try {
                            _callback.receive(payload);
                        } catch (Throwable e) {
                            _log.error("Could not handle message.", e);
                        } finally {
                            _statistics.finishedProcessingInboundMessage();
                        }
                    }
                });
                queued = true; 
            } finally {
                if (! queued) {
                    _statistics.failToQueueInboundMessage();
                }
            }
        }
    }

    /**
     * Works at two levels. Each sender's info first drops entries received before the cutoff. Then
     * senders that have stayed empty past the node statistics keep period are removed and their
     * node statistics are unregistered. Keys are collected during iteration and removed
     * afterwards, so the map is not modified while it is being iterated. Example: with currentTime
     * 100000 and a keep period of 60000, the cutoff is 40000, and entries received before 40000
     * are purged.
     */
    protected void cleanup(long currentTime) {
        final long cutoffTime = currentTime - _configuration.getMessageKeepPeriod();
        List<UUID> keysToRemove = new ArrayList<UUID>(); 
        for (Map.Entry<UUID, ReceivedMessagesInfo> kv : _messages.entrySet()) {
            ReceivedMessagesInfo info = kv.getValue();
            info.cleanup(currentTime, cutoffTime);
            if (info.canBeRemoved(currentTime)) {
                keysToRemove.add(kv.getKey());
                info.delete();
            }
        }
        _messages.keySet().removeAll(keysToRemove);
    }

    private ReceivedMessagesInfo getMessagesInfo(UUID senderUuid) {
        ReceivedMessagesInfo info = _messages.get(senderUuid);
        // A sender's state is created on its first datagram, which also registers its node
        // statistics.
        if (info == null) {
            info = new ReceivedMessagesInfo(senderUuid);
            _messages.put(senderUuid, info);
        }
        return info;
    }

    public void stopThread() {
        // Sets the flag and interrupts before joining so the loop can notice the stop. It waits up
        // to 30 s for the loop, then shuts the pool down and waits up to 30 s more. Tasks already
        // queued still run after shutdown. A timeout is only logged, so this method returns even
        // if threads are still running.
        _running = false;
        interrupt();
        final int stopThreadTimeout = 30;
        try {
            join(stopThreadTimeout * 1000);
        } catch (InterruptedException e) {
            _log.warn("Thread was interrupted", e);
        }
        if (isAlive()) {
            _log.warn("Retransmitter thread did not stop after {} seconds", stopThreadTimeout);
        }
        _threadPool.shutdown();
        try {
            if (!_threadPool.awaitTermination(stopThreadTimeout, TimeUnit.SECONDS)) {
                _log.warn("Thread pool did not stop after {} seconds.", stopThreadTimeout);
            }
        } catch (InterruptedException e) {
            _log.warn("Thread was interrupted", e);
        }
    }

    protected ClusterChannelCallback getCallback() {
        return _callback;
    }

    /**
     * Deduplication and reassembly state for one sender. _becameEmptyTime is Long.MAX_VALUE while
     * the info holds anything, which keeps canBeRemoved false. It is set to the cleanup time once
     * cleanup leaves both maps empty.
     */
    protected class ReceivedMessagesInfo {

        private final UUID _uuid;
        private final Map<Long, DividedMessage> _incompleteMessages = new LinkedHashMap<Long, DividedMessage>();
        private final Map<Long, MessageInfo> _receivedMessages = new LinkedHashMap<Long, MessageInfo>();
        private final FastUdpMulticastStatistics.NodeStatistics _nodeStatistics = new FastUdpMulticastStatistics.NodeStatistics();
        private long _becameEmptyTime = Long.MAX_VALUE;

        public ReceivedMessagesInfo(UUID uuid) {
            _uuid = uuid;
            // Registers this sender's node statistics on construction; delete unregisters them
            // when cleanup drops the sender.
            _statistics.getNodeStatistics().put(_uuid, new AtomicReference<FastUdpMulticastStatistics.NodeStatistics>(_nodeStatistics));
        }

        public void delete() {
            _statistics.getNodeStatistics().remove(_uuid);
        }

        public byte[] handleMessage(FastUdpMessage message, long currentTime) {
            // Duplicates are detected by sequence number alone, and only while that entry is still
            // kept. Once cleanup has purged it, the same sequence number is accepted again.
            if (_receivedMessages.containsKey(message.getSeqNo())) {
                // ignore the message as we have already handled it
                _log.trace("Ignore: {} {}", message.getSenderUuid(), message.getSeqNo());
                return null;
            }

            _log.trace("Handle: {} {}", message.getSenderUuid(), message.getSeqNo());
            // Every accepted datagram is recorded under its sequence number, including each part
            // of a multi-part message, and this marks the sender as non-empty again.
            _receivedMessages.put(message.getSeqNo(), new MessageInfo(message, currentTime));
            _becameEmptyTime = Long.MAX_VALUE;
            _statistics.addInMemoryReceivedDatagrams(+1);
            updateSenderStatistics(message);
            if (message.getTotalParts() > 1) {
                return handleDividedMessage(message, currentTime);
            } else {
                return message.getPayload();
            }
        }

        private void updateSenderStatistics(FastUdpMessage message) {
            _statistics.datagramHandled();
            // The server id is fetched from the callback on demand and fetched again on later
            // datagrams while it is still null.
            if (_nodeStatistics.getServerId() == null) {
                _nodeStatistics.setServerId(_callback.getServerId(_uuid));
            }
            _nodeStatistics.datagramHandled(message);
        }

        private byte[] handleDividedMessage(FastUdpMessage message, long currentTime) {
            // Parts are grouped by message id, and the first part to arrive creates the entry.
            // Example: with totalParts 3 and parts arriving as 2, 0, 1, null is returned twice.
            // The third arrival removes the entry and returns the parts joined in index order.
            DividedMessage dividedMessage = _incompleteMessages.get(message.getMessageId());
            if (dividedMessage == null) {
                dividedMessage = new DividedMessage(message, currentTime);
                _incompleteMessages.put(message.getMessageId(), dividedMessage);
                _statistics.addInMemoryPartialReceivedMessages(+1);
            } else {
                dividedMessage.add(message);
            }
            if (dividedMessage.isComplete()) {
                _incompleteMessages.remove(message.getMessageId());
                _statistics.addInMemoryPartialReceivedMessages(-1);
                return dividedMessage.getCompletedMessage();
            }
            return null;
        }

        public void cleanup(long currentTime, long cutoffTime) {
            // An info that is already empty returns early and keeps its earlier _becameEmptyTime,
            // so the removal delay counts from when it first became empty.
            if (isEmpty()) {
                return;
            }
            
            List<Long> keysToRemove = new ArrayList<Long>();
            for (Map.Entry<Long, MessageInfo> kv : _receivedMessages.entrySet()) {
                MessageInfo info = kv.getValue();
                if (info.getReceivedTime() < cutoffTime) {
                    Long seqId = kv.getKey();
                    keysToRemove.add(seqId);
                    _nodeStatistics.datagramRemovedFromMemory(seqId, info.isFirstTransmit());
                }
            }
            _receivedMessages.keySet().removeAll(keysToRemove);
            // The in-memory counters go down by the number of entries actually purged. A partial
            // message older than the cutoff is discarded with its parts missing.
            _statistics.addInMemoryReceivedDatagrams(-keysToRemove.size());
            
            keysToRemove.clear();
            for (Map.Entry<Long, DividedMessage> kv : _incompleteMessages.entrySet()) {
                if (kv.getValue().getCreatedTime() < cutoffTime) {
                    keysToRemove.add(kv.getKey());
                }
            }
            _incompleteMessages.keySet().removeAll(keysToRemove);
            _statistics.addInMemoryPartialReceivedMessages(-keysToRemove.size());
            
            // Recomputed after purging: if the info is empty now, the removal clock starts at this
            // cleanup.
            _becameEmptyTime = isEmpty() ? currentTime : Long.MAX_VALUE;
        }

        public boolean isEmpty() {
            return _receivedMessages.isEmpty() && _incompleteMessages.isEmpty();
        }

        public boolean canBeRemoved(long currentTime) {
            // Example: with a keep period of 300000 and emptiness recorded at 1000000, the info
            // becomes removable only once currentTime exceeds 1300000.
            return (currentTime - _configuration.getNodeStatisticsKeepPeriod() > _becameEmptyTime);
        }

    }

    /**
     * The arrival time drives cleanup, and a retransmit number of 0 marks a first transmission for
     * the node statistics.
     */
    private static class MessageInfo {
        private final long _receivedTime;
        private final byte _retransmitNo;

        public MessageInfo(FastUdpMessage message, long currentTime)  {
            _receivedTime = currentTime;
            _retransmitNo = message.getRetransmitNo();
        }
        
        public boolean isFirstTransmit(){
            return _retransmitNo == 0;
        }

        public long getReceivedTime() {
            return _receivedTime;
        }
    }

    /**
     * Collects part payloads by index until every index from 0 to totalParts-1 is filled.
     */
    private static class DividedMessage {
        private final long _createdTime;
        private final int _totalParts;
        private final Map<Integer, byte[]> _receivedPartsPayload = new HashMap<Integer, byte[]>();
        private int _receivedParts;

        public DividedMessage(FastUdpMessage firstMessage, long currentTime) {
            if (firstMessage.getTotalParts() <= 1) {
                throw new IllegalArgumentException("Divided message is expected");
            }
            _totalParts = firstMessage.getTotalParts();
            _createdTime = currentTime;
            add(firstMessage);
        }

        public long getCreatedTime() {
            return _createdTime;
        }

        public void add(FastUdpMessage message) {
            // A part with a different part count, an out-of-range index or an index already stored
            // is ignored. _receivedParts therefore counts distinct valid indices and reaches
            // _totalParts only when every index is present.
            if (message.getTotalParts() != _totalParts) {
                return;
            }
            int partIdx = message.getPartIdx();
            if (partIdx < 0 || partIdx >= _totalParts) {
                return;
            }
            if (_receivedPartsPayload.containsKey(partIdx)) {
                return;
            }
            _receivedPartsPayload.put(partIdx, message.getPayload());
            _receivedParts++;
        }

        public boolean isComplete() {
            return _receivedParts == _totalParts;
        }

        /**
         * Called only after isComplete is true. The first pass sizes the result and the second
         * copies each part at its running offset.
         */
        public byte[] getCompletedMessage() {
            int totalLen = 0;
            for (int i = 0; i < _totalParts; i++) {
                totalLen += _receivedPartsPayload.get(i).length;
            }
            byte[] message = new byte[totalLen];
            int offset = 0;
            for (int i = 0; i < _totalParts; i++) {
                byte[] part = _receivedPartsPayload.get(i);
                System.arraycopy(part, 0, message, offset, part.length);
                offset += part.length;
            }
            return message;
        }
    }
}
