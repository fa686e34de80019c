package com.elnovio.pl.cluster.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.slf4j.Logger;

/**
 * Helper class for IP based transports.
 */
public class IpTransportHelper {
    /**
     * Bind address parameter.
     */
    public static final String BIND_ADDR_PARAM = "bindAddr";

    /**
     * Bind port parameter.
     */
    public static final String BIND_PORT_PARAM = "bindPort";

    /**
     * Get bind address from various sources. First look in system property with specified name,
     * then in plugin configuration and then try to pick first non-loopback IP address that is available.
     *
     * @param configuration       plugin configuration
     * @param bindAddrSysPropName name of system property that can contain bind address
     * @param logger              logger for logging which bind address has been picked
     * @return bind address to use
     */
    public static InetAddress getBindAddress(ConfigurationWrapper configuration, String bindAddrSysPropName, Logger logger) throws IOException {
        // Lookup order: system property, then plugin configuration, then the first non-loopback
        // address of an up, non-loopback interface.
        try {
            String bindAddr = System.getProperty(bindAddrSysPropName, null);
            if (bindAddr != null) {
                logger.info("Bind address is {} (specified via system parameter)", bindAddr);
                // Accepts a host name or a literal address; an unresolvable value raises
                // UnknownHostException, rethrown below as IOException.
                return InetAddress.getByName(bindAddr);
            }
            // An empty configured value is treated as absent here, so the interface scan runs.
            bindAddr = configuration.getStringParam(BIND_ADDR_PARAM, null);
            if (bindAddr != null) {
                logger.info("Bind address is {} (specified via plugin configuration)", bindAddr);
                return InetAddress.getByName(bindAddr);
            }
            // fall back to the first non-loopback address of the first active non-loopback interface
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                if (iface.isUp() && !iface.isLoopback()) {
                    Enumeration<InetAddress> addresses = iface.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = addresses.nextElement();
                        // The address may be IPv4 or IPv6, whichever the system enumerates first.
                        if (!address.isLoopbackAddress()) {
                            logger.info("Bind address is {} (first address of the first network interface)", address);
                            return address;
                        }
                    }
                }
            }
            throw new IOException("No non-loopback network interface is available");
        } catch (Exception ex) {
            throw new IOException("Could not get InetAddress to bind to", ex);
        }
    }

    /**
     * Get bind socket address from various sources. This method determines both bind address from
     * system property and plugin configuration and bind port from system property and plugin
     * configuration.
     *
     * @param configuration       plugin configuration
     * @param bindAddrSysPropName name of system property that can contain bind address
     * @param bindPortSysPropName name of system property that can contain bind port
     * @param logger              logger for logging which bind address has been picked
     * @return bind socket address to use
     * @see #getBindAddress(com.elnovio.pl.cluster.internal.ConfigurationWrapper, String, org.slf4j.Logger)
     */
    public static InetSocketAddress getBindSocketAddress(ConfigurationWrapper configuration, String bindAddrSysPropName, String bindPortSysPropName, Logger logger) throws IOException {
        InetAddress address = getBindAddress(configuration, bindAddrSysPropName, logger);
        int port = getBindPort(configuration, bindPortSysPropName, logger);
        return new InetSocketAddress(address, port);
    }

    private static int getBindPort(ConfigurationWrapper configuration, String bindPortSysPropName, Logger logger) {
        // Integer.getInteger returns null when the property is unset or not a valid integer, so
        // configuration is consulted next.
        Integer bindPort = Integer.getInteger(bindPortSysPropName, null);
        if (bindPort != null) {
            logger.info("Bind port is {} (specified via system parameter)", bindPort);
            return bindPort;
        }
        // A configured 0 is indistinguishable from an absent value.
        bindPort = configuration.getIntParam(BIND_PORT_PARAM, 0);
        if (bindPort != 0) {
            logger.info("Bind address is {} (specified via plugin configuration)", bindPort);
            return bindPort;
        }
        // Port 0 asks the system to pick an ephemeral port when the socket is bound.
        return 0;
    }
}
