/*
 * Gathers statistics for the point-to-point transport by adding per-handler figures, obtained from
 * the transport when statistics are read, to the base class's metadata and values. It reports the
 * configuration of the current session. It also accepts byte and message amounts from the nbio
 * code through DataTransferStatisticsCallback and adds them to the inherited counters.
 */
package com.elnovio.pl.cluster.internal.ptp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.TransportStatisticsImpl;
import com.elnovio.pl.cluster.internal.nbio.DataTransferStatisticsCallback;

import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.util.GosuExceptionUtil;

import java.util.Map;
import java.util.Objects;

public class PointToPointUnicastTransportStatistics extends TransportStatisticsImpl implements DataTransferStatisticsCallback {

  private final PointToPointUnicastTransport _transport;

  public PointToPointUnicastTransportStatistics(PointToPointUnicastTransport transport) {
    super(null);
    _transport = transport;
  }

  @Override
  protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
    super.addOtherStatsMetadata(builder);
    PointToPointUnicastTransportInstantStatistics.addStatsMetadata(builder);
  }

  @Override
  protected void addOtherStats(ImmutableMap.Builder<String, Object> builder) {
    super.addOtherStats(builder);
    _transport.getInstantStatistics().addStats(builder);
  }

  @Override
  public Map<String, Object> getConfiguration() {
    try {
      PointToPointUnicastTransportSession transportSession = _transport.getSession();
      // A missing session or a stopped server socket both make bindAddr read "Transport Stopped".
      PointToPointServerSocketHandler serverSocketHandler = transportSession == null ? null : transportSession.getServerSocketHandler();

      return ImmutableMap.<String, Object>builder()
        .put("bindAddr", serverSocketHandler == null ? "Transport Stopped" : (Object) serverSocketHandler.getChannel().getLocalAddress())
        .put("poolQueueCapacity", _transport.getIncomingRequestThreadPoolCapacity())
        .put("poolSize", _transport.getIncomingRequestThreadPoolSize())
        .put("sendBufferSize", Objects.toString(_transport.getSendBufferSize()))
        .put("receiveBufferSize", Objects.toString(_transport.getReceiveBufferSize()))
        .build();
    } catch (Exception ex) {
      // Any exception, such as one from getLocalAddress, is rethrown through forceThrow.
      throw GosuExceptionUtil.forceThrow(ex);
    }
  }

////////////////////////////////////////////////////////////////////////////////////
// Callbacks from the nbio machinery

  public void messageSent(int size) {
    // These callbacks add each reported amount to the counter inherited from
    // TransportStatisticsImpl.
    _msgSent.addAndGet(size);
  }

  public void messageReceived(int size) {
    _msgReceived.addAndGet(size);
  }

  public void bytesReceived(long count) {
    _bytesReceived.addAndGet(count);
  }

  public void bytesSent(long count) {
    _bytesSent.addAndGet(count);
  }
}
