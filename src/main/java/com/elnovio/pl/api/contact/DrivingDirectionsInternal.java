/*
 * Lets other code set the gcdistance of a DrivingDirections by forwarding to a FriendAccess
 * implementation obtained from an accessor keyed by DrivingDirections.class.
 */
package com.elnovio.pl.api.contact;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.contact.DrivingDirections;

import java.math.BigDecimal;

public final class DrivingDirectionsInternal {

  private DrivingDirectionsInternal() {
    // disallow construction
  }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor<FriendAccess>(DrivingDirections.class);

  
  // friend access methods

  public static void setGCDistance(DrivingDirections drivingDirections, BigDecimal gcdistance) {
    // access() is looked up on every call rather than stored, and both arguments pass through
    // unchanged.
    FRIEND_ACCESSOR.access().setGCDistance(drivingDirections, gcdistance);
  }
  
  // inner interfaces

  public interface FriendAccess {
    public void setGCDistance(DrivingDirections drivingDirections, BigDecimal gcdistance);
  }

}
