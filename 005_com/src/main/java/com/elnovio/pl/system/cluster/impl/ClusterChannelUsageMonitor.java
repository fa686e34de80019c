/*
 * Logs traffic counters for a unicast and a broadcast cluster transport to the server cluster log
 * category. The timer task from start calls logStatistics, which logs the text from
 * formatStatistics. stop cancels that timer.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.plugin.cluster.ClusterTransport;
import gw.plugin.cluster.TransportStatistics;

import java.util.Timer;
import java.util.TimerTask;

public class ClusterChannelUsageMonitor {

  private final ClusterTransport _unicastTransport;
  private final ClusterTransport _broadcastTransport;

  private volatile Timer _timer;

  public ClusterChannelUsageMonitor(ClusterTransport unicastTransport, ClusterTransport broadcastTransport) {
    _unicastTransport = unicastTransport;
    _broadcastTransport = broadcastTransport;
  }

  /**
   * Timer.schedule waits one interval before the first run and then repeats every interval, in
   * milliseconds; for example, 60000 logs once a minute, starting a minute after the call.
   */
  public void start(long interval) {
    _timer = new Timer();
    _timer.schedule(new TimerTask() {
      @Override
      public void run() {
        logStatistics();
      }
    }, interval, interval);
  }

  public void logStatistics() {
    PLLoggerCategory.SERVER_CLUSTER.info(formatStatistics());
  }

  /**
   * Clearing the field makes a second stop, or a stop before start, do nothing.
   */
  public void stop() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  public String formatStatistics() {
    StringBuilder builder = new StringBuilder("Cluster channel transport statistics:\n")
        .append(formatTransportStatistics(_unicastTransport, "unicast"))
        .append("\n")
        .append(formatTransportStatistics(_broadcastTransport, "broadcast"));
    return builder.toString();
  }

  private String formatTransportStatistics(ClusterTransport transport, String transportType) {
    TransportStatistics stat = transport.getStatistics();
    // A transport without statistics still gets a line, so the message always names both
    // transports.
    if (stat == null) {
      return transport.getName() + " (" + transportType + "): Statistics not available";
    }
    // Extra text is appended after a comma only when it is non-null and non-empty.
    String additionalStats = stat.getAdditionalStatsForLog();
    return transport.getName() + " (" + transportType + "): " +
        "messages sent=" + stat.getMessagesSent() + " (" + stat.getBytesSent() + " bytes), " +
        "messages received=" + stat.getMessagesReceived() + " (" + stat.getBytesReceived() + " bytes), " +
        "errors=" + stat.getErrors() +
        (additionalStats != null && !additionalStats.isEmpty() ? ", " + additionalStats : "");
  }
}
