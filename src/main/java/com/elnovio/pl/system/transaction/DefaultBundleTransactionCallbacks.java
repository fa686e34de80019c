package com.elnovio.pl.system.transaction;

import com.google.common.collect.ImmutableList;

import gw.transaction.BundleTransactionCallback;

/**
 * The callbacks every new bundle starts with, held in ServerDependencies.
 */
public interface DefaultBundleTransactionCallbacks {
  ImmutableList<BundleTransactionCallback> getDefaultCallbacks();
}
