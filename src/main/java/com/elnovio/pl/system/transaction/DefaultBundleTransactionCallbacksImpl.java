/*
 * Keeps the default bundle transaction callbacks as an immutable list and registers one instance
 * with ServerDependencies when init is called. The private constructor seeds three callbacks, and
 * setDefaultCallbacks replaces the whole list with a fresh immutable copy, so later changes to the
 * caller's list never reach getDefaultCallbacks.
 */
package com.elnovio.pl.system.transaction;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.bundle.TaggedBeansBTC;
import com.elnovio.pl.system.bundle.UpdatedEffDatedBeansCreateMergeBasesCallback;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.transaction.BundleTransactionCallback;

import java.util.ArrayList;
import java.util.List;

// Responsible for managing addition of default callbacks for bundles.

public class DefaultBundleTransactionCallbacksImpl implements DefaultBundleTransactionCallbacks {

  private ImmutableList<BundleTransactionCallback> _callbacks = new ImmutableList.Builder<BundleTransactionCallback>().build();

  public static void init() {
    ServerDependencies.setDefaultBundleTransactionCallbacks(new DefaultBundleTransactionCallbacksImpl());
  }

  private DefaultBundleTransactionCallbacksImpl() {
    List<BundleTransactionCallback> callbacks = new ArrayList<BundleTransactionCallback>();

    // Callbacks keep the order in which they are added here, so the returned list lists them in
    // this order.
    callbacks.add(new TaggedBeansBTC());
    callbacks.add(new UpdatedEffDatedBeansCreateMergeBasesCallback());
    callbacks.add(new TrackingWritesBundleTransactionCallback());
    setDefaultCallbacks(callbacks);
  }

  /**
   * Sets (replaces) the default list of BundleTransactionCallbacks. A {@code null} list clears the defaults.
   */
  public void setDefaultCallbacks(List<BundleTransactionCallback> callbacks)
  {
    if( callbacks == null ) {
      _callbacks = new ImmutableList.Builder<BundleTransactionCallback>().build();
    }
    else {
      // A null element makes the Guava builder throw NullPointerException before the assignment,
      // which leaves the previous defaults in place.
      _callbacks = new ImmutableList.Builder<BundleTransactionCallback>().addAll( callbacks.iterator() ).build();
    }
  }

  // Returns the list of default callbacks.

  @Override
  public ImmutableList<BundleTransactionCallback> getDefaultCallbacks()
  {
    return _callbacks;
  }

}
