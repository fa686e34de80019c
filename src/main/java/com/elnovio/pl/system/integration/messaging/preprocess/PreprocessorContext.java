/*
 * Bundles what a preprocessor run needs for one destination: the lease id, the lease spec carrying
 * destination, node, thread, chunk and persist settings, a statistics MBean, the destination's
 * poll interval and a message-before-send plugin. The nested Builder collects the lease id, spec
 * and statistics. Its build method then looks up the destination's messaging configuration by the
 * spec's destination id to read the poll interval and resolve the plugin by name. Most accessors
 * read through to the lease spec on each call instead of holding copies of its values.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.base.MoreObjects;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
import com.elnovio.pl.system.lease.LeaseId;

import gw.plugin.Plugins;
import gw.plugin.messaging.MessageBeforeSend;

import org.apache.commons.lang3.StringUtils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The context of a Preprocessor instance.
 */
public class PreprocessorContext implements IMsgContext {

  private final LeaseId _leaseId;
  private final MessageBeforeSend _msgReq;
  private final PreprocessorLeaseSpec _leaseSpec;
  private final PreprocessorMBean _statistics;
  private final int _poll;

  /**
   * Package-private, so callers go through the Builder; every reference argument is null-checked
   * here, while poll is stored as given.
   */
  PreprocessorContext(LeaseId leaseId, MessageBeforeSend messageRequest, PreprocessorLeaseSpec leaseSpec, PreprocessorMBean stats, int poll) {
    _leaseId = checkNotNull(leaseId);
    _msgReq = checkNotNull(messageRequest);
    _leaseSpec = checkNotNull(leaseSpec);
    _statistics = checkNotNull(stats);
    _poll = poll;
  }

  public static Builder contextBuilder() {
    return new Builder();
  }

  public LeaseId leaseid() {
    return _leaseId;
  }

  public MessageBeforeSend messagerequest() {
    return _msgReq;
  }

  public int destid() {
    return _leaseSpec.getDestId();
  }

  public int nodeid() {
    return _leaseSpec.getNodeId();
  }

  public int nodes() {
    return _leaseSpec.getNodes();
  }

  public int threads() {
    return _leaseSpec.getThreads();
  }

  public boolean persist() {
    return _leaseSpec.isPersist();
  }

  public int chunksize() {
    return _leaseSpec.getChunkSize();
  }

  /**
   * Upper bound for one message query, worked out as chunk size times thread count: chunks of 200
   * across 4 threads give 800. The int product is not range-checked.
   */
  public int messagequerylimit() {
    return _leaseSpec.getChunkSize() * _leaseSpec.getThreads();
  }

  public PreprocessorMBean statistics() {
    return _statistics;
  }

  public PreprocessorLeaseSpec leasespec() {
    return _leaseSpec;
  }

  public int poll() {
    return _poll;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("destId", _leaseSpec.getDestId())
            .add("nodeId", _leaseSpec.getNodeId())
            .toString();
  }

  public static class Builder {

    private LeaseId _leaseId;
    private PreprocessorLeaseSpec _spec;
    private PreprocessorMBean _stats;

    public Builder withLeaseId(LeaseId leaseId) {
      _leaseId = leaseId;
      return this;
    }

    public Builder withLeaseSpec(PreprocessorLeaseSpec leaseSpec) {
      _spec = leaseSpec;
      return this;
    }

    public Builder withStatistics(PreprocessorMBean statistics) {
      _stats = statistics;
      return this;
    }

    /**
     * Uses the before-send plugin named in the destination's distributed processing config. If
     * that config is absent or its name is blank, it falls back to the destination's request
     * plugin. If both are blank it fails with IllegalArgumentException, and a plugin of another
     * type fails the cast with ClassCastException.
     */
    private MessageBeforeSend getMessageRequest(final int destId) {
      DestinationConfig destCfg = getDestinationConfig(destId);
      DistributedMessageProcessingConfig distributedMessageProcessingConfig = destCfg.getDistributedMessageProcessingConfig();
      String msgBeforeReq = distributedMessageProcessingConfig != null ? distributedMessageProcessingConfig.getBeforeSendPlugin() : null;
      String msgReq = !StringUtils.isBlank(msgBeforeReq)? msgBeforeReq: destCfg.getRequestPlugin();
      checkArgument(!StringUtils.isBlank(msgReq), "Message Request plugin not specified for destination {}", destCfg.getDestID());
      return (MessageBeforeSend) Plugins.get(msgReq);
    }

    private DestinationConfig getDestinationConfig(final int destId) {
      // Fails with NullPointerException when the messaging configuration has no destination for
      // this id.
      return checkNotNull(PLDependencies.getMessagingConfiguration().getDestination(destId), "Messaging Config for destination {} not found", destId);
    }

    /**
     * withLeaseSpec must be called first, since the destination id comes from the spec; a missing
     * lease id or statistics fails later in the constructor's null checks.
     */
    public PreprocessorContext build() {

      DestinationConfig destCfg = getDestinationConfig(_spec.getDestId());
      int poll = destCfg.getPollInterval();
      MessageBeforeSend _request = getMessageRequest(_spec.getDestId());
      // Gives the resolved plugin its destination id before it is handed to the context.
      _request.setDestinationID(_spec.getDestId());

      return new PreprocessorContext(_leaseId, _request, _spec, _stats, poll);
    }
  }

}
