/*
 * Periodically sends an empty message through the transport as a heartbeat, then checks whether
 * anything has arrived from other members. A problem is reported when other members are known and
 * the silence exceeds three heartbeat intervals on three consecutive checks. Reporting logs a
 * warning and rejoins the multicast group, and it repeats on every later failing check. The first
 * healthy check after a problem resets the counter and calls backToNormal. An interrupt, including
 * the one from stopThread, ends the loop.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class WatcherThread extends Thread {

    private final FastUdpMulticastTransport _transport;
    private volatile boolean _running = true;
    
    public WatcherThread(FastUdpMulticastTransport transport) {
        super(transport.getName() + ": Watcher Thread");
        _transport = transport;
    }
    
    public void run(){
        int problemCnt = 0;
        try {
            while (_running){
                sendHeartbeat();
                if (isProblemDetected()){
                    if (problemCnt < Integer.MAX_VALUE){
                        // The counter saturates at Integer.MAX_VALUE so a long outage cannot wrap
                        // it to a negative value.
                        ++problemCnt;
                    }
                    // Example: with a 5 s interval, three successive failing checks span about 10
                    // s before the first report.
                    if (problemCnt >= 3){
                        reportProblem();
                    }
                } else if (problemCnt > 0){
                    problemCnt = 0; 
                    backToNormal();
                }
                sleep(_transport.getConfiguration().getSendHeartbeatInterval());
            }
        } catch (InterruptedException ignore) {
            //break
        }
    }

    private void sendHeartbeat() {
        try {
            // A failed heartbeat is only logged, so the loop keeps running.
            _transport.send(new byte[0]);
        } catch (IOException e) {
            _transport.getLog().error("Could not send a heartbeat", e);
        }
    }

    private boolean isProblemDetected() {
        // Members come from the reader's callback. If this node is the only member, there is no
        // one to hear from and no problem is reported.
        Iterable<UUID> otherMembers = Iterables.filter(_transport.getReaderThread().getCallback().getMembers(), Predicates.not(Predicates.equalTo(_transport.getUuid())));
        if (Iterables.isEmpty(otherMembers)){
            return false;
        }
        
        // Silence is measured against the last datagram from another member, as recorded by the
        // reader.
        return getSilenceInterval() > 3 * _transport.getConfiguration().getSendHeartbeatInterval();
    }

    private long getSilenceInterval() {
        return _transport.currentTime() - _transport.getStatistics().getLastTimeDatagramReceived();
    }

    public void stopThread() {
        _running = false;
        interrupt();
        int stopThreadTimeout = 30;
        try {
            join(stopThreadTimeout * 1000);
        } catch (InterruptedException e) {
            _transport.getLog().warn("Thread was interrupted", e);
        }
        if (isAlive()) {
            _transport.getLog().warn("Watcher thread did not stop after {} seconds", stopThreadTimeout);
        }
    }

    protected void reportProblem() {
        _transport.getLog().warn(
                "The transport has not received a message from the other cluster members for {} seconds. " + 
                "It might indicate that UDP Multicast Protocol is not configured properly.", 
                TimeUnit.MILLISECONDS.toSeconds(getSilenceInterval()));
        MulticastSocketBase socket = _transport.getSocket();
        try {
            // The leave and the join are attempted separately, so a failed leave still goes on to
            // the join.
            socket.leaveGroup();
        } catch (IOException e) {
            _transport.getLog().warn("Could not leave the multicast group", e);
        }
        try {
            socket.joinGroup();
        } catch (IOException e) {
            _transport.getLog().warn("Could not join the multicast group", e);
        }
    }
    
    protected void backToNormal(){
                
    }

}
