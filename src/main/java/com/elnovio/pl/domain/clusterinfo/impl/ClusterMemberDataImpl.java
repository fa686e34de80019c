/*
 * Wraps a ClusterMemberData entity and converts its stored columns into usable forms: the
 * BigDecimal lastUpdate into milliseconds and a Date, the comma-joined roles string into a set,
 * and the data blob into a serialized map. Every accessor goes through getOwner(), and the roles
 * and data go through the owner's internal-methods view. calcServerStopped uses the lastUpdate
 * conversion to judge whether a server has stopped.
 */
package com.elnovio.pl.domain.clusterinfo.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ClusterMemberData;

import gw.api.util.DateUtil;
import gw.lang.Blob;

import java.io.DataInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;

/**
 * A class to hold all the custom code for {@link ClusterMemberData}.
 */
public class ClusterMemberDataImpl extends AbstractKeyableBeanProxy implements ClusterMemberDataInternalMethods
{

  /** A constant character used for joining and splitting role strings */
  private static final char ROLES_SEPARATOR = ',';

  public ClusterMemberDataImpl(ClusterMemberData object)
  {
    super(object);
  }

  @Override
  protected ClusterMemberData getOwner()
  {
    return (ClusterMemberData) super.getOwner();
  }

  @Override
  public void setLastUpdateAsLong(long value)
  {
    getOwner().setLastUpdate(BigDecimal.valueOf(value));
  }

  @Override
  public long getLastUpdateAsLong()
  {
    return getOwner().getLastUpdate().longValue();
  }

  @Override
  public Date getLastUpdateAsDate()
  {
    return new Date(getLastUpdateAsLong());
  }

  @Override
  public Date calcServerStopped(long staleRecordTimeout)
  {
    // A set connectionStopped wins; otherwise the record is stale when it is older than the
    // timeout. Example: now 100000, timeout 30000 and lastUpdate 60000 give 70000 > 60000, so the
    // lastUpdate date is returned; lastUpdate 80000 gives null.
    if (getOwner().getConnectionStopped() != null)
    {
      return getOwner().getConnectionStopped();
    }
    if (DateUtil.currentDate().getTime() - staleRecordTimeout > getLastUpdateAsLong())
    {
      return getOwner().getLastUpdateAsDate();
    }
    return null;
  }

  @Override
  public void setServerRoles(Set<String> roles)
  {
    // Roles are stored as one string, e.g. {a, b} becomes "a,b", and getServerRoles splits on the
    // same separator.
    InternalMethods.asClusterMemberDataInternal(getOwner()).setRoles(Joiner.on(ROLES_SEPARATOR).join(roles));
  }

  @Override
  public Set<String> getServerRoles()
  {
    String roles = InternalMethods.asClusterMemberDataInternal(getOwner()).getRoles();
    if (roles != null)
    {
      return ImmutableSet.copyOf(Splitter.on(ROLES_SEPARATOR).split(roles));
    }
    // A roles column that was never set reads as an empty, immutable set.
    return Collections.emptySet();
  }

  @Override
  public void setDataAsMap(Map<String, Serializable> data)
  {
    // Storing null rather than an empty blob makes getDataAsMap return a fresh empty map later.
    if (data == null || data.size() == 0)
    {
      InternalMethods.asClusterMemberDataInternal(getOwner()).setData(null);
    }
    else
    {
      try
      {
        // The cast is needed because serialize takes a Serializable; any failure, such as a map
        // that cannot be serialized, is rethrown unchecked.
        InternalMethods.asClusterMemberDataInternal(getOwner()).setData(new Blob(SerializationUtils.serialize( (Serializable) data)));
      }
      catch (Exception e)
      {
        throw new RuntimeException("Cannot serialize data to Blob.", e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Serializable> getDataAsMap()
  {
    Blob data = InternalMethods.asClusterMemberDataInternal(getOwner()).getData();
    if (data == null)
    {
      // Each call returns a new mutable map, so edits stay off the entity until they are passed to
      // setDataAsMap.
      return new HashMap<>();
    }
    else
    {
      try
      {
        try (DataInputStream in = new DataInputStream(data.toInputStream()))
        {
          // The cast is unchecked, so key and value types are not verified.
          return (Map<String, Serializable>) SerializationUtils.deserialize(in);
        }
      }
      catch (Exception e)
      {
        throw new RuntimeException("Cannot deserialize data from Blob.", e);
      }
    }
  }
}
