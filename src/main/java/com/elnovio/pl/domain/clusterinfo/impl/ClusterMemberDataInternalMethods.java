package com.elnovio.pl.domain.clusterinfo.impl;

import com.elnovio.pl.domain.clusterinfo.ClusterMemberDataPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.cluster.ClusterMemberDataFinder;

import java.util.Set;

/**
 * This interface declares methods on ClusterMemberData that are for internal use only.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ClusterMemberDataInternalMethods extends ClusterMemberDataPublicMethods
{
  /** Finder for this entity type */
  public static ClusterMemberDataFinder Finder = new ClusterMemberDataFinder();

  /**
   * Set <code>lastUpdate</code> field value for this object.
   *
   * @param value last update timestamp in milliseconds
   * @gw.relationship(-)
   */
  void setLastUpdateAsLong(long value);

  /**
   * Get <code>lastUpdate</code> field value for this object.
   *
   * @return last update timestamp in milliseconds
   * @gw.relationship(-)
   */
  long getLastUpdateAsLong();

  /**
   * This method will set the server roles of this record to be read by subscribers
   * 
   * @param roles
   */
  void setServerRoles(Set<String> roles);
}
