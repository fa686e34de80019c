package com.elnovio.pl.system.cluster;

/**
 * A ClusterMessageListener that may be given notifications received over the fast transport, which
 * does not secure them.
 */
public interface InsecureClusterMessageListener extends ClusterMessageListener {
}
