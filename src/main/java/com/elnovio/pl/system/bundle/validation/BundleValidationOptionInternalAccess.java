/*
 * Exposes non-public operations of BundleValidationOption to this package through a FriendAccessor
 * bound to that class; the FriendAccess interface lists the three operations reachable that way.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.validation.BundleValidationOption;

import java.util.Collection;

public final class BundleValidationOptionInternalAccess
{

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR =
    new FriendAccessor(BundleValidationOption.class);

  private BundleValidationOptionInternalAccess()
  {
  }

  public static interface FriendAccess
  {
    BundleValidationOption validateNothing();
    boolean shouldValidate(BundleValidationOption that);
    Collection<String> getWarningsToIgnore(BundleValidationOption reference);
  }
}
