/*
 * Messaging and membership contract for the cluster. Handlers and listeners are registered per
 * message class, messages are broadcast with send or sendFast or sent to one member with call, and
 * members can be looked up by server ID, UUID or tags.
 */
package com.elnovio.pl.system.cluster;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.elnovio.pl.system.dependency.Startable;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface ClusterChannel extends Startable {
  void registerMessageHandler(Class messageClass, ClusterMessageHandler handler);

  void registerMessageListener(Class messageClass, ClusterMessageListener listener);

  void unregisterMessageHandler(ClusterMessageHandler handler);

  void unregisterMessageListener(ClusterMessageListener listener);

  void send(Serializable msg);

  void sendFast(Serializable msg);

  Object call(Serializable msg, ClusterMember m) throws IOException, RemoteHandlerException, NoResponseException;

  /**
   * ClusterCallForwarderImpl uses this timeout variant, with 120000 as its value.
   */
  Object call(Serializable msg, ClusterMember m, int timeout) throws IOException, RemoteHandlerException, NoResponseException;

  boolean refreshClusterMembers();
  
  List<ClusterMember> getMembers();

  ClusterMember getMember();
  
  /**
   * ClusterCallForwarderImpl treats a null result here as an unknown server.
   */
  ClusterMember getMemberByServerId(String serverId);

  ClusterMember getMemberByUUID(UUID uid);

  long getStaleClusterMemberDataTimeout();

  void invalidateMembers(String serverId);
  
  void updateMemberTags(Map<String, Optional<Serializable>> tags);
  
  Collection<ClusterMember> getMembersByTag(Predicate<Map<String, Serializable>> filter); 
}
