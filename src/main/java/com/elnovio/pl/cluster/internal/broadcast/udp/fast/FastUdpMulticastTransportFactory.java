/*
 * Provides UDP multicast cluster broadcast transports as a declarative-services component that is
 * activated only when configuration exists. The activation method keeps the configuration map.
 * Each later transport request builds a new FastUdpMulticastTransport from the caller's UUID,
 * server id and callback, passing that same stored map to every transport.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;
import gw.plugin.cluster.ClusterBroadcastTransportFactory;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

@Component(provide=ClusterBroadcastTransportFactory.class, configurationPolicy= ConfigurationPolicy.require)
public class FastUdpMulticastTransportFactory implements ClusterBroadcastTransportFactory {

    private Map<String, Object> _params;

    @SuppressWarnings({"CacheLookupDependency"})
    @Activate
    public void setConfiguration(Map<String, Object> params) {
        _params = params;
    }
    
    /**
     * Relies on setConfiguration having run first; before activation _params is still null and is
     * passed on as null.
     */
    public ClusterBroadcastTransport newClusterBroadcastTransport(UUID uuid, String serverId, ClusterBroadcastTransportCallback callback) throws IOException {
        return new FastUdpMulticastTransport(uuid, serverId, callback, _params);
    }
}
