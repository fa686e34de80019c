/*
 * Common base for the per-handler statistics snapshots. It holds the remote address and provides a
 * comparator for ordering snapshots by that address.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.collect.Ordering;

import java.net.SocketAddress;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

public abstract class PointToPointHandlerStatistics
{
  private final SocketAddress _remoteAddress;

  protected PointToPointHandlerStatistics( SocketAddress remoteAddress )
  {
    _remoteAddress = remoteAddress;
  }

  public SocketAddress getRemoteAddress()
  {
    return _remoteAddress;
  }

  abstract public Map<String, ?> toMap();

  public static final Comparator<PointToPointHandlerStatistics> BY_REMOTE_ADDRESS_COMPARATOR = new Comparator<PointToPointHandlerStatistics>()
  {
    @Override
    public int compare( PointToPointHandlerStatistics o1, PointToPointHandlerStatistics o2 )
    {
      // Compares the addresses' string forms with nulls first, so aggregates (null address) sort
      // ahead. The order is lexicographic, not numeric.
      return Ordering.natural().nullsFirst().compare(
        Objects.toString( o1.getRemoteAddress(), null ),
        Objects.toString( o2.getRemoteAddress(), null ) );
    }
  };
}
