/*
 * Represents a messaging destination lease whose code is the destination id written in decimal.
 * toCode produces that code, and each parseLease overload pulls a string from a component, lease
 * info or lease id and parses it back. For example, toCode for id 42 gives "42", and parsing "42"
 * yields id 42.
 */
package com.elnovio.pl.system.integration.messaging.dispatch.lease;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;

import gw.api.system.cluster.ComponentInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the information for messaging destination lease
 */
public class DestLeaseSpec implements LeaseRepresentation {

  private final int _destId;

  DestLeaseSpec(int destId) {
    _destId = destId;
  }

  public int getDestId() {
    return _destId;
  }

  public static Builder leasebuilder() {
    return new Builder();
  }

  public static class Builder {
    /**
     * Stays 0 if withDestId is never called.
     */
    int destId;

    public Builder withDestId(int id) {
      destId = id;
      return this;
    }

    public DestLeaseSpec build() {
      return new DestLeaseSpec(destId);
    }
    
  }
  
  /**
   * Null, empty or whitespace-only strings are rejected here, before any number parsing.
   */
  public static DestLeaseSpec parseLease(String leaseStr) {
    if (StringUtils.isBlank(leaseStr)) {
      throw new DestinationInvalidException().withDisplayKey("Java.Messaging.Destination.Invalid").with("leaseStr", "");
    }

    // format is destid
    return fromCode(leaseStr);
  }

  private static DestLeaseSpec fromCode(String leaseStr) {
    return new DestLeaseSpec(parseInt(leaseStr));
  }

  /**
   * Integer.valueOf neither trims nor accepts out-of-range values, so " 42", "abc" or "3000000000"
   * raise NumberFormatException, which is rethrown as DestinationInvalidException carrying the
   * cause.
   */
  private static int parseInt(String intStr) {
    try {
      return Integer.valueOf(intStr);
    } catch (NumberFormatException nfe) {
      throw new DestinationInvalidException()
          .withCause(nfe)
          .withDisplayKey("Java.Messaging.Destination.Invalid")
          .with("destintionId", intStr);
    }
  }

  @Override public String toCode() {
    return String.valueOf(_destId);
  }

  @Override public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("destId", _destId)
        .toString();
  }

  /**
   * checkNotNull throws NullPointerException on a null component before its code is parsed.
   */
  public static DestLeaseSpec parseLease(ComponentInfo component) {
    return parseLease(Preconditions.checkNotNull(component).getCode());
  }

  public static DestLeaseSpec parseLease(final LeaseInfo leaseInfo) {
    return parseLease(Preconditions.checkNotNull(leaseInfo).getId());
  }

  public static DestLeaseSpec parseLease(final LeaseId leaseId) {
    String leaseName = Preconditions.checkNotNull(leaseId).getName();
    return parseLease(leaseName);
  }
}
