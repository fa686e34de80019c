/*
 * Rolls the statistics of several Redis servers up into transport-wide totals, and adds its own
 * count of missing messages reported through the receiver-buffer listener callback. The
 * constructor creates one RedisServerStatistics per configured server, and callers fetch them by
 * position. The message, byte and error getters add up every server through a small getter
 * callback. getLastErrors joins each server's recent errors. The export methods first append the
 * missing-message entry, then each server's own entries numbered from 1.
 */
package com.elnovio.pl.cluster.internal.broadcast.redis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.cluster.internal.broadcast.BatchedBroadcastTransportStatistics;
import com.elnovio.pl.cluster.internal.broadcast.redis.util.ReceiverBuffer;

import gw.plugin.cluster.StatisticsAttributeInfo;
import gw.plugin.cluster.TransportError;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class RedisBroadcastTransportStatistics extends BatchedBroadcastTransportStatistics<UUID> implements ReceiverBuffer.Listener {

  private static final String MISSING_MESSAGES = "MissingMessages";
  private final RedisServerStatistics[] _redisServers;
  private final AtomicLong _missingMessages = new AtomicLong();

  public RedisBroadcastTransportStatistics(Map<String, Object> configuration, List<RedisServerConfiguration> servers, String transportPrefix) {
    super(configuration, transportPrefix);
    // The array follows the iteration order of the servers list, not
    // RedisServerConfiguration.getIndex(), so position 0 is the first server in the list.
    _redisServers = new RedisServerStatistics[servers.size()];
    int i = 0;
    for (RedisServerConfiguration server : servers) {
      _redisServers[i++] = new RedisServerStatistics(server.serverName());
    }
  }

  /**
   * idx is the zero-based position in the servers list given to the constructor; an out-of-range
   * value throws ArrayIndexOutOfBoundsException.
   */
  public RedisServerStatistics getRedisServerStatistics(int idx){
    return _redisServers[idx];
  }

  @Override
  public void missingMessages(UUID sender, int missingMessageCount) {
    // The sender is ignored, so this is one running total over all senders.
    _missingMessages.addAndGet(missingMessageCount);
  }

  public long getMissingMessages() {
    return _missingMessages.get();
  }

  @Override
  public long getMessagesSent() {
    return sum(new ServerStatGetter() {
      @Override
      public long get(RedisServerStatistics serverStatistics) {
        return serverStatistics.getMsgSent();
      }
    });
  }

  @Override
  public long getMessagesReceived() {
    return sum(new ServerStatGetter() {
      @Override
      public long get(RedisServerStatistics serverStatistics) {
        return serverStatistics.getMsgReceived();
      }
    });
  }

  @Override
  public long getErrors() {
    return sum(new ServerStatGetter() {
      @Override
      public long get(RedisServerStatistics serverStatistics) {
        return serverStatistics.getErrors();
      }
    });
  }

  @Override
  public List<TransportError> getLastErrors() {
    // Errors are grouped server by server in array order, not merged by timestamp.
    List<TransportError> errors = new LinkedList<TransportError>();
    for (RedisServerStatistics serverStatistics : _redisServers) {
      errors.addAll(serverStatistics.getLastErrors());
    }
    return errors;
  }

  @Override
  public long getBytesSent() {
    return sum(new ServerStatGetter() {
      @Override
      public long get(RedisServerStatistics serverStatistics) {
        return serverStatistics.getBytesSent();
      }
    });
  }

  @Override
  public long getBytesReceived() {
    return sum(new ServerStatGetter() {
      @Override
      public long get(RedisServerStatistics serverStatistics) {
        return serverStatistics.getBytesReceived();
      }
    });
  }

  @Override
  protected void addOtherStatsMetadata(ImmutableList.Builder<StatisticsAttributeInfo> builder) {
    super.addOtherStatsMetadata(builder);
    builder.add(new StatisticsAttributeInfo(MISSING_MESSAGES, "Number of missing messages", Long.class));
    // Numbering starts at 1 and follows the same array order as addOtherStats, so a metadata name
    // such as "MessagesSent1" matches the value key written for the first server.
    int idx = 1;
    for (RedisServerStatistics serverStatistics : _redisServers) {
      serverStatistics.addStatsMetadata(idx++, builder);
    }
  }

  @Override
  protected void addOtherStats(ImmutableMap.Builder<String, Object> builder) {
    super.addOtherStats(builder);
    builder.put(MISSING_MESSAGES, _missingMessages.get());
    int idx = 1;
    for (RedisServerStatistics serverStatistics : _redisServers) {
      serverStatistics.addStats(idx++, builder);
    }
  }

  /**
   * Returns 0 when there are no servers; with two servers that sent 5 and 7 messages,
   * getMessagesSent returns 12.
   */
  private long sum(ServerStatGetter getter) {
    long result = 0;
    for (RedisServerStatistics serverStatistics : _redisServers) {
      result += getter.get(serverStatistics);
    }
    return result;
  }

  private interface ServerStatGetter {
    long get(RedisServerStatistics serverStatistics);
  }
}
