package com.elnovio.pl.system.cluster;

/**
 * Receives the notifications of a given class that other servers of the cluster send.
 */
public interface ClusterMessageListener {

  void receive(Object object, ClusterMember source);
}
