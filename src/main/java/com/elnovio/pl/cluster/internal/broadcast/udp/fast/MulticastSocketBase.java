/*
 * Wraps multicast socket operations so that sends and received datagrams are counted in the shared
 * statistics. Subclasses supply the actual I/O and group membership; the final send and receive
 * methods add the counting around them.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import java.io.IOException;
import java.net.DatagramPacket;

abstract class MulticastSocketBase {
    
    private final FastUdpMulticastStatistics _statistics;

    public MulticastSocketBase(FastUdpMulticastStatistics statistics) {
        _statistics = statistics;
    }

    public final void send(byte[] message) throws IOException {
        // Statistics are recorded only after doSend returns, so a send that throws is never
        // counted.
        doSend(message);
        _statistics.datagramSent(message.length);
    }

    public final boolean receive(DatagramPacket datagramPacket) throws IOException {
        boolean received = doReceive(datagramPacket);
        // A false result, such as a receive that timed out, leaves the statistics untouched.
        if (received) {
            _statistics.datagramReceived(datagramPacket.getLength());
        }
        return received;
    }

    protected abstract void doSend(byte[] message) throws IOException;

    protected abstract boolean doReceive(DatagramPacket datagramPacket) throws IOException;
    
    public abstract void joinGroup() throws IOException;
    
    public abstract void leaveGroup() throws IOException;

    public void close() throws IOException {
        // The base close only leaves the multicast group.
        leaveGroup();
    }
    
}
