package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ClusterMemberData;

/**
 * Internal view of the ClusterMemberData entity, reached through ClusterMemberDataInternalAccess.
 */
public interface ClusterMemberDataInternal extends BeanInternal, ClusterMemberData, com.elnovio.pl.domain.clusterinfo.impl.ClusterMemberDataInternalMethods {
  gw.lang.Blob getData();
  void setData(gw.lang.Blob value);
}
