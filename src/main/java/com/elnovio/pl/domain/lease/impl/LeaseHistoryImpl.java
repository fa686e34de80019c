/*
 * Adapts a LeaseHistory entity so its unique ID and replacement ID read and write as
 * java.util.UUID values, while the entity keeps each ID as a pair of Long halves. The public
 * accessors split or join the halves. The helpers below reach the owner's internal view through
 * InternalMethods on every read and write, so this class holds no state of its own.
 */
package com.elnovio.pl.domain.lease.impl;

import com.elnovio.pl.domain.lease.LeaseHistoryPublicMethods;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.LeaseHistory;

import java.util.UUID;

/**
 * Stores the LeaseHistory UUIDs as pairs of most and least significant bits.
 */
public class LeaseHistoryImpl extends AspectBase
    implements LeaseHistoryPublicMethods {


  public LeaseHistoryImpl( LeaseHistory owner ) {
    super( owner );
  }

  protected LeaseHistory getOwner() {
    return (LeaseHistory)super.getOwner();
  }



  /**
   * Rebuilds the UUID from the stored halves, high bits first, which is the order the UUID
   * constructor expects.
   */
  public java.util.UUID getUniqueId() {
    return new java.util.UUID(getUniqueIdMSB(), getUniqueIdLSB());
  }


  /**
   * Writes the high half, then the low half; getUniqueId can only rebuild the value once both are
   * stored.
   */
  public void setUniqueId(java.util.UUID uuid) {
    setUniqueIdMSB(uuid.getMostSignificantBits());
    setUniqueIdLSB(uuid.getLeastSignificantBits());
  }

  /**
   * Both halves null means no replacement, and the result is null. If only one half is set, the
   * stored state is inconsistent, and an IllegalStateException naming both values is thrown.
   */
  public java.util.UUID getReplacementId() {
    Long msb = getReplacementIdMSB();
    Long lsb = getReplacementIdLSB();

    if (lsb != null && msb != null) {
      return new java.util.UUID(msb, lsb);
    } else if (lsb == null && msb == null) {
      return null;
    } else {
      throw new IllegalStateException("Unexpected state: ReplacementIdMSB = " + msb + ", ReplacementIdLSB = " + lsb);
    }
  }


  /**
   * Clearing both halves together keeps the pair consistent, so getReplacementId later returns
   * null instead of throwing.
   */
  public void setReplacementId(java.util.UUID uuid) {
    if (uuid != null) {
      setReplacementIdMSB(uuid.getMostSignificantBits());
      setReplacementIdLSB(uuid.getLeastSignificantBits());
    } else {
      setReplacementIdMSB(null);
      setReplacementIdLSB(null);
    }
  }



  /**
   * Because it is final, subclasses can read the raw half but cannot override where it comes from.
   */
  protected final Long getUniqueIdLSB() {
    return InternalMethods.asLeaseHistoryInternal(getOwner()).getUniqueIdLSB();
  }


  protected final Long getUniqueIdMSB() {
    return InternalMethods.asLeaseHistoryInternal(getOwner()).getUniqueIdMSB();
  }


  private void setUniqueIdMSB(Long value) {
    InternalMethods.asLeaseHistoryInternal(getOwner()).setUniqueIdMSB(value);
  }


  private void setUniqueIdLSB(Long value) {
    InternalMethods.asLeaseHistoryInternal(getOwner()).setUniqueIdLSB(value);
  }

  private Long getReplacementIdMSB() {
    return InternalMethods.asLeaseHistoryInternal(getOwner()).getReplacementIdMSB();
  }

  private Long getReplacementIdLSB() {
    return InternalMethods.asLeaseHistoryInternal(getOwner()).getReplacementIdLSB();
  }

  private void setReplacementIdMSB(Long value) {
    InternalMethods.asLeaseHistoryInternal(getOwner()).setReplacementIdMSB(value);
  }

  private void setReplacementIdLSB(Long value) {
    InternalMethods.asLeaseHistoryInternal(getOwner()).setReplacementIdLSB(value);
  }



}
