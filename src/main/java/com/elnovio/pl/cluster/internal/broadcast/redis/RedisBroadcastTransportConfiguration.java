/*
 * Reads the Redis transport's settings from a ConfigurationWrapper, filling in defaults, and
 * builds the ordered list of Redis servers from numbered parameters. The server list is discovered
 * once in the constructor, and each server is given a zero-based index in discovery order.
 * getRedisChannelFullName gives writers and listeners a shared channel name. toMap reports the
 * settings back using numbered server keys.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.ConfigurationWrapper;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportConfiguration;
import com.elnovio.pl.cluster.internal.broadcast.BatchedMessageSerializer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RedisBroadcastTransportConfiguration extends BatchedBroadcastTransportConfiguration {
  private final int _socketTimeout;
  private final int _maxTimeDifference;
  private final boolean _appendClusterIdToChannelName;
  private final String _redisChannel;
  private final BatchedMessageSerializer.CompressionType _compressionType;
  private final List<RedisServerConfiguration> _redisServers;

  public RedisBroadcastTransportConfiguration(ConfigurationWrapper configuration, String productCode) {
    super(configuration);
    // Defaults: 60000 socket timeout, channel "GW_" plus the product code, 30000 ms maximum time
    // difference, and cluster id appended to the channel name.
    _socketTimeout = configuration.getIntParam(RedisBroadcastTransport.SOCKET_TIMEOUT, 60000);
    _redisChannel = configuration.getStringParam(RedisBroadcastTransport.REDIS_CHANNEL, "GW_" + productCode);
    _maxTimeDifference = configuration.getIntParam(RedisBroadcastTransport.MAX_TIME_DIFFERENCE_BETWEEN_SERVERS, 30 * 1000);
    _appendClusterIdToChannelName = configuration.getBoolParam(RedisBroadcastTransport.APPEND_CLUSTER_ID_TO_CHANNEL_NAME, true);
    final String compressionTypeStr = configuration.getStringParam(RedisBroadcastTransport.COMPRESSION_TYPE_PARAM, null);
    // A configured name must match an enum constant exactly, or valueOf throws an
    // IllegalArgumentException. When no name is configured, GZIP is used.
    _compressionType = compressionTypeStr != null ? BatchedMessageSerializer.CompressionType.valueOf(compressionTypeStr) : BatchedMessageSerializer.CompressionType.GZIP;

    final ImmutableList.Builder<RedisServerConfiguration> list = new ImmutableList.Builder<>();

    // The unsuffixed "redisServer" is tried first, and if it is absent discovery starts at
    // "redisServer1". After the unsuffixed key, discovery continues with suffix 2, so that key
    // acts as server 1 and "redisServer1" is then never read.
    int redisIdx = -1;
    String redisServer = configuration.getStringParam(RedisBroadcastTransport.REDIS_SERVER + redisServerSuffix(redisIdx), null);
    if (redisServer == null) {
      redisIdx = 1;
      redisServer = configuration.getStringParam(RedisBroadcastTransport.REDIS_SERVER + redisServerSuffix(redisIdx), null);
    }
    // Indexes are zero-based and consecutive whatever the key suffixes are. For example,
    // redisServer, redisServer2 and redisServer3 give indexes 0, 1 and 2.
    int serverId = 0;
    while (redisServer != null) {
      final int redisPort = configuration.getIntParam(RedisBroadcastTransport.REDIS_PORT + redisServerSuffix(redisIdx), 6379);
      final String redisPassword = configuration.getStringParam(RedisBroadcastTransport.REDIS_PASSWORD + redisServerSuffix(redisIdx), null);
      list.add(new RedisServerConfiguration(redisServer, redisPort, redisPassword, serverId++));
      if (redisIdx == -1) {
        redisIdx = 2;
      } else {
        redisIdx++;
      }
      // Discovery stops at the first missing suffix. With redisServer1 and redisServer3 set, only
      // one server is found.
      redisServer = configuration.getStringParam(RedisBroadcastTransport.REDIS_SERVER + redisServerSuffix(redisIdx), null);
    }
    _redisServers = list.build();
  }

  private static String redisServerSuffix(int redisIdx) {
    // Index -1 maps to the unsuffixed key, and positive indexes map to their number.
    return redisIdx > 0 ? Integer.toString(redisIdx) : "";
  }

  @Override
  public int getDefaultBatchWriteInterval() {
    return 1000;
  }

  @Override
  public int getDefaultMaxBatchWriteInterval() {
    return 8000;
  }

  @Override
  public int getDefaultMaxOutboundBufferSize() {
    return 2;
  }

  @Override
  public int getDefaultBatchSize() {
    return 100 * 1024;
  }

  public String getRedisChannel() {
    return _redisChannel;
  }

  /**
   * For example, channel "GW_AB" and cluster id "c1" give the UTF-8 bytes of "GW_AB_c1" when
   * appending is enabled.
   */
  public byte[] getRedisChannelFullName(String clusterId) {
    String clusterIdSuffix = appendClusterIdToChannelName() ? "_" + clusterId : "";
    return (getRedisChannel() + clusterIdSuffix).getBytes(Charsets.UTF_8);
  }

  public int getSocketTimeout() {
    return _socketTimeout;
  }

  public BatchedMessageSerializer.CompressionType getCompressionType() {
    return _compressionType;
  }

  public List<RedisServerConfiguration> getRedisServers() {
    return _redisServers;
  }

  public int getMaxTimeDifference() {
    return _maxTimeDifference;
  }

  public boolean appendClusterIdToChannelName() {
    return _appendClusterIdToChannelName;
  }

  @Override
  public Map<String, Object> toMap() {
    ImmutableMap.Builder<String, Object> map = ImmutableMap.<String, Object>builder()
            .putAll(super.toMap())
            .put(RedisBroadcastTransport.SOCKET_TIMEOUT, _socketTimeout)
            .put(RedisBroadcastTransport.MAX_TIME_DIFFERENCE_BETWEEN_SERVERS, _maxTimeDifference)
            .put(RedisBroadcastTransport.REDIS_CHANNEL, _redisChannel)
            .put(RedisBroadcastTransport.COMPRESSION_TYPE_PARAM, _compressionType.name());
    // Keys are numbered from 1 even when the server was read from the unsuffixed key. A null
    // password is written as an empty string.
    int idx = 1;
    for (RedisServerConfiguration redisInstance : _redisServers) {
      map.
              put(RedisBroadcastTransport.REDIS_SERVER + idx, redisInstance.getServer()).
              put(RedisBroadcastTransport.REDIS_PORT + idx, redisInstance.getPort()).
              put(RedisBroadcastTransport.REDIS_PASSWORD + idx, Objects.toString(redisInstance.getPassword(), ""));
      idx++;
    }
    return map.build();
  }
}
