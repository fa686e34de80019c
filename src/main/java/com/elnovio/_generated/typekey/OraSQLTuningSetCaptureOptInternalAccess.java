package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.OraSQLTuningSetCaptureOpt;

/**
 * Holder for the friend accessor that typekey.OraSQLTuningSetCaptureOpt registers; it is never instantiated.
 */
public class OraSQLTuningSetCaptureOptInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<OraSQLTuningSetCaptureOpt>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<OraSQLTuningSetCaptureOpt>>(OraSQLTuningSetCaptureOpt.class);

  private OraSQLTuningSetCaptureOptInternalAccess() {
  }
}
