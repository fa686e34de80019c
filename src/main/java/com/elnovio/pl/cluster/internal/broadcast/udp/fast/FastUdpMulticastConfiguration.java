/*
 * Reads the fast-UDP multicast transport settings once from a ConfigurationWrapper, filling each
 * from a named parameter or a built-in default, and keeps them in final fields behind getters. The
 * bind address comes from IpTransportHelper; the multicast group and port are joined into one
 * socket address. Retransmit intervals are parsed from a comma-separated string, and the default
 * message keep period is derived from them, so the constructor must set the intervals first. toMap
 * turns the settings back into named entries.
 */
package com.elnovio.pl.cluster.internal.broadcast.udp.fast;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.IpTransportHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

class FastUdpMulticastConfiguration {
   private final InetAddress _bindAddress;
   private final InetSocketAddress _multicastAddress;
   private final int _ttl;
   private final int _sendBufSize;
   private final int _recvBufSize;
   private final List<Integer> _retransmitIntervals;
   private final int _maxMessageSize;
   private final int _oldMessagesDeleteInterval;
   private final int _messageKeepPeriod;
   private final int _nodeStatisticsKeepPeriod;
   private final int _receiverPoolSize;
   private final int _receiverQueueCapacity;
   private final int _messageSalt;
   private final int _sendHeartbeatInterval;

   public FastUdpMulticastConfiguration(ConfigurationWrapper configuration, Logger log) throws IOException {
      _bindAddress = IpTransportHelper.getBindAddress(
         configuration,
         "gw.cluster.fudp.bind_addr",
         log
      );
      // The address is given as a string, so getByName may have to resolve a host name; a failed
      // lookup throws UnknownHostException, an IOException, which is why the constructor declares
      // it.
      InetAddress multicastAddress = InetAddress.getByName(configuration.getStringParam("multicastAddress", "228.8.8.8"));

      int multicastPort = configuration.getIntParam("multicastPort", 38180);
      _multicastAddress = new InetSocketAddress(multicastAddress, multicastPort);

      _ttl = configuration.getIntParam("ttl", 8);
      _sendBufSize = configuration.getIntParam("sendBufSize", 640 * 1024);
      _recvBufSize = configuration.getIntParam("recvBufSize", 20 * 1024 * 1024);
      // With the default "10000" the list is the single interval [10000].
      _retransmitIntervals = parseRetransmitConfig(configuration.getStringParam("retransmitIntervals", Integer.toString(10000), true));
      _maxMessageSize = configuration.getIntParam("maxMessageSize", FastUdpMulticastTransport.DEFAULT_MAX_MESSAGE_SIZE);
      _oldMessagesDeleteInterval = configuration.getIntParam("oldMessagesDeleteInterval", 1000);
      // The default keep period is twice the last listed interval. For "100, 500, 2000" it is
      // 4000, and for the default [10000] it is 20000. If the string held no numbers, it falls
      // back to 10000. The last entry is used, not the largest, since the list is never sorted.
      int defaultKeepPeriod = _retransmitIntervals.isEmpty() ? 10000 : 2 * Iterables.getLast(_retransmitIntervals);
      _messageKeepPeriod = configuration.getIntParam("messageKeepPeriod", defaultKeepPeriod);
      _nodeStatisticsKeepPeriod = configuration.getIntParam("nodeStatisticsKeepPeriod", 60 * 60 * 1000);
      _receiverPoolSize = configuration.getIntParam("receiverPoolSize", 4);
      _receiverQueueCapacity = configuration.getIntParam("receiverQueueCapacity", 100);
      _messageSalt = configuration.getIntParam("messageSalt", 12345);
      _sendHeartbeatInterval = configuration.getIntParam("sendHeartbeatInterval", 30 * 1000);
   }

   private List<Integer> parseRetransmitConfig(String value) {
      // Pieces are trimmed before empty ones are dropped, so "1000, ,3000" gives [1000, 3000] and
      // a blank string gives an empty list.
      Iterable<String> parts = Splitter.on(',').omitEmptyStrings().trimResults().split(value);
      // copyOf forces the lazy transform, so each piece is parsed here, in order. A non-numeric
      // piece throws NumberFormatException out of the constructor.
      return ImmutableList.copyOf(Iterables.transform(parts, new Function<String, Integer>() {
         @Override
         public Integer apply(String input) {
            return Integer.parseInt(input);
         }
      }));
   }

   public InetAddress getBindAddress() {
      return _bindAddress;
   }

   public InetSocketAddress getMulticastAddress() {
      return _multicastAddress;
   }

   public int getTtl() {
      return _ttl;
   }

   public int getSendBufSize() {
      return _sendBufSize;
   }

   public int getRecvBufSize() {
      return _recvBufSize;
   }

   public List<Integer> getRetransmitIntervals() {
      return _retransmitIntervals;
   }

   public int getMaxMessageSize() {
      return _maxMessageSize;
   }

   public int getMessageKeepPeriod() {
      return _messageKeepPeriod;
   }

   public int getNodeStatisticsKeepPeriod() {
      return _nodeStatisticsKeepPeriod;
   }

   public int getOldMessagesDeleteInterval() {
      return _oldMessagesDeleteInterval;
   }

   public int getReceiverPoolSize() {
      return _receiverPoolSize;
   }

   public int getReceiverQueueCapacity() {
      return _receiverQueueCapacity;
   }

   public int getMessageSalt() {
      return _messageSalt;
   }

   public int getSendHeartbeatInterval() {
      return _sendHeartbeatInterval;
   }

   /**
    * The multicast socket address is split back into separate address and port entries, matching
    * the two parameters it was built from.
    */
   public Map<String, Object> toMap() {
      return ImmutableMap.<String, Object>builder()
         .put("bindAddr", _bindAddress)
         .put("multicastAddress", _multicastAddress.getAddress())
         .put("multicastPort", _multicastAddress.getPort())
         .put("ttl", _ttl)
         .put("sendBufSize", _sendBufSize)
         .put("recvBufSize", _recvBufSize)
         .put("retransmitIntervals", _retransmitIntervals)
         .put("maxMessageSize", _maxMessageSize)
         .put("oldMessagesDeleteInterval", _oldMessagesDeleteInterval)
         .put("messageKeepPeriod", _messageKeepPeriod)
         .put("nodeStatisticsKeepPeriod", _nodeStatisticsKeepPeriod)
         .put("receiverPoolSize", _receiverPoolSize)
         .put("receiverQueueCapacity", _receiverQueueCapacity)
         .put("sendHeartbeatInterval", _sendHeartbeatInterval)
         .build();
   }
}
