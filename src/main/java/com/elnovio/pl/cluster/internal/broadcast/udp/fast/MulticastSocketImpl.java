/*
 * Opens a MulticastSocket on the configured group port, applies the timeout, TTL and buffer sizes,
 * and joins the group on the interface that owns the bind address. Sends always go to the group
 * address. A receive that hits the socket timeout returns false instead of throwing, so a polling
 * caller can do periodic work between datagrams. Closing leaves the group before the socket is
 * released.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;

class MulticastSocketImpl extends MulticastSocketBase {

    private final Logger _log;
    private final MulticastSocket _socket;
    private final InetSocketAddress _multicastAddress;
    private final NetworkInterface _ni;

    public MulticastSocketImpl(
            FastUdpMulticastConfiguration configuration, 
            FastUdpMulticastStatistics statistics, 
            Logger log) throws IOException {
        super(statistics);
        _log = log;
        _socket = new MulticastSocket(configuration.getMulticastAddress().getPort());
        init(configuration);
        _multicastAddress = configuration.getMulticastAddress();
        // If no interface has the bind address, this lookup yields null. The same value is used
        // for both joinGroup and leaveGroup, so both act on the same interface.
        _ni = NetworkInterface.getByInetAddress(configuration.getBindAddress());
        // Joining comes last, after every field that joinGroup reads has been assigned.
        joinGroup();
    }

    private void init(FastUdpMulticastConfiguration configuration) throws IOException {
        // The receive timeout equals the old-message delete interval, so a blocked receive returns
        // at least that often even when nothing arrives.
        _socket.setSoTimeout(configuration.getOldMessagesDeleteInterval());
        _socket.setTimeToLive(configuration.getTtl());
        
        _socket.setSendBufferSize(configuration.getSendBufSize());
        // The OS may grant a smaller buffer than requested, so the granted size is read back. A
        // shortfall is only logged, not treated as an error.
        int actualSendBufSize = _socket.getSendBufferSize();
        if (actualSendBufSize < configuration.getSendBufSize()){
            _log.warn("Send buffer of the socket was set to {}, but the OS only allocated {}.", configuration.getSendBufSize(), actualSendBufSize);
        }
        
        _socket.setReceiveBufferSize(configuration.getRecvBufSize());
        int actualRecvBufferSize = _socket.getReceiveBufferSize();
        if (actualRecvBufferSize < configuration.getRecvBufSize()){
            _log.warn("Receive buffer of the socket was set to {}, but the OS only allocated {}.", configuration.getRecvBufSize(), actualRecvBufferSize);
        }
    }

    @Override
    protected void doSend(byte[] message) throws IOException {
        _socket.send(new DatagramPacket(message, message.length, _multicastAddress));
    }

    @Override
    protected boolean doReceive(DatagramPacket datagramPacket) throws IOException {
        try {
            _socket.receive(datagramPacket);
            return true;
        } catch (SocketTimeoutException ignore) {
            return false;
        }
    }

    @Override
    public void joinGroup() throws IOException {
        _socket.joinGroup(_multicastAddress, _ni);
    }

    @Override
    public void leaveGroup() throws IOException {
        _socket.leaveGroup(_multicastAddress, _ni);
    }

    @Override
    public void close() throws IOException {
        // Leaves the group through the base class while the socket is still open, then releases
        // the socket.
        super.close();
        _socket.close();
    }
    
}
