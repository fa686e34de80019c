/*
 * Adapts a Lease entity so its unique ID reads and writes as a java.util.UUID. The entity stores
 * the ID as two Long halves, fetched through InternalMethods on each call; nothing is cached here.
 */
package com.elnovio.pl.domain.lease.impl;

import com.elnovio.pl.domain.lease.LeasePublicMethods;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Lease;

import java.util.UUID;

/**
 * Stores the Lease UUID as a pair of most and least significant bits.
 */
public class LeaseImpl extends AspectBase
    implements LeasePublicMethods {


  public LeaseImpl( Lease owner ) {
    super( owner );
  }

  protected Lease getOwner() {
    return (Lease)super.getOwner();
  }



  public java.util.UUID getUniqueId() {
    return new java.util.UUID(getUniqueIdMSB(), getUniqueIdLSB());
  }


  /**
   * Splits the UUID into its high and low 64-bit halves; both writes are needed for getUniqueId to
   * return the same value.
   */
  public void setUniqueId(java.util.UUID uuid) {
    setUniqueIdMSB(uuid.getMostSignificantBits());
    setUniqueIdLSB(uuid.getLeastSignificantBits());
  }



  protected final Long getUniqueIdLSB() {
    return InternalMethods.asLeaseInternal(getOwner()).getUniqueIdLSB();
  }


  protected final Long getUniqueIdMSB() {
    return InternalMethods.asLeaseInternal(getOwner()).getUniqueIdMSB();
  }


  private void setUniqueIdMSB(Long value) {
    InternalMethods.asLeaseInternal(getOwner()).setUniqueIdMSB(value);
  }


  private void setUniqueIdLSB(Long value) {
    InternalMethods.asLeaseInternal(getOwner()).setUniqueIdLSB(value);
  }


}
