/*
 * Names a lease for one node of a destination's preprocessor with the code "destId-nodeId" and
 * turns such codes back into specs. fromCode splits the text at the first hyphen, parses both
 * halves as integers and passes them to the Builder. The Builder loads the destination's
 * preprocessor node config from the messaging configuration and copies its settings into the new
 * spec. The parseLease overloads first reduce a lease id, lease info or cluster component to that
 * text, and every parse failure surfaces as DestinationInvalidException.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.config.PreprocessorNodeConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;

import gw.api.system.cluster.ComponentInfo;

import org.apache.commons.lang3.StringUtils;

public class PreprocessorLeaseSpec extends PreprocessorNodeConfig implements LeaseRepresentation {
  private final int _nodeId;

  /**
   * Copies destination, nodes, threads, persist flag and chunk size from the given config and adds
   * the node number.
   */
  PreprocessorLeaseSpec(PreprocessorNodeConfig cfg, int nodeId) {
    super( cfg.getDestId(), cfg.getNodes(), cfg.getThreads(), cfg.isPersist(), cfg.getChunkSize());
    _nodeId = nodeId;
  }

  public static Builder leasebuilder(){
    return new Builder();
  }

  public static class Builder
  {
    Integer _destId;
    Integer _nodeId;
    public Builder withDestId(int destId){

      _destId = destId;
      return this;
    }
    public Builder withNodeId(int nodeId){

      _nodeId = nodeId;
      return this;
    }
    /**
     * The destination id must be set and have a preprocessor node config, and the node id must be
     * set. Otherwise a NullPointerException carrying the given message is thrown.
     */
    public PreprocessorLeaseSpec build(){
      PreprocessorNodeConfig cfg = PLDependencies.getMessagingConfiguration().getPreprocessorConfig().getNodeConfig(Preconditions.checkNotNull(_destId, "Destination ID not set"));
      return new PreprocessorLeaseSpec(Preconditions.checkNotNull(cfg, "Preprocessor config not found for destination " + _destId),Preconditions.checkNotNull(_nodeId, "Node ID not specified"));
    }
  }

  public int getNodeId() {
    return _nodeId;
  }

  /**
   * Rejects null, empty or whitespace-only text before parsing.
   */
  public static PreprocessorLeaseSpec parseLease(String leaseStr){

    if (StringUtils.isBlank(leaseStr)) {
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "leaseStr", "" );
    }

    return fromCode(leaseStr);
  }
  @Override
  public String toCode() {
    return _destId + "-" + _nodeId;
  }

  public String getName(){
    return getDisplayName();
  }
  /**
   * For destination 12 and node 3 this gives the configured destination name followed by "-3", or
   * "12-3" when no name is configured.
   */
  public String getDisplayName(){
    return getDestinationName(_destId) + "-" + _nodeId;
  }

  /**
   * A failed lookup, a missing destination or a blank name leaves the numeric id as text.
   */
  private String getDestinationName(int destId) {
    String destName = String.valueOf(destId);
    try {
      DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(_destId);
      if (dest != null && !StringUtils.isBlank(dest.getName())) {
        destName = dest.getName();
      }
    } catch (Exception e){
      // fall back to the numeric destination id
    }
    return destName;
  }

  /**
   * Wraps the NumberFormatException, so input such as "", "x" or "3-4" ends in
   * DestinationInvalidException.
   */
  private static int parseInt(String intStr){
    try{
      return Integer.valueOf(intStr);
    } catch(NumberFormatException nfe){
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "intStr", intStr )
          .withCause(nfe);
    }
  }


  /**
   * "12-3" gives destination 12 and node 3. Because the split is at the first hyphen, "-1-2"
   * yields an empty destination part and "12-3-4" yields a node part of "3-4", and both are
   * rejected. Errors thrown inside the try, including Builder failures, are rewrapped with the
   * full text attached.
   */
  public static PreprocessorLeaseSpec fromCode(String leaseStr) {

    if (StringUtils.isBlank(leaseStr)) {
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "leaseStr", "" );
    }

    try{
      int idx = leaseStr.indexOf('-');
      if (idx < 0){
        throw new DestinationInvalidException()
            .withDisplayKey( "Java.Messaging.Destination.Invalid" )
            .with( "lease", leaseStr);
      }

      if (leaseStr.length() < (idx+1)){
        throw new DestinationInvalidException()
            .withDisplayKey( "Java.Messaging.Destination.Invalid" )
            .with( "lease", leaseStr);
      }
      String destIdStr = leaseStr.substring(0, idx);
      String nodeIdStr = leaseStr.substring(idx + 1);

      int destId = parseInt(destIdStr);
      int nodeId = parseInt(nodeIdStr);

      return leasebuilder()
          .withDestId(destId)
          .withNodeId(nodeId)
          .build();
    } catch (Exception e){
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "leaseStr", leaseStr )
          .withCause( e );
    }
  }
  /**
   * The component's code must be in the same "destId-nodeId" form.
   */
  public static PreprocessorLeaseSpec parseLease(ComponentInfo component){
    return parseLease( component.getCode() );
  }
  public static PreprocessorLeaseSpec parseLease(final LeaseInfo leaseInfo){
    if (leaseInfo == null) {
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "leaseInfo", "" );
    }
    return parseLease( leaseInfo.getId() );
  }

  /**
   * Parses the lease id's name, which is expected in the form toCode produces.
   */
  public static PreprocessorLeaseSpec parseLease(final LeaseId leaseId){
    if (leaseId == null) {
      throw new DestinationInvalidException()
          .withDisplayKey( "Java.Messaging.Destination.Invalid" )
          .with( "leaseInfo", "" );
    }
    String leaseName = leaseId.getName();
    return parseLease( leaseName );
  }

  /**
   * Also requires the inherited config fields to match through super.equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PreprocessorLeaseSpec)) return false;
    if (!super.equals(o)) return false;
    PreprocessorLeaseSpec that = (PreprocessorLeaseSpec) o;
    return _nodeId == that._nodeId && _destId == that._destId;
  }

  /**
   * Hashes only destination and node, which equal specs always share.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(_destId, _nodeId);
  }

  /**
   * Null fields are left out of the text.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .omitNullValues()
        .add("destId", _destId)
        .add("nodeId", _nodeId)
        .toString();
  }
}
