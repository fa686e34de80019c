package com.elnovio.pl.domain.clusterinfo;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * This interface specifies public methods for ClusterMemberData.
 */
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface ClusterMemberDataPublicMethods
{
  /**
   * Get last update timestamp for this object converted to Date.
   *
   * @return Date
   * @gw.relationship(-)
   */
  Date getLastUpdateAsDate();

  /**
   * Method for calculating stop time of the server represented by this object. <br><br>
   * <ul>
   * <li>If connectionStopped field is not null, return the value of connectionStopped field.</li>
   * <li>If this object has not been updated for longer than the stale record timeout, consider the server
   * stopped and return lastUpdate field.</li>
   * </ul>
   *
   * @param staleRecordTimeout stale record timeout in milliseconds
   * @return server stop time or null in case server is alive
   */
  Date calcServerStopped(long staleRecordTimeout);

  /**
   * Returns the server roles for this ClusterMember record as set by the owning server.
   *
   * @return a set of server role names
   */
  Set<String> getServerRoles();

  /**
   * A map of data for a particular ClusterMemberData instance.
   * 
   * This will replace the existing data for this instance. Provide an empty
   * map to remove the data from the instance.
   *
   * @param data a map of String keys to serializable objects.
   */
  void setDataAsMap(Map<String, Serializable> data);

  /**
   * Returns a map of data for a particular ClusterMemberData instance.
   * 
   * The data returned here will be provided by the server which set the data.
   *
   * @return a map of String keys to serializable objects.
   */
  Map<String, Serializable> getDataAsMap();
}
