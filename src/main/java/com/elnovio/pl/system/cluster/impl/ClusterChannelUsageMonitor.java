/*
 * Periodically logs traffic statistics for a unicast and a broadcast cluster transport as status
 * messages. start creates a timer whose task calls logStatistics on the timer's own thread, and
 * stop cancels it. Each transport is logged under a marker built from its name and type, with
 * fixed counters followed by any extra statistics it reports.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.intentionallogging.IntentionalLogger;
import gw.pl.logging.LogMessageParams;
import gw.plugin.cluster.ClusterTransport;
import gw.plugin.cluster.TransportStatistics;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ClusterChannelUsageMonitor  {
  private static final IntentionalLogger logger = IntentionalLogger.from(PLLoggerCategory.SERVER_CLUSTER);

  private final ClusterTransport _unicastTransport;
  private final ClusterTransport _broadcastTransport;
  /**
   * Volatile so that a stop called from another thread sees the timer set by start.
   */
  private volatile Timer _timer;

  ClusterChannelUsageMonitor(ClusterTransport unicastTransport, ClusterTransport broadcastTransport) {
    _unicastTransport = unicastTransport;
    _broadcastTransport = broadcastTransport;
  }

  /**
   * The first log runs one interval after this call, then every interval milliseconds; Timer
   * rejects a non-positive interval with IllegalArgumentException.
   */
  public void start(long interval) {
    _timer = new Timer();

    _timer.schedule(new TimerTask() {
      public void run() {
        logStatistics();
      }
    }, interval, interval);
  }

  /**
   * Calling stop again, or before start, does nothing.
   */
  public void stop() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  void logStatistics() {
    logTransportStats(_unicastTransport, "unicast");
    logTransportStats(_broadcastTransport, "broadcast");
  }

  private void logTransportStats(ClusterTransport transport, String type) {
    // For example, a transport named "main" gives the marker "main (unicast)".
    Marker marker = MarkerFactory.getMarker(transport.getName() + " (" + type + ")");

    String statsNotAvailable = "Statistics not available";
    TransportStatistics stats = transport.getStatistics();
    // A transport without statistics still gets a status line, so each tick logs both transports.
    if (stats == null) {
      logger.logStatus(marker, statsNotAvailable);
    }
    else {
      logger.logStatus(marker, "", createLogParameters(stats));
    }
  }

  private LogMessageParams createLogParameters(TransportStatistics stats) {
    LogMessageParams params = LogMessageParams.create()
            .put("numberOfMessagesSent", stats.getMessagesSent())
            .put("totalSizeOfMessagesSentInBytes", stats.getBytesSent())
            .put("numberOfClientMessagesReceived", stats.getClientMessagesReceived())
            .put("numberOfMessagesReceived", stats.getMessagesReceived())
            .put("numberOfMessagesReceivedWithLatencyUnderThreshold", stats.getMessagesReceivedWithLatencyUnderThreshold())
            .put("totalSizeOfMessagesReceivedInBytes", stats.getBytesReceived())
            .put("numberOfTransportErrors", stats.getErrors());

    stats.getOtherStats().forEach(params::put);

    return params;
  }
}
