/*
 * Bundles what a message preprocessor needs for one lease: the lease id, a before-send plugin
 * instance, the lease spec, statistics and the destination's poll interval. The nested Builder
 * collects the lease id, spec and statistics. Its build() then reads the destination's
 * configuration from the messaging configuration, picks the plugin name and fetches the plugin
 * through Plugins. Most accessors read straight through to the lease spec. withLeaseSpec must be
 * called before build(), because build() reads the destination id from the spec.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.DistributedMessageProcessingConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.lease.PreprocessorLeaseSpec;
import com.elnovio.pl.system.lease.LeaseId;

import gw.plugin.Plugins;
import gw.plugin.messaging.MessageBeforeSend;

import org.apache.commons.lang3.StringUtils;

public class PreprocessorContext implements IMsgContext {

  private final LeaseId _leaseId;
  private final MessageBeforeSend _msgReq;
  private final PreprocessorLeaseSpec _leaseSpec;
  private final PreprocessorMBean _statistics;
  private final int _poll;

  PreprocessorContext(LeaseId leaseId, MessageBeforeSend messageRequest,
                      PreprocessorLeaseSpec leaseSpec,PreprocessorMBean stats, int poll) {
    // Null arguments fail here with a NullPointerException; poll is stored without a check. The
    // constructor is package-private, so code outside the package builds contexts through Builder.
    _leaseId = Preconditions.checkNotNull(leaseId);
    _msgReq = Preconditions.checkNotNull(messageRequest);
    _leaseSpec = Preconditions.checkNotNull(leaseSpec);
    _statistics = Preconditions.checkNotNull(stats);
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

  public int messagequerylimit() {
    // The limit is chunk size times thread count, for example a chunk size of 50 with 4 threads
    // gives 200.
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
    // Only the destination and node ids appear, which is enough to tell contexts apart in logs.
    return MoreObjects.toStringHelper(this)
        .add( "destId", _leaseSpec.getDestId() )
        .add( "nodeId", _leaseSpec.getNodeId() )
        .toString();
  }

  /**
   * Preprocessor context builder.
   */
  public static class Builder {

    /**
     * Any field left unset stays null. A null spec fails inside build(), and a null lease id or
     * statistics fails in the constructor.
     */
    private LeaseId _leaseId;
    private PreprocessorLeaseSpec _spec;
    private PreprocessorMBean _stats;

    /**
     * Associates message preprocessor lease id with this builder.
     */
    public Builder withLeaseId(LeaseId leaseId) {
      _leaseId = leaseId;
      return this;
    }

    /**
     * Associates message preprocessor lease specification with this builder.
     */
    public Builder withLeaseSpec(PreprocessorLeaseSpec leaseSpec) {
      _spec = leaseSpec;
      return this;
    }

    /**
     * Associates preprocessor statistics with this builder.
     */
    public Builder withStatistics(PreprocessorMBean statistics) {
      _stats = statistics;
      return this;
    }

    /**
     * The plugin name comes first from the distributed processing config's before-send plugin and
     * then from the destination's request plugin.
     */
    private MessageBeforeSend getMessageRequest(int destId) {
      final DestinationConfig destCfg = getDestinationConfig(destId);
      String msgBeforeReq = null;
      DistributedMessageProcessingConfig distributedMessageProcessingConfig = destCfg.getDistributedMessageProcessingConfig();
      if (distributedMessageProcessingConfig != null) {
        msgBeforeReq = distributedMessageProcessingConfig.getBeforeSendPlugin();
      }
      // isBlank treats null, empty and whitespace-only names alike, so a blank before-send name
      // falls back to the request plugin.
      msgBeforeReq = !StringUtils.isBlank(msgBeforeReq) ? msgBeforeReq : destCfg.getRequestPlugin();
      // If both names are blank, an IllegalArgumentException naming the destination is thrown.
      Preconditions.checkArgument(!StringUtils.isBlank(msgBeforeReq),
              "Message Request plugin not specified for destination %s", destCfg.getDestID());
      // If the registered plugin is not a MessageBeforeSend, the cast throws ClassCastException.
      return (MessageBeforeSend) Plugins.get(msgBeforeReq);
    }

    private DestinationConfig getDestinationConfig(int destId) {
      // An unknown destination id gives a NullPointerException whose message includes the id.
      return Preconditions.checkNotNull(
              PLDependencies.getMessagingConfiguration().getDestination(destId),
              "Messaging Config for destination %s not found", destId);
    }

    /**
     * Builds an instance of the preprocessor context.
     * @throws IllegalArgumentException if no request plugin is specified for the destination.
     */
    public PreprocessorContext build() {
      final DestinationConfig destCfg = getDestinationConfig(_spec.getDestId());
      final int poll = destCfg.getPollInterval();
      final MessageBeforeSend _request = getMessageRequest(_spec.getDestId());
      // The plugin is told its destination id before the context is built.
      _request.setDestinationID(_spec.getDestId());

      return new PreprocessorContext(_leaseId, _request, _spec, _stats, poll);
    }
  }
}
