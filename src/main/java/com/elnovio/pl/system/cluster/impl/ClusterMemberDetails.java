/*
 * Holds how to reach one cluster member: the member object, host name, unicast transport id, three
 * transport addresses and a tag map. It implements Serializable, and its addresses and tag values
 * are typed Serializable. Equality and hashing compare every field except the tags, so two details
 * that differ only in tags are equal and hash alike.
 */
package com.elnovio.pl.system.cluster.impl;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Objects;

public class ClusterMemberDetails implements Serializable {

  private final ClusterMemberImpl _member;
  private final String _hostName;
  private final int _unicastTransportId;
  private final Serializable _unicastAddress;
  private final Serializable _broadcastAddress;
  private final Serializable _fastBroadcastAddress;
  /**
   * The map is stored as given and takes no part in equals, hashCode or toString.
   */
  private final ImmutableMap<String, Serializable> _tags;

  public ClusterMemberDetails(ClusterMemberImpl member, String hostName, int unicastTransportId,
      Serializable unicastAddress, Serializable broadcastAddress, Serializable fastBroadcastAddress,
      ImmutableMap<String, Serializable> tags) {
    _member = member;
    _hostName = hostName;
    _unicastTransportId = unicastTransportId;
    _unicastAddress = unicastAddress;
    _broadcastAddress = broadcastAddress;
    _fastBroadcastAddress = fastBroadcastAddress;
    _tags = tags;
  }

  public ClusterMemberImpl getMember() {
    return _member;
  }

  public int getUnicastTransportId() {
    return _unicastTransportId;
  }

  public Serializable getUnicastAddress() {
    return _unicastAddress;
  }

  public Serializable getBroadcastAddress() {
    return _broadcastAddress;
  }

  public Serializable getFastBroadcastAddress() {
    return _fastBroadcastAddress;
  }

  public String getHostName() {
    return _hostName;
  }

  public ImmutableMap<String, Serializable> getTags() {
    return _tags;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(_member, _hostName, _unicastTransportId, _unicastAddress, _broadcastAddress, _fastBroadcastAddress);
  }

  @Override
  public boolean equals(Object obj) {
    // Any ClusterMemberDetails, subclass instances included, passes this check; any other object
    // is unequal.
    if (obj == null || !ClusterMemberDetails.class.isInstance(obj)) {
      return false;
    }
    ClusterMemberDetails other = (ClusterMemberDetails) obj;
    return Objects.equals(_member, other.getMember()) && Objects.equals(_hostName, other.getHostName()) &&
        Objects.equals(_unicastTransportId, other.getUnicastTransportId()) &&
        Objects.equals(_unicastAddress, other.getUnicastAddress()) && Objects.equals(_broadcastAddress,
        other.getBroadcastAddress()) && Objects.equals(_fastBroadcastAddress, other.getFastBroadcastAddress());
  }

  @Override
  public String toString() {
    // Produces text shaped like member{host: U:addr, B:addr, F:addr}, without the transport id or
    // the tags.
    return _member + "{" + _hostName + ": U:" + _unicastAddress + ", B:" + _broadcastAddress + ", F:" +
        _fastBroadcastAddress + "}";
  }
}
