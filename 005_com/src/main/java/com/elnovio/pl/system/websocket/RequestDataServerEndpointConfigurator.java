/*
 * Supplies the handshake configurator named by the WebSocket endpoint; its handshake hook is
 * empty.
 */
package com.elnovio.pl.system.websocket;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * Endpoint configurator that leaves the handshake unchanged.
 */
public class RequestDataServerEndpointConfigurator extends ServerEndpointConfig.Configurator {
    /**
     * Leaves both the handshake request and the response untouched.
     */
    @Override
    public void modifyHandshake(final ServerEndpointConfig config, final HandshakeRequest request, final HandshakeResponse response) {

    }
}
